/*
 * Keeps the single Application object in a static field when the process starts, so static code
 * can get a Context without an Activity; getContext answers null until onCreate has run.
 */
package com.brivilin.weicai;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The application context, for code that has no Activity at hand (routing, Glide, push).
     */
    public static Context getContext() {
        return instance;
    }
}
