/*
 * Receives download events for a TurntableFragment and forwards start, completion and failure to
 * that fragment's own handlers. setListener must run before any event arrives, because every
 * forwarding call uses the fragment it stores.
 */
package com.brivilin.weicai.turntable;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Written by hand in the form of CircleActivity$$DownloadListenerProxy, since Aria's annotation
 * processor is not served: Aria finds a proxy by the registered object's class name and hands it
 * the download events, which this forwards to TurntableFragment's handlers.
 */
public class CircleTurntableFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

    private TurntableFragment obj;

    @Override
    public void onTaskStart(DownloadTask task) {
        obj.onTaskStart(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.onTaskComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // The exception is not passed on; the handler receives only the task.
        obj.onTaskFail(task);
    }

    @Override
    public void setListener(Object obj) {
        this.obj = (TurntableFragment) obj;
    }
}
