/*
 * Drives the Cqssc, Gdklsf and Gxks lottery screens, their history and trend pages, the quotation
 * screen, bet records and the BetDialogFragment panel through Robolectric, with StandInServer as
 * the backend. Each test pins the server clock with clockAt. Every activity opened through start
 * is kept in started, and every loopback server made by replyToAll is kept in servers. tearDown
 * destroys those activities, points weicai.host back at StandInServer and stops the loopback
 * servers. replyToAll redirects the app to a fixed reply, which produces failures, empty pages and
 * odd schedules. The row, scroll and refresh helpers lay out lists by hand so that rows exist, and
 * TestSupport's waitUntil and idleFor let the asynchronous loads and countdowns run.
 */
package com.brivilin.weicai.guess;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.guess.kuaisan.BetDialogFragment;
import com.brivilin.weicai.guess.kuaisan.BetRecordActivity;
import com.brivilin.weicai.guess.kuaisan.CqsscActivity;
import com.brivilin.weicai.guess.kuaisan.CqsscHistoryActivity;
import com.brivilin.weicai.guess.kuaisan.GdklsfActivity;
import com.brivilin.weicai.guess.kuaisan.GxksActivity;
import com.brivilin.weicai.guess.kuaisan.QuotationActivity;
import com.brivilin.weicai.guess.kuaisan.QuotationDetailActivity;
import com.brivilin.weicai.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.brivilin.weicai.TestSupport.idleFor;
import static com.brivilin.weicai.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lottery screens, their quotations and the bet panel against the stand-in server, whose clock
 * is set to today 12:00:03: issue 072 is the last draw, 073 the next (sealed at 12:04:00).
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {
    /**
     * TODAY is fixed when the class loads, and clockAt and every expected date and issue number
     * are built from it.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * DAY is in BASIC_ISO_DATE form, yyyyMMdd, which prefixes issue numbers such as DAY + "073".
     */
    private static final String DAY = TODAY.format(DateTimeFormatter.BASIC_ISO_DATE);
    /**
     * These lists are static so that the static helpers can record into them and tearDown can find
     * everything they created.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private static final List<HttpServer> servers = new ArrayList<>();
    /**
     * These are the eight number views of a history row, in order. For a lottery drawing n
     * numbers, index n-1 is the last one shown and index n the first one hidden.
     */
    private static final int[] NUMBERS = {R.id.tvNumber1, R.id.tvNumber2, R.id.tvNumber3, R.id.tvNumber4,
            R.id.tvNumber5, R.id.tvNumber6, R.id.tvNumber7, R.id.tvNumber8};

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Every test starts at 12:00:03. A test that needs a later time calls clockAt again before
        // it opens any screen.
        clockAt(12, 0, 3);
    }

    private static void clockAt(int hour, int minute, int second) {
        // The local time is converted to epoch milliseconds in the system zone, the same zone
        // LocalDate.now used.
        StandInServer.setClock(TODAY.atTime(hour, minute, second).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The screens leave the event bus as they would when closed, so no later test reaches them. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        started.clear();
        // weicai.host is a system property that outlives the test, so it is reset before the
        // servers it may point at are stopped.
        standIn();
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** Points the app at a server that answers every request with reply, and counts them. */
    private static AtomicInteger replyToAll(String reply) throws IOException {
        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port on loopback, and the chosen port is read back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            // The length is taken from the UTF-8 bytes, not the characters, because replies
            // contain Chinese text.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        servers.add(server);
        // This overwrites the host. When a test calls replyToAll twice, the later server answers
        // from then on.
        System.setProperty("weicai.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return calls;
    }

    /** Points the app at the stand-in server again. */
    private static void standIn() {
        System.setProperty("weicai.host", StandInServer.start());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        // The condition always holds, so this only gives the click's queued work one pass through
        // waitUntil before returning.
        TestSupport.waitUntil(() -> true);
    }

    /** Lays the list out tall enough for every row, and returns the row at position. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView creates no view holders until it is measured and laid out. The 4000 px
        // height makes room for every row, so findViewHolderForAdapterPosition finds the position
        // instead of returning null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Scrolls to the end of a short list, which asks for the next page. */
    private static void scrollToEnd(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // The list is reset to the top and given only 600 px, so it has rows below the fold. The
        // large scrollBy then lands on the last row, which is what triggers loading the next page.
        list.scrollToPosition(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 600);
        list.scrollBy(0, 100000);
    }

    /** Pulls the list down, as a user does to refresh it. */
    private static void refresh(Activity activity, int layoutId) throws Exception {
        // The private mListener is the callback set through setOnRefreshListener. Calling it
        // directly does the same work a pull gesture would, without simulating the drag.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(layoutId))).onRefresh();
    }

    private static CqsscActivity cqssc() {
        CqsscActivity screen = start(CqsscActivity.class);
        // Ten rows is the first page of issues. The tvWeekNum header shows the last draw has
        // loaded too.
        waitUntil(() -> count(screen, R.id.recycler) == 10 && !text(screen, R.id.tvWeekNum).isEmpty());
        return screen;
    }

    private static QuotationActivity openFirstIssue() {
        CqsscActivity screen = cqssc();
        // In Robolectric the click only records the intent, so the quotation is started from that
        // intent by hand.
        row(screen.findViewById(R.id.recycler), 0).performClick();
        QuotationActivity quotation = start(QuotationActivity.class, shadowOf(screen).getNextStartedActivity());
        // The quotation's first load is done once its refresh spinner stops.
        waitUntil(() -> !((SwipeRefreshLayout) quotation.findViewById(R.id.refreshLayout)).isRefreshing());
        return quotation;
    }

    /**
     * Returns the first fragment of the given type, or null if there is none.
     */
    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** Logs in, opens issue 073 and the given panel of its bet panel. */
    private static BetDialogFragment openPanel(int panelId) {
        TestSupport.loginAs("13800138000");
        QuotationActivity quotation = openFirstIssue();
        // The panel exists in flBottom only for an issue that is not yet sealed.
        BetDialogFragment panel = (BetDialogFragment) quotation.getSupportFragmentManager().findFragmentById(R.id.flBottom);
        click(panel.getView(), panelId);
        // Tapping llOpen or llBet opens the panel's dialog area. The wait lasts until it is
        // actually shown.
        waitUntil(() -> panel.getView().findViewById(R.id.llDialog).isShown());
        return panel;
    }

    /** The play text of the panel's visible play. */
    private static String play(BetDialogFragment panel) {
        // The container holds one TextView per play, and only the current one is shown. This
        // returns null when none is shown.
        ViewGroup container = panel.getView().findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).isShown()) return ((TextView) container.getChildAt(i)).getText().toString();
        }
        return null;
    }

    /** Taps the bet panel's tab strip x pixels from its left. */
    private static void tapBetTab(BetDialogFragment panel, int x) {
        View tabs = panel.getView().findViewById(R.id.tabViewBet);
        // The strip is measured to 720 by 80 so that its tabs have widths for the touch to hit. A
        // DOWN then UP at y 40, the vertical middle, makes a tap. In the tests, x 700 reaches the
        // rightmost tab (双) and x 20 the leftmost (大).
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 40, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 40, 0));
    }

    /** Adds an amount as a user would, half a second after the last tap. */
    private static void add(BetDialogFragment panel, int id) {
        // 600 ms of idle time clears the half-second gap with some margin.
        idleFor(600);
        click(panel.getView(), id);
    }

    private static void confirm(BetDialogFragment panel, String message) {
        click(panel.getView(), R.id.tvConfirm);
        // The confirm tap opens a ConfirmDialog as a child fragment. Its positive button sends the
        // request, and the MessageDialog that follows carries the result text compared below.
        ConfirmDialog dialog = find(panel.getChildFragmentManager().getFragments(), ConfirmDialog.class);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> find(panel.getChildFragmentManager().getFragments(), MessageDialog.class) != null);
        MessageDialog done = find(panel.getChildFragmentManager().getFragments(), MessageDialog.class);
        assertEquals(message, text(done.getDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void eachLotteryShowsItsLastDrawCountdownAndTodaysIssues() {
        // The arrays run in parallel: each screen is paired with how many numbers its lottery
        // draws.
        Class<?>[] screens = {CqsscActivity.class, GdklsfActivity.class, GxksActivity.class};
        int[] numbers = {5, 8, 3};
        for (int i = 0; i < screens.length; i++) {
            // The cast is unchecked; each entry is an Activity subclass.
            Activity screen = start((Class<? extends Activity>) screens[i]);
            waitUntil(() -> count(screen, R.id.recycler) > 0 && !text(screen, R.id.tvWeekNum).isEmpty());
            assertEquals(DAY + "072", text(screen, R.id.tvWeekNum));
            // The next draw is at 12:05:00, so from 12:00:03 the header counts 4:57.
            assertEquals("距下期开奖结束    00:04:57", text(screen, R.id.tvCountDown));
            assertEquals(TODAY.toString(), text(screen, R.id.tvDate));
            // The header's first child holds one view per drawn number, and the last of them must
            // have text.
            ViewGroup header = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
            assertEquals(numbers[i], header.getChildCount());
            assertFalse(((TextView) header.getChildAt(numbers[i] - 1)).getText().toString().isEmpty());
            View first = row(screen.findViewById(R.id.recycler), 0);
            assertEquals(DAY + "073", text(first, R.id.tvWeekNum));
            // Issue 073 seals at 12:04:00, so its row counts down 3:57 from 12:00:03. The draw
            // itself is at 12:05.
            assertEquals("0时03'57\"", text(first, R.id.tvCountDown));
            assertEquals("今日12:05开奖", text(first, R.id.tvOpenTime));
        }
    }

    @Test
    public void dayPagingStaysBetweenTodayAndTheLastScheduledDay() {
        CqsscActivity screen = cqssc();
        // Previous from today keeps today, because no earlier day is offered.
        click(screen.getWindow().getDecorView(), R.id.tvPrevious);
        assertEquals(TODAY.toString(), text(screen, R.id.tvDate));
        for (int day = 1; day <= 3; day++) {
            click(screen.getWindow().getDecorView(), R.id.tvNext);
            // Three taps of Next stop at today + 2, since Math.min caps the expected day at 2 for
            // the third tap.
            String shown = TODAY.plusDays(Math.min(day, 2)).toString();
            waitUntil(() -> text(screen, R.id.tvDate).equals(shown));
        }
        String lastDay = TODAY.plusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The last scheduled day is listed from its first issue, 001.
        waitUntil(() -> text(row(screen.findViewById(R.id.recycler), 0), R.id.tvWeekNum).equals(lastDay + "001"));
        click(screen.getWindow().getDecorView(), R.id.tvPrevious);
        waitUntil(() -> text(screen, R.id.tvDate).equals(TODAY.plusDays(1).toString()));
        // The today button jumps straight back from today + 1. Row 0 is then 073 again, the first
        // issue not yet drawn.
        click(screen.getWindow().getDecorView(), R.id.ivToday);
        assertEquals(TODAY.toString(), text(screen, R.id.tvDate));
        assertEquals(DAY + "073", text(row(screen.findViewById(R.id.recycler), 0), R.id.tvWeekNum));
    }

    @Test
    public void loadMoreAppendsTheNextIssuesAndPullToRefreshReloadsTheFirstPage() throws Exception {
        CqsscActivity screen = cqssc();
        scrollToEnd(screen, R.id.recycler);
        waitUntil(() -> count(screen, R.id.recycler) == 20);
        // The first page holds 073 to 082, so the appended page starts at position 10 with 083.
        assertEquals(DAY + "083", text(row(screen.findViewById(R.id.recycler), 10), R.id.tvWeekNum));
        refresh(screen, R.id.refreshLayout);
        // The refresh replaces the 20 rows with only the first page of 10.
        waitUntil(() -> count(screen, R.id.recycler) == 10);
    }

    @Test
    public void aRefreshAfterAFailedFirstLoadShowsTheDayAndARefundedIssueKeepsItsStatus() throws Exception {
        // The first load fails. The test only waits for the spinner to stop, leaving the list
        // empty.
        replyToAll("{\"State\":\"fail\",\"Message\":\"维护中\"}");
        CqsscActivity screen = start(CqsscActivity.class);
        waitUntil(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.refreshLayout)).isRefreshing());
        String day = TODAY.toString(), number = DAY + "073";
        // The second reply overrides the host. It lists one issue with Statue 4 and a seal
        // countdown of 0, under CurrentDate.
        replyToAll("{\"State\":\"success\",\"Data\":{\"CurrentDate\":\"" + day + "\",\"ScheduleList\":[{\"LotteryNumber\":\""
                + number + "\",\"LotteryTime\":\"" + day + " 12:05:00\",\"BetSealCountdownSeconds\":0,\"Statue\":4}]}}");
        refresh(screen, R.id.refreshLayout);
        waitUntil(() -> count(screen, R.id.recycler) == 1);
        // The date label comes from the refreshed reply's CurrentDate, even though the first load
        // failed.
        assertEquals(day, text(screen, R.id.tvDate));
        row(screen.findViewById(R.id.recycler), 0).performClick();
        // The row passes its Statue value on to the next screen as the status extra.
        assertEquals(4, shadowOf(screen).getNextStartedActivity().getIntExtra("status", -1));
    }

    @Test
    public void aFailedDrawAtTheEndOfTheCountdownIsAskedForAgainInTenSecondsNotEverySecond() throws Exception {
        cqssc();
        // The screen loaded from StandInServer. Only the draw requests made after this point reach
        // the failing server, and they are counted.
        AtomicInteger calls = replyToAll("{\"State\":\"fail\",\"Message\":\"维护中\"}");
        // 297 s is the 4:57 from 12:00:03 to the draw at 12:05:00.
        idleFor(297000);
        for (int tick = 0; tick < 4; tick++) {
            idleFor(1000);
            TestSupport.settle();
        }
        // Four more one-second ticks bring no second request, so the failed draw is not asked for
        // again on every tick.
        assertEquals(1, calls.get());
        idleFor(10000);
        // Ten seconds on, the second request arrives.
        waitUntil(() -> calls.get() == 2);
    }

    @Test
    public void historiesAndTrendsOpenFromEachLotteryAndPage() {
        Class<?>[] screens = {CqsscActivity.class, GdklsfActivity.class, GxksActivity.class};
        int[] numbers = {5, 8, 3};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = start((Class<? extends Activity>) screens[i]);
            for (int button : new int[]{R.id.ivHistory, R.id.ivTrend}) {
                click(screen.getWindow().getDecorView(), button);
                Intent intent = shadowOf(screen).getNextStartedActivity();
                Activity page = start(loadClass(intent), intent);
                // The history page shows its rows in R.id.recycler, the trend page in R.id.lvList.
                int list = button == R.id.ivHistory ? R.id.recycler : R.id.lvList;
                waitUntil(() -> count(page, list) == 20);
                View first = row(page.findViewById(list), 0);
                // Both pages start at 072, the last draw.
                assertEquals(DAY + "072", text(first, R.id.tvWeekNum));
                assertEquals(View.VISIBLE, first.findViewById(NUMBERS[numbers[i] - 1]).getVisibility());
                // With eight numbers there is no NUMBERS[8] to check, hence the guard.
                if (numbers[i] < 8) assertEquals(View.GONE, first.findViewById(NUMBERS[numbers[i]]).getVisibility());
                scrollToEnd(page, list);
                waitUntil(() -> count(page, list) >= 40);
                // The second page starts at position 20 with 052, twenty issues before 072, so the
                // pages run backward in time.
                assertEquals(DAY + "052", text(row(page.findViewById(list), 20), R.id.tvWeekNum));
            }
        }
    }

    @Test
    public void theHistoryPagesAgainAfterItsEndAndAPullToRefresh() throws Exception {
        CqsscHistoryActivity page = start(CqsscHistoryActivity.class);
        waitUntil(() -> count(page, R.id.recycler) == 20);
        // The next page comes back empty.
        replyToAll("{\"State\":\"success\",\"Data\":[]}");
        scrollToEnd(page, R.id.recycler);
        // The empty page adds one item, 20 becomes 21, and the rows already loaded are kept.
        waitUntil(() -> count(page, R.id.recycler) == 21);
        standIn();
        refresh(page, R.id.lyRefresh);
        // Refreshing from StandInServer resets the list to its first page of 20.
        waitUntil(() -> count(page, R.id.recycler) == 20);
        scrollToEnd(page, R.id.recycler);
        // Paging works again after the refresh, so the end reached earlier does not stick.
        waitUntil(() -> count(page, R.id.recycler) >= 40);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // The intent names its target by class name. A missing class fails the test through
            // AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theRecordIconOpensTheBetRecordsWithTwoTabs() {
        CqsscActivity screen = cqssc();
        click(screen.getWindow().getDecorView(), R.id.ivRecord);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The record screen is told which lottery it shows by the code extra.
        assertEquals("cqssc", intent.getStringExtra("code"));
        BetRecordActivity records = start(BetRecordActivity.class, intent);
        List<Fragment> tabs = records.getSupportFragmentManager().getFragments();
        // At first only the first tab's fragment exists.
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0).isVisible());
        click(records.getWindow().getDecorView(), R.id.rbRight);
        tabs = records.getSupportFragmentManager().getFragments();
        // The second tab's fragment is added on first selection, and the first is hidden instead
        // of removed.
        assertEquals(2, tabs.size());
        assertFalse(tabs.get(0).isVisible());
        assertTrue(tabs.get(1).isVisible());
    }

    @Test
    public void anOpenIssueOpensItsQuotationWithTheBetPanel() {
        QuotationActivity quotation = openFirstIssue();
        assertEquals("第" + DAY + "073期", text(quotation, R.id.tvWeekNum));
        // The same 3:57 until the 12:04:00 seal, shown in the quotation's own format.
        assertEquals("00:03:57截止", text(quotation, R.id.tvTime));
        assertTrue(quotation.getSupportFragmentManager().findFragmentById(R.id.flBottom) instanceof BetDialogFragment);
    }

    @Test
    public void aSealedIssueOpensItsQuotationWithoutTheBetPanel() {
        // 12:04:30 is past the 12:04:00 seal of issue 073.
        clockAt(12, 4, 30);
        QuotationActivity quotation = openFirstIssue();
        assertEquals("第" + DAY + "073期", text(quotation, R.id.tvWeekNum));
        assertNull(quotation.getSupportFragmentManager().findFragmentById(R.id.flBottom));
        assertEquals("该期已封盘", text(quotation, R.id.tvTip));
    }

    @Test
    public void theSummaryShowsTenRowsAndARowOpensItsDetail() {
        QuotationActivity quotation = openFirstIssue();
        RecyclerView list = quotation.findViewById(R.id.recycler);
        assertEquals(10, list.getAdapter().getItemCount());
        // Rows 0 and 5 are plain section titles. The rows between them are play rows with their
        // own layout.
        assertEquals("开盘行情", ((TextView) row(list, 0)).getText().toString());
        assertEquals("投注行情", ((TextView) row(list, 5)).getText().toString());
        View big = row(list, 1);
        assertEquals("大", text(big, R.id.tvType));
        // the house's two opens of 大, at 2.00 and 1.90: the hundredths are padded
        assertTrue(text(big, R.id.tvInfo1).startsWith("2.00/"));
        assertTrue(text(big, R.id.tvInfo2).startsWith("1.90/"));
        // Neither side has bets yet on this play, so it shows 0/0.
        assertEquals("0/0", text(big, R.id.tvInfo3));
        big.performClick();
        QuotationDetailActivity detail = start(QuotationDetailActivity.class, shadowOf(quotation).getNextStartedActivity());
        // The detail title combines the section and the play type.
        assertEquals("开盘 - 大", detail.getTitle().toString());
        RecyclerView details = detail.findViewById(R.id.recycler);
        assertEquals(2, details.getAdapter().getItemCount());
        assertEquals("赔率2.00", text(row(details, 0), R.id.tvRate));
        assertTrue(text(row(details, 1), R.id.tvCaidou).endsWith("猜豆"));
    }

    @Test
    public void theOpenPanelAddsAmountsWithinTheBeansAndRefusesMore() {
        BetDialogFragment panel = openPanel(R.id.llOpen);
        View view = panel.getView();
        // The test account starts with 10,000 beans, shown with a thousands separator.
        assertEquals("10,000", text(view, R.id.tvTotalMoney));
        assertEquals("开盘：大小单双  赔率4.00", play(panel));
        add(panel, R.id.tvAdd100);
        assertEquals("100", text(view, R.id.tvMoney));
        // An open must cover the odds: 100 at 4.00 needs 400.
        assertEquals("需猜豆 400", text(view, R.id.tvTip));
        add(panel, R.id.tvAdd5000);
        // Adding 5000 would make 5100, needing 20,400 at 4.00, which is over 10,000. The amount
        // stays at 100.
        assertEquals("超出总金额", ShadowToast.getTextOfLatestToast());
        // The third open tab is 单双 at 1.50. Switching plays clears the amount.
        assertEquals("100", text(view, R.id.tvMoney));
        ((ViewGroup) view.findViewById(R.id.tabViewOpen)).getChildAt(2).performClick();
        waitUntil(() -> "开盘：单双  赔率1.50".equals(play(panel)));
        assertEquals("", text(view, R.id.tvMoney));
        add(panel, R.id.tvAddAll);
        // Add-all gives 6,600. At 1.50 that needs 9,900, within 10,000, while 6,700 would need
        // 10,050.
        assertEquals("6,600", text(view, R.id.tvMoney));
        assertEquals("需猜豆 9,900", text(view, R.id.tvTip));
    }

    @Test
    public void confirmingAnOpenTakesTheBeansAndReloadsTheSummary() {
        BetDialogFragment panel = openPanel(R.id.llOpen);
        RecyclerView summary = panel.getActivity().findViewById(R.id.recycler);
        // The second open tab is 大小 at 2.00.
        String before = text(row(summary, 1), R.id.tvInfoOfficial);
        ((ViewGroup) panel.getView().findViewById(R.id.tabViewOpen)).getChildAt(1).performClick();
        waitUntil(() -> "开盘：大小  赔率2.00".equals(play(panel)));
        add(panel, R.id.tvAdd100);
        confirm(panel, "恭喜您开盘成功");
        // 100 at 2.00 takes 200 beans, so 10,000 becomes 9,800 on screen and on the server.
        assertEquals("9,800", text(panel.getView(), R.id.tvTotalMoney));
        assertEquals(9800, StandInServer.beans("13800138000"));
        // tvInfoOfficial reads "2.00/" followed by the amount, so substring(5) is the amount
        // before the open. The reloaded summary must show it grown by 100.
        int money = Integer.parseInt(before.substring(5)) + 100;
        waitUntil(() -> text(row(summary, 1), R.id.tvInfoOfficial).equals("2.00/" + money));
    }

    @Test
    public void theBetPanelSwitchesPlaysAndPlacesABet() {
        BetDialogFragment panel = openPanel(R.id.llBet);
        assertEquals("投注：大", play(panel));
        // x 700 reaches the rightmost bet tab, 双.
        tapBetTab(panel, 700);
        waitUntil(() -> "投注：双".equals(play(panel)));
        add(panel, R.id.tvAdd1000);
        // A bet needs only its own amount: 1,000 for 1000.
        assertEquals("需猜豆 1,000", text(panel.getView(), R.id.tvTip));
        confirm(panel, "恭喜您投注成功");
        assertEquals(9000, StandInServer.beans("13800138000"));
        RecyclerView summary = panel.getActivity().findViewById(R.id.recycler);
        // The last summary row tracks the 双 bet, which now totals 1000.
        waitUntil(() -> text(row(summary, 9), R.id.tvInfoOfficial).endsWith("/1000"));
    }

    @Test
    public void theQuotationKeepsOnePanelAndItsCountdownOverARecreationAndAStop() {
        openFirstIssue();
        // The quotation's controller is the last one started.
        ActivityController<?> controller = started.get(started.size() - 1);
        idleFor(10000);
        controller.recreate();
        QuotationActivity quotation = (QuotationActivity) controller.get();
        // Ten seconds after 3:57 the clock reads 3:47. The recreated activity keeps counting
        // rather than restarting.
        assertEquals("00:03:47截止", text(quotation, R.id.tvTime));
        FragmentManager fragments = quotation.getSupportFragmentManager();
        fragments.executePendingTransactions();
        // The recreated quotation holds a single fragment, with no second panel added beside the
        // restored one.
        assertEquals(1, fragments.getFragments().size());
        controller.pause().stop().saveInstanceState(new Bundle());
        idleFor(60000);
        controller.restart().resume();
        idleFor(1000);
        // 61 s passed in all, 60 stopped and 1 resumed, and 3:47 − 61 s = 2:46. The countdown
        // follows elapsed time across the stop.
        assertEquals("00:02:46截止", text(quotation, R.id.tvTime));
        idleFor(170000);
        // With 166 s left, 170 s more passes the seal, so the tip appears and the panel is
        // removed.
        assertEquals("该期已封盘", text(quotation, R.id.tvTip));
        assertNull(find(fragments.getFragments(), BetDialogFragment.class));
    }

    @Test
    public void theBetPanelRegistersOnceWhenItsViewIsRebuilt() {
        TestSupport.loginAs("13800138000");
        QuotationActivity quotation = openFirstIssue();
        FragmentManager fragments = quotation.getSupportFragmentManager();
        BetDialogFragment panel = (BetDialogFragment) fragments.findFragmentById(R.id.flBottom);
        // Detaching and reattaching with commitNow tears down and rebuilds the panel's view at
        // once.
        fragments.beginTransaction().detach(panel).commitNow();
        fragments.beginTransaction().attach(panel).commitNow();
        click(panel.getView(), R.id.llOpen);
        waitUntil(() -> panel.getView().findViewById(R.id.llDialog).isShown());
        EventBus.getDefault().post(new Events.StatusEvent(1234));
        // The StatusEvent's 1234 reaches the rebuilt panel and shows as 1,234, so it is still
        // subscribed.
        assertEquals("1,234", text(panel.getView(), R.id.tvTotalMoney));
    }

    /** The play type that the confirm dialog names for 100 on the shown play; the dialog is then closed. */
    private static String confirmedPlay(BetDialogFragment panel) {
        add(panel, R.id.tvAdd100);
        click(panel.getView(), R.id.tvConfirm);
        // The confirm message's second line names the play type.
        ConfirmDialog dialog = find(panel.getChildFragmentManager().getFragments(), ConfirmDialog.class);
        String message = text(dialog.getDialog().getWindow().getDecorView(), android.R.id.message);
        // Dismissing and running the pending transactions removes this dialog, so the next find
        // does not return a stale one.
        dialog.dismiss();
        panel.getChildFragmentManager().executePendingTransactions();
        return message.split("\n")[1];
    }

    @Test
    public void theConfirmationNamesThePlayTypeOfTheTabAndPanelShown() {
        BetDialogFragment panel = openPanel(R.id.llOpen);
        ViewGroup openTabs = panel.getView().findViewById(R.id.tabViewOpen);
        // Going to the third tab and back to the first checks that the selection follows the last
        // tab tapped.
        openTabs.getChildAt(2).performClick();
        openTabs.getChildAt(0).performClick();
        waitUntil(() -> play(panel).startsWith("开盘：大小单双"));
        assertEquals("玩法：大小单双", confirmedPlay(panel));
        click(panel.getView(), R.id.llBet);
        // Tapping right then left ends on the leftmost bet play, 大.
        tapBetTab(panel, 700);
        tapBetTab(panel, 20);
        waitUntil(() -> "投注：大".equals(play(panel)));
        assertEquals("玩法：大", confirmedPlay(panel));
        click(panel.getView(), R.id.llOpen);
        waitUntil(() -> play(panel).startsWith("开盘：大小单双"));
        // Returning to the open panel still shows its own play, so each panel keeps its own
        // selection.
        assertEquals("玩法：大小单双", confirmedPlay(panel));
    }
}
