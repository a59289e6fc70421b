/*
 * Shows a rationale dialog whose message, permission list, request code and refusal text all
 * travel in its arguments, so a dialog recreated after rotation still has them. The positive
 * button hands the stored permissions and code to ActivityCompat.requestPermissions on the hosting
 * activity; the negative button only shows a toast.
 */
package com.brivilin.weicai.my.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.ToastUtil;

/**
 * Explains why permissions are needed. Accepting asks the system for them with the given request
 * code, so the answer reaches the activity's onRequestPermissionsResult; refusing shows the
 * refusal text.
 */
public class PermissionDialog extends DialogFragment {

    /**
     * messageRes and refusedRes are string resource ids; requestCode is the value the activity's
     * result callback will receive.
     */
    public static PermissionDialog newInstance(int messageRes, String[] permissions, int requestCode, int refusedRes) {
        Bundle args = new Bundle();
        args.putInt("message", messageRes);
        args.putStringArray("permissions", permissions);
        args.putInt("requestCode", requestCode);
        args.putInt("refused", refusedRes);
        PermissionDialog dialog = new PermissionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final, so both click listeners read the same argument bundle.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getInt("message"))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the cancel button shows the refusal text; dismissing the dialog
                        // with the back key closes it without that text and without any request.
                        ToastUtil.show(args.getInt("refused"));
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), args.getStringArray("permissions"),
                                args.getInt("requestCode"));
                    }
                })
                .create();
    }
}
