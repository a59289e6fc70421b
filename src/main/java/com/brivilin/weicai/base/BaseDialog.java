/*
 * Abstract DialogFragment whose view is inflated from the subclass's getLayoutId, with the dialog
 * window's title row removed first.
 */
package com.brivilin.weicai.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog whose content is the layout that getLayoutId names.
 */
public abstract class BaseDialog extends DialogFragment {

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layouts draw their own headings, so the window gets no title row.
        if (getDialog() != null) {
            // getDialog is null when the fragment is embedded rather than shown as a dialog.
            // Window features must be requested before DialogFragment sets the dialog's content,
            // which happens after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Not attached here; the fragment machinery adds the view.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
