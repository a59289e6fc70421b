package com.brivilin.weicai.common;

import com.google.gson.Gson;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.model.RespAccount;

import org.greenrobot.eventbus.EventBus;

public class UserSession {
    private static String token;

    public static String getToken() {
        if (token == null) {
            token = CacheUtil.getString("USER_TOKEN", "");
        }
        return token;
    }

    public static void setToken(String token) {
        if (token == null) {
            token = "";
        }
        UserSession.token = token;
        CacheUtil.putString("USER_TOKEN", token);
    }

    public static boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    public static void logout() {
        setToken("");
        CacheUtil.putString("CHECKIN_DATE", "");
        CacheUtil.putObject("json","PERSONAL_DATA",(Object) "");
        EventBus.getDefault().post(new Events.LogoutEvent());
    }

    public static RespAccount getAccount() {
        RespAccount account = null;
        if (isLoggedIn()) {
            String userJson = CacheUtil.getString("json", "PERSONAL_DATA", "");
            if (!userJson.isEmpty()) {
                account = new Gson().fromJson(userJson, RespAccount.class);
            }
        }
        return account;
    }
}
