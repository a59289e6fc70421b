package com.brivilin.weicai.util;

import android.content.Context;
import android.content.Intent;

import com.brivilin.weicai.App;

/**
 * Opens the task panel (my.TaskActivity) from anywhere in the app.
 */
public class TaskHelper {
    private static final TaskHelper instance = new TaskHelper();

    public static TaskHelper getInstance() {
        return instance;
    }

    public void showTasks() {
        Context context = App.getContext();
        // Named rather than imported, so util does not depend on the screens.
        context.startActivity(new Intent().setClassName(context, "com.brivilin.weicai.my.TaskActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
