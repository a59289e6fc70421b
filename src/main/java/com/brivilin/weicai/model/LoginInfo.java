/*
 * Login response whose Data carries the user UUID, last join time, server id and pusher UUID.
 */
package com.brivilin.weicai.model;

public class LoginInfo extends BaseResp<LoginInfo.DataBean> {
    public static class DataBean {
        public String UserUUID;
        public String LastJoinTime;
        public int ServerId;
        public String PusherUUID;
    }
}
