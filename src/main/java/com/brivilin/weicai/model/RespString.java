package com.brivilin.weicai.model;

/**
 * Reply whose Data is one string, e.g. the payment extend text or an uploaded head's URL.
 */
public class RespString extends BaseResp<String> {
}
