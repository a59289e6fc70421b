/*
 * The calls TurntableController makes on a turntable view. A View subclass already has
 * addOnAttachStateChangeListener, and TurntableView has setClickEnable, so an implementing view
 * adds only the spin, label and countdown methods.
 */
package com.brivilin.weicai.widget;

import android.view.View;

/**
 * A turntable view that TurntableController drives: rotateTo(i) ends on section i, stopRotate()
 * ends with no target, and both then call the view's status listener.
 */
public interface TurntableView2 {

    void addOnAttachStateChangeListener(View.OnAttachStateChangeListener listener);

    void setButtonText(String text);

    /** False while it turns or counts down to the next allowed spin. */
    boolean canRotate();

    void setClickEnable(boolean enable);

    /** Seconds before the next spin is allowed. */
    void setCountingTime(int seconds);

    void stopRotate();

    void rotateTo(int index);
}
