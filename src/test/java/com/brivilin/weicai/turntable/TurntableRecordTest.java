/*
 * Robolectric tests of the spin record screen for account 13800138000. The first test checks that
 * records arrive in pages and that scrolling to the end asks for the next page. The second checks
 * that the list fragment in flContainer, detached and attached again, shows the records it already
 * had without starting a refresh.
 */
package com.brivilin.weicai.turntable;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TurntableRecordTest {

    @Before
    public void setUp() {
        Turntables.setUp();
    }

    @After
    public void tearDown() {
        Turntables.tearDown();
    }

    @Test
    public void showsTheSpinsByPagesAndLoadsMoreAtTheEnd() {
        TestSupport.loginAs("13800138000");
        TurntableRecordActivity activity = Turntables.open(TurntableRecordActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // 25 spins in the data file: a page of 20, then 5, then an empty page.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // Reads the first laid-out child, so this also checks that the list has drawn rows, not
        // only that the adapter counts 20.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tvCost)).getText().toString().startsWith("花费："));
        // Scrolling 100000 px passes the end of any page here, so the last row comes into view and
        // the next page is asked for.
        list.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 25);
        list.scrollBy(0, 100000);
        // After the empty third page the count is one more than the 25 records, so the adapter
        // adds a row of its own at the end.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 26);
    }

    @Test
    public void aViewMadeAgainShowsTheRecordsKept() {
        TestSupport.loginAs("13800138000");
        TurntableRecordActivity activity = Turntables.open(TurntableRecordActivity.class, new Intent());
        TestSupport.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount() == 20);
        // As a pager does with a page out of reach: the view goes, then is made again.
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.flContainer);
        // commitNow applies each transaction at once, so the view is destroyed and rebuilt before
        // the asserts run, with no looper step needed in between.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        // Rebuilding the view must neither start a new load (the spinner stays off) nor drop the
        // 20 rows already fetched.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refreshLayout)).isRefreshing());
        assertEquals(20, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }
}
