/*
 * Starts the Aria and JPush libraries with the application context once per process; a static flag
 * makes every later call return at once.
 */
package com.brivilin.weicai;

import com.arialyy.aria.core.Aria;

import cn.jpush.android.api.JPushInterface;

public class AppInitializer {
    private static boolean initialized;

    /**
     * Called by MainActivity on every create; the libraries are set up only once per process.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        // The flag is set before the two init calls run, so a second call that arrives while they
        // run also returns at once.
        initialized = true;
        Aria.init(App.getContext());
        JPushInterface.init(App.getContext());
    }
}
