/*
 * Forwards Aria download events to a CircleActivity: running, completed and failed tasks call
 * onDownloadProgress, onDownloadComplete and onDownloadFail on the object given to setListener.
 * Each event first looks up its own key set in keyMapping. With no set for that event, every task
 * is forwarded; otherwise only tasks whose key is in the set are forwarded.
 */
package com.brivilin.weicai.turntable;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CircleActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private Map<String, Set<String>> keyMapping = new HashMap<>();

    /**
     * Must be set through setListener before any event arrives, because every handler calls it
     * without a null check.
     */
    private CircleActivity obj;

    @Override
    public void onTaskRunning(DownloadTask task) {
        // Running events are looked up under "onDownload", while the other two events use their
        // own method names as keys.
        Set<String> keys = keyMapping.get("onDownload");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onDownloadProgress(task);
            }
        } else {
            obj.onDownloadProgress(task);
        }
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        Set<String> keys = keyMapping.get("onTaskComplete");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onDownloadComplete(task);
            }
        } else {
            obj.onDownloadComplete(task);
        }
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        Set<String> keys = keyMapping.get("onTaskFail");
        if (keys != null) {
            if (keys.contains(task.getKey())) {
                obj.onDownloadFail(task);
            }
        } else {
            obj.onDownloadFail(task);
        }
    }

    @Override
    public void setListener(Object obj) {
        // The cast throws ClassCastException for any listener object that is not a CircleActivity.
        this.obj = (CircleActivity) obj;
    }
}
