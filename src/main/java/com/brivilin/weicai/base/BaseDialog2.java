/*
 * Adds one optional dismiss listener to BaseDialog; it is called from onDismiss after
 * DialogFragment's own dismissal handling.
 */
package com.brivilin.weicai.base;

import android.content.DialogInterface;

/**
 * A BaseDialog that tells a listener when it is dismissed; MainActivity shows the check-in dialog
 * once the splash has gone.
 */
public abstract class BaseDialog2 extends BaseDialog {
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only one listener is kept: a later set replaces it, and null turns the notification off.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
