/*
 * Adds a label and a countdown to the circle turntable and maps the TurntableView2 calls onto the
 * base's stop and stopAt. setCountingTime stores an uptime deadline. canRotate refuses while
 * turning or until the deadline passes. onDraw shows the seconds left on the button, redrawing
 * once a second until the deadline.
 */
package com.brivilin.weicai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

/**
 * The circle turntable built in code for TurntableController. Its button shows the given text, or
 * the seconds left before the next spin.
 */
public class CircleTurntableView2 extends CircleTurntableView implements TurntableView2 {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String buttonText;
    private long countingUntil;

    public CircleTurntableView2(Context context) {
        super(context, null);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setButtonText(String text) {
        buttonText = text;
        invalidate();
    }

    @Override
    public boolean canRotate() {
        return !running && SystemClock.uptimeMillis() >= countingUntil;
    }

    @Override
    public void setCountingTime(int seconds) {
        // Uses uptime, so wall-clock changes do not move the deadline. Zero seconds ends any
        // countdown at once.
        countingUntil = SystemClock.uptimeMillis() + seconds * 1000L;
        invalidate();
    }

    @Override
    public void stopRotate() {
        stop();
    }

    @Override
    public void rotateTo(int index) {
        stopAt(index);
    }

    // Its helper re-enables the button after a stop without a prize, so it hears every stop.
    @Override
    protected boolean reportsEveryStop() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long left = countingUntil - SystemClock.uptimeMillis();
        // Milliseconds left round up to whole seconds: 1500 shows "2s" and 1 shows "1s". Once none
        // are left, the button text returns.
        String text = left > 0 ? (left + 999) / 1000 + "s" : buttonText;
        if (left > 0) {
            postInvalidateDelayed(1000);
        }
        if (text != null) {
            canvas.drawText(text, buttonRect.centerX(), buttonRect.centerY() + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
