/*
 * Holds the spin state both turntables share and drives position with one ValueAnimator at a time.
 * start() loops a linear lap every 800 ms without end. stopAt and stop replace that loop with a
 * 3-second slowing run that ends on the rest position and then clears the flags. Subclasses supply
 * the lap, rest positions and hit test, and read position and the flags in onDraw. Every new run
 * or unlock cancels the old animator with its listeners removed.
 */
package com.brivilin.weicai.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Base of the turntable views. A run moves position (degrees for a wheel, cells for a grid):
 * start() runs on with no target, stopAt(i) slows down to rest on item i, stop() slows down with
 * no target. A stop on an item calls the status listener; a stop with no target calls it only when
 * reportsEveryStop() says so. lock() runs while a result is awaited and
 * ignores taps; unlock() gives up at once, without a result. A tap on the start button reaches the
 * start-click listener with this view.
 */
public abstract class TurntableView extends View {

    protected float position;
    protected boolean running;
    protected boolean stopping;
    protected boolean locked;
    protected boolean showingResult;
    protected boolean clickEnable = true;
    /**
     * -1 means no target. Set by stopAt and read at the run's end to decide whether a result
     * shows.
     */
    protected int targetIndex = -1;
    private ValueAnimator animator;
    private OnClickListener startListener;
    private Runnable finishListener;

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One full turn of position. */
    protected abstract float getLap();

    /** The position, within one lap, at which item index is selected. */
    protected abstract float getRestPosition(int index);

    /** True when a tap at (x, y) hits the start button. */
    protected abstract boolean isOnButton(float x, float y);

    public void setOnStartClickListener(OnClickListener listener) {
        startListener = listener;
    }

    protected void setFinishListener(Runnable listener) {
        finishListener = listener;
    }

    public void setClickEnable(boolean enable) {
        clickEnable = enable;
        invalidate();
    }

    public void setShowingResult(boolean showing) {
        showingResult = showing;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopping() {
        return stopping;
    }

    public int getTargetIndex() {
        return targetIndex;
    }

    /**
     * The spin stays locked until a stop run ends or unlock is called.
     */
    public void lock() {
        locked = true;
        start();
    }

    public void unlock() {
        // The animator is cancelled without its end listener, so unlock never reports a finish and
        // position stays put.
        cancelAnimator();
        running = stopping = locked = false;
        invalidate();
    }

    public void start() {
        // A start during a run, including a slowing stop, is ignored.
        if (running) {
            return;
        }
        running = true;
        stopping = false;
        showingResult = false;
        targetIndex = -1;
        // Keeps the loop within one lap ahead of the current spot: 725° becomes 5°, then loops
        // from 5 to 365.
        position %= getLap();
        runAnimator(position, position + getLap(), 800, new LinearInterpolator()).setRepeatCount(ValueAnimator.INFINITE);
    }

    public void stopAt(int index) {
        targetIndex = index;
        runTo(getRestPosition(index));
    }

    public void stop() {
        targetIndex = -1;
        // Resting at the current spot within the lap makes the run cover exactly two laps and end
        // where it began.
        runTo(position % getLap());
    }

    /** Two more laps, then slows down to rest at the given position. */
    private void runTo(float rest) {
        running = stopping = true;
        showingResult = false;
        float lap = getLap();
        float from = position % lap;
        // The double modulo keeps the forward gap from from to rest within [0, lap). Example on
        // 360: from 300, rest 22.5 gives (−277.5 + 360) % 360 = 82.5, so to = 300 + 720 + 82.5 =
        // 1102.5, which is 22.5 mod 360.
        float to = from + 2 * lap + ((rest - from) % lap + lap) % lap;
        runAnimator(from, to, 3000, new DecelerateInterpolator()).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = stopping = locked = false;
                showingResult = targetIndex >= 0;
                invalidate();
                // The flags are already cleared here, so the listener may start a new spin from
                // inside this callback.
                if (finishListener != null && (targetIndex >= 0 || reportsEveryStop())) {
                    finishListener.run();
                }
            }
        });
    }

    /**
     * False by default: the screens show a prize on finish, and a stop with no target (a refused
     * spin, a prize not on the turntable) has none.
     */
    protected boolean reportsEveryStop() {
        return false;
    }

    private ValueAnimator runAnimator(float from, float to, long duration, TimeInterpolator interpolator) {
        cancelAnimator();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            position = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
        return animator;
    }

    private void cancelAnimator() {
        if (animator != null) {
            // Listeners go first, so a cancelled run does not report a finish.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here ends the redraws and drops any finish report still to come.
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    protected boolean acceptsTap() {
        return clickEnable && !locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only where the finger lifts counts; the press may start anywhere.
        if (event.getAction() == MotionEvent.ACTION_UP && isOnButton(event.getX(), event.getY())) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // super.performClick still sends the accessibility click and calls any plain click
        // listener, even when the tap is refused.
        super.performClick();
        if (startListener != null && acceptsTap()) {
            startListener.onClick(this);
        }
        return true;
    }
}
