/*
 * Short and long toasts shown through the application context, so any code can show a message
 * without holding a view or activity.
 */
package com.brivilin.weicai.util;

import android.widget.Toast;

import com.brivilin.weicai.App;

public class ToastUtil {
    public static void show(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * resId is a string resource id.
     */
    public static void show(int resId) {
        Toast.makeText(App.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String text) {
        Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
