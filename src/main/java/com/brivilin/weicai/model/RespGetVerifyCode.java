package com.brivilin.weicai.model;

/**
 * Verify code reply. Data is the operation code that the register request sends back as
 * Actioncode.
 */
public class RespGetVerifyCode extends BaseResp<String> {
}
