/*
 * Forwards download events for a TurntableController: running progress, completion and failure
 * each go to the matching controller handler once setListener has stored the controller. An event
 * arriving before that would find the field still null.
 */
package com.brivilin.weicai.turntable;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Written by hand in the form of CircleActivity$$DownloadListenerProxy, since Aria's annotation
 * processor is not served: forwards the download events to TurntableController's handlers.
 */
public class CircleTurntableHelper$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

    private TurntableController obj;

    @Override
    public void onTaskRunning(DownloadTask task) {
        // Called repeatedly while the download runs, so onDownloadTask sees each progress update.
        obj.onDownloadTask(task);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.onDownloadComplete(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.onDownloadFailed(task);
    }

    @Override
    public void setListener(Object obj) {
        this.obj = (TurntableController) obj;
    }
}
