/*
 * Holds the login token in a static field backed by CacheUtil under "USER_TOKEN". getToken loads
 * it lazily on first use, and setToken updates memory and cache together. Being logged in means
 * the token is non-empty. logout clears the token, the check-in date and the cached personal data,
 * then posts LogoutEvent. getAccount turns the cached PERSONAL_DATA JSON into a RespAccount with
 * Gson, and only while logged in.
 */
package com.brivilin.weicai.common;

import com.google.gson.Gson;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.model.RespAccount;

import org.greenrobot.eventbus.EventBus;

public class UserSession {
    private static String token;

    public static String getToken() {
        if (token == null) {
            token = CacheUtil.get("USER_TOKEN", "");
        }
        return token;
    }

    public static void setToken(String token) {
        // Null is stored as "". This keeps the field non-null, so getToken does not reload it and
        // isLoggedIn can call isEmpty.
        if (token == null) {
            token = "";
        }
        UserSession.token = token;
        CacheUtil.put("USER_TOKEN", token);
    }

    public static boolean isLoggedIn() {
        return !getToken().isEmpty();
    }

    public static void logout() {
        setToken("");
        CacheUtil.put("CHECKIN_DATE", "");
        CacheUtil.put("json","PERSONAL_DATA","");
        // The event is posted after the cache is cleared, so subscribers already see the
        // logged-out state.
        EventBus.getDefault().post(new Events.LogoutEvent());
    }

    /**
     * Returns null when logged out or when no personal data is cached.
     */
    public static RespAccount getAccount() {
        RespAccount account = null;
        if (isLoggedIn()) {
            String userJson = CacheUtil.get("json", "PERSONAL_DATA", "");
            if (!userJson.isEmpty()) {
                account = new Gson().fromJson(userJson, RespAccount.class);
            }
        }
        return account;
    }
}
