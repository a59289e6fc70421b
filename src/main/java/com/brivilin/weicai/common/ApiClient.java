/*
 * Wraps server calls that several screens share, all built through ServiceFactory, and keeps the
 * home layout in CacheUtil under the "layout" group. fetchLayout sends the cached version, stores
 * the reply's layout JSON and time stamp, then posts a BackEvent so that a listener can read the
 * fresh layout with getLayout. Callers use the one instance from getInstance, and the other calls
 * hand their replies to the caller's callback.
 */
package com.brivilin.weicai.common;

import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.model.BaseResp;
import com.brivilin.weicai.model.RespBanner;
import com.brivilin.weicai.model.RespCheckin;
import com.brivilin.weicai.util.CacheUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

/**
 * Requests that several screens share, and the home layout kept in the cache.
 */
public class ApiClient {
    private static ApiClient instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void fetchBanner(String type, String sign, ApiRequest.ResponseCallback<RespBanner> callback) {
        ServiceFactory.create().url("Content/GetBanner")
                .param("type", type)
                .param("sign", sign)
                .execute(callback);
    }

    /**
     * The cached layout of the view, or null while none has been fetched.
     */
    public <T> T getLayout(String viewCode, Class<T> type) {
        // The "" default marks a missing entry, which the next line turns into null instead of
        // parsing it.
        String json = CacheUtil.get("layout", viewCode, "");
        return json.isEmpty() ? null : new Gson().fromJson(json, type);
    }

    public String getLayoutVersion() {
        return CacheUtil.get("layout", "version", "");
    }

    /**
     * Caches the home layout and posts a BackEvent, on which HomeFragment builds its panels.
     */
    public void fetchLayout() {
        ServiceFactory.create().url("Content/GetLayout")
                .param("viewCode", "index")
                .param("version", getLayoutVersion())
                .execute(new ApiRequest.ResponseCallback<BaseResp<JsonObject>>() {
                    @Override
                    public void onSuccess(BaseResp<JsonObject> resp, boolean fromCache) {
                        // A reply without Data leaves both the layout and its version untouched
                        // and posts nothing.
                        if (resp.Data != null) {
                            // The reply's time stamp versions the cached layout.
                            CacheUtil.put("layout", "index", resp.Data.toString());
                            CacheUtil.put("layout", "version", resp.CurrentTimeStamp);
                            // Posted after both puts, so a handler that calls getLayout or
                            // getLayoutVersion sees the new values.
                            EventBus.getDefault().post(new Events.BackEvent());
                        }
                    }

                    // A failure is dropped and leaves the old cached layout and version as they
                    // were.
                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    public void claim(ApiRequest.ResponseCallback<RespCheckin> callback) {
        ServiceFactory.create().url("Account/Checkin").execute(callback);
    }

    /**
     * Changes one profile field: sex, birthday, head (a JSON with the base64 image) or username.
     */
    public void updateUserInfo(String field, String value, ApiRequest.ResponseCallback<?> callback) {
        // The field name itself is the request parameter, so the value is sent under that key.
        ServiceFactory.create().url("Account/UpdateUserInfo")
                .param(field, value)
                .execute(callback);
    }
}
