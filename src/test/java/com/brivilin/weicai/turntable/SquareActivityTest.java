/*
 * Taps on the square turntable screen, opened through Turntables with an empty intent: the first
 * tap starts the run, the second switches it to stopping, and the prize dialog appears once it
 * halts on the first cell. Turntables.setUp and tearDown bracket the test.
 */
package com.brivilin.weicai.turntable;

import android.content.Intent;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.widget.SquareTurntableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SquareActivityTest {

    @Before
    public void setUp() {
        Turntables.setUp();
    }

    @After
    public void tearDown() {
        Turntables.tearDown();
    }

    @Test
    public void theFirstTapRunsTheSecondStopsOnTheFirstCell() {
        SquareActivity activity = Turntables.open(SquareActivity.class, new Intent());
        SquareTurntableView square = (SquareTurntableView) activity.findViewById(R.id.square);
        square.performClick();
        assertTrue(square.isRunning());
        square.performClick();
        assertTrue(square.isStopping());
        TestSupport.waitUntil(() -> Turntables.dialogText(R.id.tvDialogMessage) != null);
        assertFalse(square.isRunning());
        // The dialog message carries index 0 of the cell the square stopped on.
        assertEquals("中奖0", Turntables.dialogText(R.id.tvDialogMessage));
    }
}
