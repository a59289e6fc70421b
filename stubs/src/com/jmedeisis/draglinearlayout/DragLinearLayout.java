package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the drag-to-reorder layout: a vertical LinearLayout whose children, once made
 * draggable, can be held (long press) and dragged up or down. Each time the dragged child passes
 * the middle of a neighbour the two swap places, and the listener hears of it.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private OnViewSwapListener swapListener;
    private final java.util.Set<View> draggable = new java.util.HashSet<>();
    private View pressed, dragged;
    private float downY, lastY;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            dragged = pressed;
            dragged.setAlpha(0.7f);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Only children made draggable can be dragged; the handle here is the child itself. */
    public void setViewDraggable(View child, View dragHandle) {
        // The dragHandle argument is ignored in this stub, so only the child is stored and a long
        // press anywhere on it starts the drag; the library instead uses dragHandle as the part of
        // the child that starts a drag.
        draggable.add(child);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragged != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = childAt(ev.getY());
                downY = lastY = ev.getY();
                removeCallbacks(startDrag);
                if (pressed != null) postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.setTranslationY(dragged.getTranslationY() + ev.getY() - lastY);
                    swapIfPassed();
                } else if (Math.abs(ev.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(startDrag);
                }
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragged != null) {
                    dragged.setTranslationY(0);
                    dragged.setAlpha(1);
                }
                pressed = dragged = null;
                break;
        }
    }

    private View childAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) return draggable.contains(child) ? child : null;
        }
        return null;
    }

    private void swapIfPassed() {
        int from = indexOfChild(dragged);
        float middle = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        int to = from;
        if (from + 1 < getChildCount() && middle > centre(getChildAt(from + 1))) to = from + 1;
        else if (from > 0 && middle < centre(getChildAt(from - 1))) to = from - 1;
        if (to == from) return;
        View other = getChildAt(to);
        // The dragged child keeps its place on screen: its new slot's offset comes off the drag.
        float shift = to > from ? other.getBottom() - dragged.getBottom() : other.getTop() - dragged.getTop();
        removeViewAt(to);
        addView(other, from);
        dragged.setTranslationY(dragged.getTranslationY() - shift);
        if (swapListener != null) swapListener.onSwap(dragged, from, other, to);
    }

    private static float centre(View view) {
        return (view.getTop() + view.getBottom()) / 2f;
    }
}
