/*
 * Robolectric tests of the turntable list screen. Each test opens TurntableActivity through
 * Turntables, which also resets the shared state before every test and closes the screen after it.
 * The test waits for the list to fill, clicks a row or the score tile, and checks which screen the
 * recorded start intent names and what turntable bean it carries as "info".
 */
package com.brivilin.weicai.turntable;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.model.RespTurntableBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TurntableActivityTest {

    @Before
    public void setUp() {
        Turntables.setUp();
    }

    @After
    public void tearDown() {
        Turntables.tearDown();
    }

    @Test
    public void listsTheTurntablesAndOpensTheScreenOfARow() {
        TurntableActivity activity = Turntables.open(TurntableActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.recycler);
        // The rows come from the server's answer, not from the layout, so the test waits until the
        // adapter holds both before reading or clicking one.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        // getView builds a fresh view for row 1, so the check does not depend on the list having
        // laid out its children; the cast needs each row view to be a TextView itself.
        assertEquals("九宫格抽奖", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        shadowOf(list).performItemClick(0);
        // Robolectric takes this intent off its queue of started screens, so the later call after
        // the second click sees that click's intent, not this one.
        Intent circle = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(1, ((RespTurntableBase.Bean) circle.getParcelableExtra("info")).TurntableId);

        shadowOf(list).performItemClick(1);
        assertEquals(SquareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScoreTileOpensACircleTurntable() {
        TurntableActivity activity = Turntables.open(TurntableActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.recycler);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        activity.findViewById(R.id.llScore).performClick();
        Intent circle = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(1, ((RespTurntableBase.Bean) circle.getParcelableExtra("info")).TurntableType);
    }
}
