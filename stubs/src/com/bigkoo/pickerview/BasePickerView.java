package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for the picker library's shared part: a panel at the bottom of the screen with cancel
 * and submit at the top, a divider, then the wheels; a tinted mask over the rest of the screen
 * closes it when tapped. Shown over the activity's content, or over the decor view given.
 */
public abstract class BasePickerView {
    protected final Context context;
    String cancelText = "取消";
    String submitText = "确定";
    int cancelColor = 0xFF1E88E5;
    int submitColor = 0xFF1E88E5;
    int dividerColor = 0xFFD5D5D5;
    int backgroundColor = 0x60000000;
    int contentSize = 18;
    ViewGroup decorView;
    private FrameLayout root;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    /**
     * Builds the panel around the wheels, with the settings made so far.
     */
    protected void init(View wheels) {
        root = new FrameLayout(context);
        root.setBackgroundColor(backgroundColor);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(cancelText, cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = button(submitText, submitColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        bar.addView(submit);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        panel.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        panel.addView(wheels);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView button(String text, int color) {
        TextView button = new TextView(context);
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        return button;
    }

    protected NumberPicker wheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Below Android 10 the wheels keep their default text size, because NumberPicker takes a
        // text size only from API 29; the library's own wheels take it on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSize,
                    context.getResources().getDisplayMetrics()));
        }
        return wheel;
    }

    /**
     * The submit button was tapped: report the wheels' choice.
     */
    protected abstract void onSubmit(View submit);

    public void show() {
        if (root.getParent() == null) {
            ViewGroup parent = decorView != null ? decorView
                    : (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
            // The panel appears at once, without the library's slide-in animation.
            parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected void dismiss() {
        // The panel is removed at once, without the library's slide-out animation.
        if (root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
    }
}
