/*
 * A DialogFragment sheet. onCreateView inflates the pay-type layout and routes all three row taps
 * to one listener. onStart then pins the window to the bottom at full width with a slide
 * animation. The listener receives the tapped row view and tells the rows apart by its id.
 */
package com.brivilin.weicai.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.brivilin.weicai.R;

/**
 * A sheet at the bottom listing the pay types; a tapped row (R.id.llWeixin, llAli or llBank)
 * goes to the listener.
 */
public class PayTypeDialog extends DialogFragment {
    private View.OnClickListener listener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_pay_type, container, false);
        View.OnClickListener onRow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after showing still gets taps;
                // with none, taps are ignored.
                if (listener != null) listener.onClick(v);
            }
        };
        view.findViewById(R.id.llWeixin).setOnClickListener(onRow);
        view.findViewById(R.id.llAli).setOnClickListener(onRow);
        view.findViewById(R.id.llBank).setOnClickListener(onRow);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied in onStart, once the dialog and its window exist.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.anim_bottom_up);
    }
}
