/*
 * A vertical ticker: two adapter views alternate in a ViewAnimator. start() binds item 0 and
 * schedules roll. roll binds the next item into the hidden view, slides it in, and reschedules
 * itself with that item's interval. stop() and detaching cancel the pending roll. setAdapter must
 * come first, since roll expects exactly two children.
 */
package com.brivilin.weicai.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import java.util.List;

/**
 * Shows one of its adapter's items at a time and rolls up to the next one after the shown item's
 * interval, wrapping round at the end.
 */
public class RollingView extends ViewAnimator {

    public interface RollingAdapter {
        View createView(ViewGroup parent);

        void bindView(View view, int position);

        int getCount();

        /** How long the item stays, in ms. */
        int getScrollInterval(int position);

        long getCountdown(int position);

        List getMessages();
    }

    private RollingAdapter adapter;
    private int position;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            // If the count has dropped to zero the roll is not rescheduled, so rolling ends.
            if (adapter.getCount() == 0) return;
            position = (position + 1) % adapter.getCount();
            // With two children the hidden one is 1 − displayed. Example with 3 items: position
            // runs 1, 2, 0, 1, and so on.
            adapter.bindView(getChildAt(1 - getDisplayedChild()), position);
            showNext();
            postDelayed(this, adapter.getScrollInterval(position));
        }
    };

    public RollingView(Context context) {
        super(context);
        // New items enter from one height below and old ones leave one height above, each over 500
        // ms.
        setInAnimation(slide(1, 0));
        setOutAnimation(slide(0, -1));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    /**
     * Two item views take turns: one shown, the next bound off screen.
     */
    public void setAdapter(RollingAdapter adapter) {
        stop();
        this.adapter = adapter;
        removeAllViews();
        addView(adapter.createView(this));
        addView(adapter.createView(this));
    }

    public RollingAdapter getAdapter() {
        return adapter;
    }

    /**
     * Starts again from the first item; a single item stays without rolling.
     */
    public void start() {
        stop();
        if (adapter == null || adapter.getCount() == 0) return;
        position = 0;
        adapter.bindView(getCurrentView(), 0);
        if (adapter.getCount() > 1) postDelayed(roll, adapter.getScrollInterval(0));
    }

    public void stop() {
        removeCallbacks(roll);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
