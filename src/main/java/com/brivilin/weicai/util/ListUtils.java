/*
 * Static helpers shared across screens: checkLogin sends the user to the login screen when there
 * is no session, canClick debounces taps with one shared timestamp, and the rest wrap the
 * clipboard, the package manager and log calls.
 */
package com.brivilin.weicai.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.brivilin.weicai.App;
import com.brivilin.weicai.login.LoginActivity;
import com.brivilin.weicai.common.UserSession;

import java.util.List;

/**
 * Login and click guards, list and clipboard helpers. The page and location calls belong to an
 * analytics service that the app does not ship: they only log.
 */
public class ListUtils {
    private static final String TAG = "ListUtils";
    private static final long CLICK_INTERVAL = 500;
    /**
     * Starting half an interval below zero lets the first tap always pass: at elapsed time 0, 0 -
     * (-500) is 500, which is not below 500.
     */
    private static long lastClickTime = -CLICK_INTERVAL;

    /**
     * True when a user is logged in; otherwise opens the login screen and answers false.
     */
    public static boolean checkLogin() {
        if (UserSession.isLoggedIn()) return true;
        Context context = App.getContext();
        // The application context is not an activity, so NEW_TASK is needed to start an activity
        // from it.
        context.startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }

    /**
     * False for a second tap within half a second of the last accepted one.
     */
    public static boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        // One timestamp serves the whole app, so a tap on one button blocks a tap on any other
        // within 500 ms; a rejected tap does not move the timestamp.
        if (now - lastClickTime < CLICK_INTERVAL) return false;
        lastClickTime = now;
        return true;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * The version name of the installed app, "" when it has none.
     */
    public static String getAppVersion() {
        Context context = App.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void enter(String page) {
        Log.d(TAG, "enter " + page);
    }

    public static void exit(String page) {
        Log.d(TAG, "exit " + page);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    /**
     * The token is not used; only the city is logged.
     */
    public static void upload(String token, String city) {
        Log.d(TAG, "location " + city);
    }

    public static void clear(Activity activity) {
        Log.d(TAG, "clear " + activity.getClass().getSimpleName());
    }
}
