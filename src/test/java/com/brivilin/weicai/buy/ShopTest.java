/*
 * Tests ShopFragment, hosted through Screens.host, together with the search history and search
 * results screens. The grid loads 20 goods per page, so the 50 goods of tag 0 arrive as 20, then
 * 40, then 10 more plus a "no more" row, 51 in all. Lists already loaded for a tab are shown again
 * from memory. Search history is stored in CacheUtil under "search_keys" as a comma-joined list,
 * latest first. tearDown destroys the hosts so that fragments do not outlive their test.
 */
package com.brivilin.weicai.buy;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.widget.TagView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.brivilin.weicai.buy.Screens.textAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop tab (first page, tags, banner, cache, paging, refresh) and the search with its history.
 * The stand-in holds 30 goods in tag 1 数码 and 20 in tag 2 生活, ids in order; its first tag, 0 全部,
 * lists all 50.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * These are set by openShop and stay null in the search tests, which never call it.
     */
    private View view;
    private TabLayout tabs;
    private RecyclerView grid;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        Screens.closeHosts();
    }

    // The first tab, 全部, is the tag-0 list that loads first, so the grid ends on its first page;
    // the tabs come with a request of their own.
    private void openShop() {
        view = Screens.host(new ShopFragment()).getView();
        tabs = (TabLayout) view.findViewById(R.id.tabLayout);
        grid = (RecyclerView) view.findViewById(R.id.recycler);
        // The tab list and the goods list come from separate requests, so both are waited for.
        // Checking a row's name as well as the count shows that the tag-0 page is the 20-row list
        // on screen.
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 20 && "零食大礼包 1".equals(textAt(grid, 4, R.id.tvName))
                && tabs.getTabCount() == 3);
    }

    @Test
    public void firstLoadShowsTagsBannerAndFirstPage() {
        openShop();
        assertEquals(3, tabs.getTabCount());
        assertEquals("生活", tabs.getTabAt(2).getText().toString());
        assertEquals("￥159.00", textAt(grid, 0, R.id.tvPrice));
        TestSupport.waitUntil(() -> view.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        // While the banner is shown, the grid's top padding is 236 dp.
        assertEquals(DensityUtil.dpToPx(236), grid.getPaddingTop());
    }

    @Test
    public void tagTabShowsItsGoodsAndComesFromTheCacheTheSecondTime() {
        openShop();
        tabs.getTabAt(2).select();
        TestSupport.waitUntil(() -> "保温杯 1".equals(textAt(grid, 0, R.id.tvName)));
        // The assertion follows with no wait, so tab 0's list must come back from memory and not
        // from a new request.
        tabs.getTabAt(0).select();
        // no waiting: the first tab's list is shown from memory at once
        assertEquals("蓝牙耳机 1", textAt(grid, 0, R.id.tvName));
        assertEquals(20, grid.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndStopsAtAShortPage() {
        openShop();
        TestSupport.idleFor(100);
        // Scrolling 100000 px reaches the end of the grid, which asks for the next page; the 100
        // ms idle before it lets the grid lay out.
        grid.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 40);
        TestSupport.idleFor(100);
        grid.scrollBy(0, 100000);
        // 10 more goods, then the "no more" row
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 51);
        assertEquals("零食大礼包 10", textAt(grid, 49, R.id.tvName));
        TestSupport.idleFor(100);
        grid.scrollBy(0, 100000);
        TestSupport.idleFor(500);
        // After the short page, reaching the end again adds nothing, even after 500 ms.
        assertEquals(51, grid.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageAndScrollingAppendsToIt() {
        openShop();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        Screens.pull(refresh);
        // the refresh fetches the page of all tags, whose fourth goods is from tag 2
        TestSupport.waitUntil(() -> "保温杯 1".equals(textAt(grid, 3, R.id.tvName)) && !refresh.isRefreshing());
        TestSupport.idleFor(100);
        grid.scrollBy(0, 100000);
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 40);
        // The second page is appended to the refreshed list at positions 20 to 39.
        assertEquals("蓝牙耳机 5", textAt(grid, 20, R.id.tvName));
    }

    @Test
    public void pullOnATagReloadsThatTagsFirstPage() {
        openShop();
        tabs.getTabAt(2).select();
        TestSupport.waitUntil(() -> "保温杯 1".equals(textAt(grid, 0, R.id.tvName)));
        TestSupport.idleFor(100);
        grid.scrollBy(0, 100000);
        // tag 2 holds just 20 goods: an empty page, then the "no more" row
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 21);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        Screens.pull(refresh);
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        assertEquals("保温杯 1", textAt(grid, 0, R.id.tvName));
        // The pull drops the "no more" row and shows the first 20 again.
        assertEquals(20, grid.getAdapter().getItemCount());
    }

    @Test
    public void aTabLeftBeforeItsFirstPageArrivesLeavesTheShownTabAlone() throws InterruptedException {
        openShop();
        TestSupport.idleFor(100);
        tabs.getTabAt(1).select();
        // the end of the grid is reached before tag 1 has a list
        grid.scrollBy(0, 100000);
        tabs.getTabAt(0).select();
        Thread.sleep(1000);
        TestSupport.idleFor(100);
        // After tag 1's page arrives late, tab 0 still shows its own 20 rows.
        assertEquals("保温杯 1", textAt(grid, 3, R.id.tvName));
        assertEquals(20, grid.getAdapter().getItemCount());
        // tag 1's late page was kept for its tab
        tabs.getTabAt(1).select();
        // This is read with no wait, so tag 1's list is already held in memory.
        assertEquals(20, grid.getAdapter().getItemCount());
        assertFalse("保温杯 1".equals(textAt(grid, 3, R.id.tvName)));
    }

    /**
     * Types the key and taps search, then checks that GoodsListActivity was started with the
     * trimmed key. getNextStartedActivity consumes the start, so each call sees only its own.
     */
    private static SearchHistoryActivity search(ActivityController<SearchHistoryActivity> controller, String key) {
        SearchHistoryActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.etKey)).setText(key);
        activity.findViewById(R.id.tvSearch).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(key.trim(), next.getStringExtra("key"));
        return activity;
    }

    @Test
    public void searchKeepsLatestFirstWithoutRepeatsOrEmptyKeysAndClears() {
        ActivityController<SearchHistoryActivity> controller = Robolectric.buildActivity(SearchHistoryActivity.class).setup();
        search(controller, " 蓝牙 ");
        search(controller, "手环");
        search(controller, "蓝牙");
        search(controller, "   ");
        // Destroyed before the cache is read. " 蓝牙 " is kept trimmed, 手环 goes in front of it, and
        // 蓝牙 again moves back to the front with no duplicate, giving "蓝牙,手环". The all-space key
        // still opens the list but is not stored.
        controller.pause().stop().destroy();
        assertEquals("蓝牙,手环", CacheUtil.get("search_keys", ""));

        controller = Robolectric.buildActivity(SearchHistoryActivity.class).setup();
        SearchHistoryActivity activity = controller.get();
        TagView tags = (TagView) activity.findViewById(R.id.tagView);
        // The history tags appear once the key field is tapped.
        activity.findViewById(R.id.etKey).performClick();
        assertEquals(2, tags.getChildCount());
        activity.findViewById(R.id.ivClear).performClick();
        assertEquals(0, tags.getChildCount());
        // Clearing empties the tag view and the stored history alike.
        assertEquals("", CacheUtil.get("search_keys", ""));
    }

    @Test
    public void historyTagSearchesAgain() {
        // The history is stored before the screen is built, so it is read at startup.
        CacheUtil.put("search_keys", "蓝牙,手环");
        SearchHistoryActivity activity = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        activity.findViewById(R.id.etKey).performClick();
        Screens.withText(activity.findViewById(R.id.tagView), "手环").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("手环", next.getStringExtra("key"));
        // Tapping a tag also puts its text into the key field.
        assertEquals("手环", ((EditText) activity.findViewById(R.id.etKey)).getText().toString());
    }

    @Test
    public void searchResultsListTheKeywordsGoods() {
        GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class,
                new Intent().putExtra("key", "手环")).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // ten goods match, a short page, so the "no more" row follows them
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("智能手环 1", textAt(list, 0, R.id.tvName));
        Screens.row(list, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        // In the server's data, the first match's id is 3.
        assertEquals(3, next.getIntExtra("id", 0));
    }
}
