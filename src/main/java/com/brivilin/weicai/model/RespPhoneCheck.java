/*
 * Wraps one flag; IsRegisted true means the phone already has an account.
 */
package com.brivilin.weicai.model;

/**
 * Phone check reply. Data tells whether the phone already has an account.
 */
public class RespPhoneCheck extends BaseResp<RespPhoneCheck.DataBean> {
    public static class DataBean {
        public boolean IsRegisted;
    }
}
