/*
 * Builds one GET or POST to the configured host from chained url, param, get or post, and useCache
 * calls, then sends it on a shared OkHttp client. execute records the session token and may first
 * replay a cached body. It then enqueues the call, and the OkHttp callback passes the reply body
 * to deliver. deliver decodes the State envelope and either posts onSuccess or hands the error to
 * fail. Every callback goes through post, which moves it to the main looper and drops it if its
 * HttpRequest handle was cancelled by then. The HTTP request and the cache key are both fixed
 * inside execute, so params changed afterwards do not alter a request already sent.
 */
package com.brivilin.weicai.base;

import android.os.Handler;
import android.os.Looper;

import com.brivilin.weicai.App;
import com.brivilin.weicai.R;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.model.BaseResp;
import com.brivilin.weicai.util.CacheUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request to a path under the host. Only a reply whose State is "success" reaches onSuccess;
 * any other reply, and every network or parse error, reaches onFailure. Both run on the main thread.
 * An "unlogin" reply to a request that carried a token logs the user out first.
 */
public class ApiRequest {
    /**
     * All requests share this client and its connection pool; a connect or read timeout before the
     * reply arrives reaches onFailure with the network error message.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Gson gson = new Gson();
    /**
     * Created lazily on the first post, under the class lock, because post is reached from OkHttp
     * worker threads as well as the main thread.
     */
    private static Handler mainHandler;

    private String path;
    /**
     * Insertion order is kept, so query and form fields go out in the order param was called. A
     * repeated key replaces the value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean isGet;
    private boolean cache;

    /**
     * The system property weicai.host, when set, points every request at another server (the
     * tests and the start command use it); otherwise the host resource applies.
     */
    public static String getHost() {
        // A host ending in "/" is used as it is and any other gets one appended, so getHost() +
        // path joins them with exactly one slash when path has no slash at its start.
        String host = System.getProperty("weicai.host");
        if (host == null || host.isEmpty()) {
            host = App.getContext().getString(R.string.host);
        }
        return host.endsWith("/") ? host : host + "/";
    }

    public ApiRequest url(String path) {
        this.path = path;
        return this;
    }

    public ApiRequest param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest get() {
        isGet = true;
        return this;
    }

    public ApiRequest post() {
        isGet = false;
        return this;
    }

    /**
     * The last successful reply of the same request is handed over first, then the fresh one.
     */
    public ApiRequest useCache() {
        cache = true;
        return this;
    }

    public <T> HttpRequest execute(final ResponseCallback<T> callback) {
        // T is read by reflection from the callback class's generic interface. An anonymous new
        // ResponseCallback<RespGoods>() {} yields RespGoods, and a callback class without a type
        // argument falls back to BaseResp.
        final Type type = replyType(callback);
        // The key is path followed by the map's text form, e.g. Mall/GetGoodsList{tagId=0,
        // keyword=...}. So the same path with the same params in the same order reads and writes
        // the same entry.
        final String cacheKey = path + params;
        final HttpRequest request = new HttpRequest();
        // The token is captured now: the header sends it, and deliver later compares it with the
        // current session token before logging out.
        request.token = UserSession.getToken();
        if (cache) {
            // The cached body is parsed and its onSuccess is posted before the network call
            // starts, so it reaches the callback first with fromCache true.
            String cached = CacheUtil.get("http", cacheKey, "");
            if (!cached.isEmpty()) {
                deliver(request, callback, cached, type, true);
            }
        }
        request.call = client.newCall(buildRequest(request));
        request.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure gets this one message, including the one OkHttp raises
                // for a cancelled call; post drops that one because cancel has already set the
                // flag.
                fail(request, callback, new IOException("网络连接失败，请稍后重试", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any non-2xx status becomes an IOException that names the code, e.g. 500
                    // gives 服务器错误 500, and the catch below routes it to onFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("服务器错误 " + response.code());
                    }
                    String body = response.body().string();
                    // Only a reply whose State was success is written to the cache. A cached
                    // replay never rewrites the entry, because this path passes fromCache false.
                    if (deliver(request, callback, body, type, false) && cache) {
                        CacheUtil.put("http", cacheKey, body);
                    }
                } catch (Exception e) {
                    // JSON parse errors thrown inside deliver also land here and reach the
                    // callback as onFailure.
                    fail(request, callback, e);
                } finally {
                    // The response is closed on every path, including failures, so its connection
                    // is released.
                    response.close();
                }
            }
        });
        return request;
    }

    private Request buildRequest(HttpRequest request) {
        // The URL is parsed here, inside execute and outside the enqueue callback, so a malformed
        // host plus path surfaces to the caller of execute rather than to onFailure.
        HttpUrl url = HttpUrl.get(getHost() + path);
        // Every request carries the Token header, whatever value the session returned.
        Request.Builder builder = new Request.Builder().header("Token", request.token);
        if (isGet) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // For GET each param becomes a URL-encoded query parameter, and a null value goes
                // out as an empty string.
                urlBuilder.addQueryParameter(entry.getKey(), text(entry.getValue()));
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // For POST the params become a form body and nothing is added to the URL.
            form.add(entry.getKey(), text(entry.getValue()));
        }
        return builder.url(url).post(form.build()).build();
    }

    private static String text(Object value) {
        // null becomes an empty string rather than the text null, so a missing intent extra is
        // sent as an empty value.
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Parses the reply and posts it to the main thread. Answers whether State was "success".
     * A callback typed with a BaseResp class gets the whole reply, any other type gets Data.
     */
    private static <T> boolean deliver(final HttpRequest request, final ResponseCallback<T> callback,
                                       String body, Type type, final boolean fromCache) {
        // The body is parsed once into a tree and then read twice: as the BaseResp envelope for
        // State and Message, and again below for the payload.
        JsonObject json = gson.fromJson(body, JsonObject.class);
        BaseResp<?> envelope = gson.fromJson(json, BaseResp.class);
        // Example: {"State":"unlogin","Message":null} on a request that carried a token posts the
        // logout check, then fails with unlogin as the message, since Message is null.
        if (!"success".equals(envelope.State)) {
            // A cached body never reports a failure; the false result only tells the network path
            // not to cache this reply.
            if (!fromCache) {
                if ("unlogin".equals(envelope.State) && !request.token.isEmpty()) {
                    // The server no longer knows the token: the user is logged out before the
                    // failure arrives, even for a cancelled request, unless another token is set.
                    post(new HttpRequest(), new Runnable() {
                        @Override
                        public void run() {
                            if (request.token.equals(UserSession.getToken())) {
                                UserSession.logout();
                            }
                        }
                    });
                }
                String message = envelope.Message != null ? envelope.Message : envelope.State;
                fail(request, callback, new Exception(message));
            }
            return false;
        }
        // For ResponseCallback<List<RespLuckInfo>> the raw class is List, so only Data is parsed
        // into the list. A type whose class extends BaseResp receives the whole reply, including
        // State and Message.
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        // If Data is absent, json.get gives null and Gson returns null for a null tree, so
        // onSuccess can receive null data.
        final T data = gson.fromJson(BaseResp.class.isAssignableFrom(raw) ? json : json.get("Data"), type);
        // Posted under the request's own handle, so a cancel issued before the main thread runs it
        // suppresses the success.
        post(request, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data, fromCache);
            }
        });
        return true;
    }

    private static void fail(HttpRequest request, final ResponseCallback<?> callback, final Throwable error) {
        post(request, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    /**
     * synchronized only guards the lazy creation of mainHandler between worker threads and the
     * main thread.
     */
    private static synchronized void post(final HttpRequest request, final Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // The cancelled flag is checked when the runnable runs on the main thread, not when it is
        // posted. A cancel issued any time before then still suppresses the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A request cancelled before its reply arrives reports nothing.
                if (!request.cancelled) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * T of the callback's ResponseCallback&lt;T&gt;; a raw callback gets the plain envelope.
     */
    private static Type replyType(ResponseCallback<?> callback) {
        // Walks from the callback's class up through its superclasses and looks only at the
        // interfaces each class declares directly. For example, new
        // ResponseCallback<List<RespLuckInfo>>() {} yields the ParameterizedType
        // List<RespLuckInfo>.
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == ResponseCallback.class) {
                    Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    // A type-variable argument, as from a generic class that implements
                    // ResponseCallback<T>, cannot be parsed into, so the search goes on and may
                    // end at BaseResp.
                    if (arg instanceof Class || arg instanceof ParameterizedType) {
                        return arg;
                    }
                }
            }
        }
        return BaseResp.class;
    }

    /**
     * The handle execute returns. call is set once the cached replay has been posted; token is
     * fixed at execute; cancelled is volatile because cancel may run on any thread while the flag
     * is read on the main thread.
     */
    public static class HttpRequest {
        private Call call;
        private String token;
        private volatile boolean cancelled;

        public void cancel() {
            // The flag is set before call.cancel, so the onFailure that OkHttp raises for the
            // cancelled call is already dropped by post.
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
        }
    }

    public interface ResponseCallback<T> {
        void onSuccess(T data, boolean fromCache);

        void onFailure(Throwable error);
    }
}
