/*
 * Runs a square turntable with no server call. Pressing start spins the view, a press while it
 * spins asks it to stop at index 0, and when it stops a dialog shows the target index. Of the two
 * title views given this listener, only the back button has an action.
 */
package com.brivilin.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.widget.ConfirmDialog;
import com.brivilin.weicai.widget.SquareTurntableView;

public class SquareActivity extends BaseActivity {

    private SquareTurntableView squareView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        squareView = (SquareTurntableView) findViewById(R.id.square);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        squareView.setOnStartClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while the view is already stopping does nothing, so a stop that has
                // begun is not retargeted.
                if (!squareView.isRunning()) {
                    squareView.start();
                } else if (!squareView.isStopping()) {
                    squareView.stopAt(0);
                }
            }
        });

        squareView.setStatusListener(new SquareTurntableView.SquareStatusListener() {
            @Override
            public void onFinish() {
                // The message is the fixed prefix followed by the view's target index.
                new ConfirmDialog(SquareActivity.this).setTitle("恭喜中奖").setMessage("中奖" + squareView.getTargetIndex()).setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        // The view's showing-result flag is cleared only here, once the dialog is
                        // confirmed.
                        squareView.setShowingResult(false);
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    @Override
    public void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

        }
    }
}
