/*
 * Builds a one-button dialog that shows the text newInstance stored in its arguments, and passes
 * every dismissal, however the dialog closes, on to an optional listener.
 */
package com.brivilin.weicai.guess;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brivilin.weicai.R;

/**
 * A message with one button that closes it; the dismiss listener hears every way it closes.
 */
public class MessageDialog extends DialogFragment {
    /**
     * Kept only in this field, not in the arguments, so after the system recreates the fragment it
     * stays null until it is set again.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static MessageDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.confirm, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }
}
