/*
 * Converts dp to pixels with a density captured by init, falling back to the system's density when
 * init has not run, and hides the keyboard for an activity's focused view.
 */
package com.brivilin.weicai.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DensityUtil {
    private static float density;

    /**
     * Takes the screen density from the activity, for the conversions that follow.
     */
    public static void init(Activity activity) {
        density = activity.getResources().getDisplayMetrics().density;
    }

    public static float getDensity() {
        // Zero means init never ran, so the system display's density is used instead.
        return density > 0 ? density : Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Rounded to the nearest pixel: 111 dp at density 3 is 333 px.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
