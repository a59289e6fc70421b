/*
 * Starts the task screen through a shared singleton and the application context, so a caller needs
 * no activity of its own.
 */
package com.brivilin.weicai.util;

import android.content.Context;
import android.content.Intent;

import com.brivilin.weicai.App;
import com.brivilin.weicai.my.TaskActivity;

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
        // The application context is not an activity, so the new-task flag is needed for
        // startActivity to launch from it.
        context.startActivity(new Intent(context, TaskActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
