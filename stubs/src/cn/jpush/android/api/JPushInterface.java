package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Stand-in for the push SDK, whose service the host provides. The broadcast actions match the
 * receiver's filter in the manifest; no push ever arrives, and an alias is reported as set.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_ALERT = "alert";
    public static final String EXTRA_EXTRA = "extra";

    public static void init(Context context) {
        // No push service to connect to.
    }

    /**
     * Reports code 0 (set) to the callback on the main thread.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The real SDK reports the server's result code for the alias; here every call
                // reports success with an empty tag set, and nothing is registered.
                callback.gotResult(0, alias, Collections.<String>emptySet());
            }
        });
    }
}
