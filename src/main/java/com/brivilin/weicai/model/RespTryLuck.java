package com.brivilin.weicai.model;

/**
 * Try-luck reply. Data is the result text shown to the user.
 */
public class RespTryLuck extends BaseResp<String> {
}
