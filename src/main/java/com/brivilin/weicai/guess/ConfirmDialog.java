/*
 * Stores the title choice and a ready-built message in the fragment arguments, so onCreateDialog
 * can rebuild the same dialog after recreation. The confirm button forwards to a
 * View.OnClickListener set by the caller, while cancel only closes the dialog. The listener is
 * kept in a field and not in the arguments, so a recreated dialog has none until it is set again.
 */
package com.brivilin.weicai.guess;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brivilin.weicai.R;

/**
 * Asks the user to confirm a bet or an opened panel, showing its issue, play and amount.
 */
public class ConfirmDialog extends DialogFragment {
    private View.OnClickListener listener;

    /**
     * The second flag is kept for the caller's signature; its one caller always passes false and
     * nothing here depends on it.
     */
    public static ConfirmDialog newInstance(boolean isOpenPanel, boolean flag, String weekNum, String playType,
                                            String playName, String money) {
        Bundle args = new Bundle();
        args.putBoolean("isOpenPanel", isOpenPanel);
        // The message has four lines: the issue, the play type, the play under 开盘 or 投注 (chosen by
        // isOpenPanel), and the amount. All values are inserted exactly as given.
        args.putString("message", "第" + weekNum + "期\n玩法：" + playType + "\n"
                + (isOpenPanel ? "开盘：" : "投注：") + playName + "\n金额：" + money);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getBoolean("isOpenPanel") ? "确认开盘" : "确认投注")
                .setMessage(getArguments().getString("message"))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, confirming only closes the dialog.
                        if (listener != null) {
                            // The positive button's own view is passed on as the clicked view.
                            listener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .create();
    }
}
