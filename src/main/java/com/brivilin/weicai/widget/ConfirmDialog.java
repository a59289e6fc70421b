/*
 * Wraps an AppCompatDialog built lazily from the confirm layout. build() creates it once and every
 * setter calls it, so settings can be chained before show(). Cancel only dismisses. Confirm calls
 * the listener, then dismisses.
 */
package com.brivilin.weicai.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.brivilin.weicai.R;

/**
 * A message, an optional title, a cancel and a confirm button. Confirm hands the dialog to the
 * listener and then closes it, if the listener has not already done so.
 */
public class ConfirmDialog {

    public interface ConfirmDialogListener {
        void onConfirm(ConfirmDialog dialog);
    }

    private final Context context;
    private AppCompatDialog dialog;
    private TextView titleView, messageView, confirmView;
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * Makes the dialog's views. Every setter calls it first, so setters work before and after.
     */
    public ConfirmDialog build() {
        // The null check means views and click handlers are wired only once per instance, however
        // often build() runs.
        if (dialog == null) {
            dialog = new AppCompatDialog(context);
            dialog.setContentView(R.layout.dialog_confirm);
            // The layout draws its own rounded white card.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            titleView = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            messageView = (TextView) dialog.findViewById(R.id.tvDialogMessage);
            confirmView = (TextView) dialog.findViewById(R.id.tvDialogConfirm);
            dialog.findViewById(R.id.tvDialogCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it still sees an open dialog. If it
                    // closed the dialog itself, dismiss() finds it not showing and does nothing.
                    if (listener != null) listener.onConfirm(ConfirmDialog.this);
                    dismiss();
                }
            });
        }
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        build();
        titleView.setText(title);
        // The title is made visible only when set, so a dialog without setTitle keeps the layout's
        // own visibility for it.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        build();
        messageView.setText(message);
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        build();
        confirmView.setText(text);
        return this;
    }

    /**
     * No build() here: the field is read by the confirm handler at tap time.
     */
    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        build();
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        build();
        dialog.show();
    }

    public void dismiss() {
        // Does nothing if the dialog was never built or is already closed, so repeated calls have
        // no effect.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
