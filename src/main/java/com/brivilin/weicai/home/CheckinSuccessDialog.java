/*
 * Full-screen reward screen shown after a successful claim. newInstance stores the bonus in the
 * arguments, onViewCreated prints it twice and starts a slow spin of the background, and a handler
 * closes the dialog two seconds later. onDestroyView clears that pending message.
 */
package com.brivilin.weicai.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseDialog2;

public class CheckinSuccessDialog extends BaseDialog2 {
    private RotateAnimation spinAnimation;
    private ImageView background;
    private TextView gainText;
    private TextView gainText2;
    private Handler dismissHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // the user may have left the app within the two seconds
            dismissAllowingStateLoss();
        }
    };

    /**
     * The bonus travels in the arguments under "value", so it is still there when the fragment is
     * recreated.
     */
    public static CheckinSuccessDialog newInstance(int value) {
        Bundle args = new Bundle();
        args.putInt("value", value);
        CheckinSuccessDialog fragment = new CheckinSuccessDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_checkin_success;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes() ;
        // The window is sized to the full display width and height in pixels.
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        lp.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        background = (ImageView) v.findViewById(R.id.ivBackground);
        gainText = (TextView) v.findViewById(R.id.tvGain);
        gainText2 = (TextView) v.findViewById(R.id.tvGain2);
        int value = getArguments().getInt("value");
        gainText.setText("恭喜获得" + value + "猜豆");
        gainText2.setText("x " + value);
        // One linear turn about the image centre every 10 s, repeated once; with the 2 s
        // auto-close only about 72 degrees (2000/10000 of 360) are ever seen.
        spinAnimation = new RotateAnimation(
                0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setDuration(10000);
        spinAnimation.setRepeatCount(1);
        background.startAnimation(spinAnimation);
        // Message 1 is delivered after 2000 ms, and its handler dismisses the dialog.
        dismissHandler.sendEmptyMessageDelayed(1,2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // closed, or its screen gone, before the two seconds: no dismiss on a detached fragment
        dismissHandler.removeCallbacksAndMessages(null);
    }
}
