/*
 * Wraps the new user's UUID in BaseResp's Data.
 */
package com.brivilin.weicai.model;

/**
 * Register reply. Data holds the new user's UUID, which is used as the session token.
 */
public class RespRegister extends BaseResp<RespRegister.DataBean> {
    public static class DataBean {
        public String UserUUID;
    }
}
