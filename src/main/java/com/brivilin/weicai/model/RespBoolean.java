package com.brivilin.weicai.model;

/**
 * Reply whose Data is a yes/no answer, e.g. Account/IsCheckin or FunctionSwitch/RegistIsClose.
 */
public class RespBoolean extends BaseResp<Boolean> {
}
