/*
 * Drives MainActivity under Robolectric through its launch dialogs, tabs, home panels, check-in,
 * routing and push handling, asserting on what the screens show and which activities they start.
 * setUp resets TestSupport and seeds the shared cache as an install past its first launch with no
 * check-in. start builds each MainActivity and records its controller so tearDown can destroy the
 * ones still alive. Helpers find dialogs by tag, fragments by type and home panels by the code
 * kept as their view tag, while nextStarted and nextScreen pop the application's queue of started
 * intents. Asynchronous work is awaited with TestSupport.idleFor, waitUntil and settle.
 */
package com.brivilin.weicai.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.common.ActionRouter;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.common.WebViewActivity;
import com.brivilin.weicai.login.LoginActivity;
import com.brivilin.weicai.model.ActionBean;
import com.brivilin.weicai.model.ParametersBean;
import com.brivilin.weicai.my.MyFragment;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.widget.XEditText;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its home tab, start-up dialogs, check-in, routing and push, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Every controller built by start, in launch order; tearDown walks them all, and some tests
     * reach the first screen through index 0.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    /**
     * The activity of the latest start; the dialog, fragment and panel helpers all read from it,
     * so after a second start they see only the new screen.
     */
    private MainActivity a;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // the cache outlives a test: start from an install that has run once, with no day's check-in
        CacheUtil.put("IS_FIRST_LAUNCH", false);
        CacheUtil.put("CHECKIN_DATE", "");
        CacheUtil.put("VIEW_SEQUENCE", "");
    }

    @After
    public void tearDown() {
        // Runs before the screens are destroyed, so whatever settle lets run still finds them
        // alive.
        TestSupport.settle();
        // screens left open would still hear the next test's events
        for (ActivityController<MainActivity> c : started) {
            // Controllers a test already destroyed are skipped, so each screen is destroyed at
            // most once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Launches the app as Android does; the splash of a later launch is skipped when asked. */
    private ActivityController<MainActivity> start(boolean skipSplash) {
        // setup() takes the activity through create, start and resume to a visible window before
        // the splash is looked for.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        a = c.get();
        // tvTime is the splash's skip control; with no splash present, as on a first launch where
        // the guide shows instead, nothing is tapped.
        if (skipSplash && dialog("splash") != null) dialog("splash").getView().findViewById(R.id.tvTime).performClick();
        // A short idle lets the dismissal and other posted work run before the test looks.
        TestSupport.idleFor(10);
        return c;
    }

    private DialogFragment dialog(String tag) {
        // Null when no fragment holds the tag, which the tests treat as "dialog gone".
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Only fragments added directly to the activity's manager are searched, and the first one
        // of the type in that list is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private ViewGroup panels() {
        // Throws NullPointerException if no HomeFragment is added or its view is not yet made.
        return fragment(HomeFragment.class).getView().findViewById(R.id.container);
    }

    private View panel(String code) {
        for (int i = 0; i < panels().getChildCount(); i++) {
            // A panel's code is stored as its tag under key R.id.container; null until the layout
            // reply has added a panel with that code.
            if (code.equals(panels().getChildAt(i).getTag(R.id.container))) return panels().getChildAt(i);
        }
        return null;
    }

    private GridView grid(String code) {
        ViewGroup panel = (ViewGroup) panel(code);
        // The grid is taken to be the panel's last child; a panel that is found but whose last
        // child is not a GridView throws ClassCastException.
        return panel == null ? null : (GridView) panel.getChildAt(panel.getChildCount() - 1);
    }

    private void startWithPanels() {
        start(true);
        // Panels arrive from requests made after start, so the test waits for the hotgame grid's
        // adapter and a visible notice panel.
        TestSupport.waitUntil(() -> grid("hotgame") != null && grid("hotgame").getAdapter() != null
                && panel("notice").getVisibility() == View.VISIBLE);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        // Each call pops one intent from the application's queue, so two calls in a row return
        // different intents, and null once it is empty.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String nextScreen() {
        // The greedy pattern drops everything up to the last dot, so "x.y.GxksActivity" becomes
        // "GxksActivity"; this throws when nothing was started.
        return nextStarted().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private static ActionBean action(String type, String value, String code) {
        ActionBean action = new ActionBean();
        action.ActionType = type;
        action.ActionValue = value;
        // Every action carries code plus from=home, and the routing tests read both back as intent
        // extras.
        action.Parameters = Arrays.asList(new ParametersBean("code", code), new ParametersBean("from", "home"));
        return action;
    }

    @Test
    public void firstLaunchGuideClosesOnLastImageOrBlankPage() {
        // A first launch shows the welcome guide, not the splash.
        CacheUtil.put("IS_FIRST_LAUNCH", true);
        start(false);
        assertNull(dialog("splash"));
        ((ViewPager) dialog("welcome").getView().findViewById(R.id.viewPager)).setCurrentItem(3, false);
        TestSupport.idleFor(10);
        assertNull(dialog("welcome"));
        // The default passed here is true, so the check passes only if the guide stored false.
        assertFalse(CacheUtil.get("IS_FIRST_LAUNCH", true));

        // The flag is set again so the guide shows once more, this time to be closed by a tap.
        CacheUtil.put("IS_FIRST_LAUNCH", true);
        start(false);
        ViewPager pager = dialog("welcome").getView().findViewById(R.id.viewPager);
        // Page 2 does not close the guide by itself, so it stays open until a clickable page is
        // tapped.
        pager.setCurrentItem(2, false);
        TestSupport.idleFor(10);
        // Every child with a click listener is tapped, because a pager's child order need not
        // follow item positions.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        TestSupport.idleFor(10);
        assertNull(dialog("welcome"));
    }

    @Test
    public void laterLaunchShowsSplashCountdownAndSkip() {
        start(false);
        assertNull(dialog("welcome"));
        View splash = dialog("splash").getView();
        // Each 1000 ms idle takes one second off the label, so the five seconds of the countdown
        // end with the splash closed.
        assertEquals("5秒跳过", text(splash, R.id.tvTime));
        TestSupport.idleFor(1000);
        assertEquals("4秒跳过", text(splash, R.id.tvTime));
        TestSupport.idleFor(4000);
        assertNull(dialog("splash"));

        // With skipSplash, start taps the skip at once, leaving no splash.
        start(true);
        assertNull(dialog("splash"));
    }

    @Test
    public void tabsSwitchByTapAndSwipe() {
        start(true);
        ViewPager pager = a.findViewById(R.id.viewPager);
        // A tap selects item 1, and a pager move to item 2 shifts the selection to rlMy, so tab
        // state follows the pager both ways.
        a.findViewById(R.id.rlFind).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.rlFind).isSelected());
        pager.setCurrentItem(2);
        assertTrue(a.findViewById(R.id.rlMy).isSelected());
        assertFalse(a.findViewById(R.id.rlFind).isSelected());
    }

    @Test
    public void swipedTabIsTheOneTheSplashLeavesTheStatusBarTo() {
        // The My tab is made current while the splash is still up.
        start(false);
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        dialog("splash").getView().findViewById(R.id.tvTime).performClick();
        TestSupport.idleFor(10);
        // After the skip the light-status-bar flag is clear, so the status bar is styled for the
        // tab current at the splash's close, not the one at launch.
        assertEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** A fragment of the main screen that asks for a result. */
    public static class Asking extends Fragment {
        /**
         * -1 until a result arrives; the test expects the request code 7 it sent.
         */
        int code = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            code = requestCode;
        }
    }

    @Test
    public void resultComesBackToTheFragmentThatAskedWithItsCode() {
        start(true);
        Asking asking = new Asking();
        a.getSupportFragmentManager().beginTransaction().add(asking, "asking").commitNow();
        Intent intent = new Intent(a, LoginActivity.class);
        asking.startActivityForResult(intent, 7);
        // The result is delivered to the activity, which must pass it to the asking fragment with
        // that fragment's own code, 7.
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(7, asking.code);
    }

    @Test
    public void homeViewMadeAgainForTheSameFragment() {
        start(true);
        HomeFragment home = fragment(HomeFragment.class);
        // Detaching destroys the fragment's view and attaching makes it again; the fragment must
        // still be an EventBus subscriber afterwards.
        a.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(home));
    }

    @Test
    public void homeBuildsPanelsFromTheLayout() {
        // Logged in before launch, so the mygame panel loads this account's games.
        TestSupport.loginAs("13800138000");
        startWithPanels();
        assertTrue(panel("indexbanner") instanceof ConvenientBanner);
        // The panel's first child is its header row, whose second child holds the title text.
        assertEquals("热门竞猜", ((TextView) ((ViewGroup) ((ViewGroup) panel("hotgame")).getChildAt(0)).getChildAt(1)).getText());
        assertEquals(3, grid("hotgame").getAdapter().getCount());
        assertEquals(4, grid("activity").getAdapter().getCount());
        ViewAnimator notice = (ViewAnimator) panel("notice");
        assertEquals("广西快三新一期开盘啦，快来竞猜！", text(notice.getCurrentView(), R.id.tvTitle));
        TestSupport.idleFor(5000); // a "slow" notice stays five seconds, then the next rolls in
        assertEquals("每日签到领猜豆，连续签到奖励更多", text(notice.getCurrentView(), R.id.tvTitle));
        View myGames = panel("mygame");
        GridView games = myGames.findViewById(R.id.gvCustom);
        // The user's games come through a request of their own, so their adapter is awaited
        // separately.
        TestSupport.waitUntil(() -> games.getAdapter() != null);
        assertEquals(View.VISIBLE, myGames.getVisibility());
        assertEquals(2, games.getAdapter().getCount());
        assertEquals(View.GONE, myGames.findViewById(R.id.llTip).getVisibility());

        // an account without games gets the tip
        UserSession.setToken(StandInServer.loginToken("13900139000"));
        // onLogin is called directly after the token changes, reloading the mygame panel; this
        // account has no games, so llTip shows.
        fragment(HomeFragment.class).onLogin(null);
        TestSupport.waitUntil(() -> myGames.findViewById(R.id.llTip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pullRefreshRebuildsThePanels() throws Exception {
        startWithPanels();
        View before = panel("hotgame");
        SwipeRefreshLayout refresh = fragment(HomeFragment.class).getView().findViewById(R.id.refreshLayout);
        // The refresh listener is private and SwipeRefreshLayout only calls it on a drag, so it is
        // read from mListener by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so the wait for it to turn false shows that the reload has
        // ended.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        // A different view object shows the panels were built anew rather than reused.
        assertNotSame(before, panel("hotgame"));
    }

    @Test
    public void tappedIconNoticeAndBannerRoute() {
        startWithPanels();
        while (nextStarted() != null) ;
        // Position 0 of the hotgame grid is gxks, and its route passes "gxks" as the code extra.
        grid("hotgame").performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertTrue(intent.getComponent().getClassName().endsWith("GxksActivity"));
        assertEquals("gxks", intent.getStringExtra("code"));
        ((ViewGroup) panel("notice")).getChildAt(0).performClick();
        assertEquals("GxksActivity", nextScreen());
        ViewPager banner = (ViewPager) ((ViewGroup) panel("indexbanner")).getChildAt(0);
        // the banner's pages arrive with their own request
        TestSupport.waitUntil(() -> banner.getChildCount() > 0 && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0
                && ((ViewGroup) banner.getChildAt(0)).getChildAt(0).hasOnClickListeners());
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // Either screen is accepted, since the first banner page's action can lead to either one.
        assertTrue(nextScreen().matches("GxksActivity|TurntableActivity3"));
    }

    @Test
    public void editAsksLoggedOutUserToLogIn() {
        startWithPanels();
        // Logged out, the edit control shows a confirm dialog whose confirm opens LoginActivity;
        // once logged in, the same tap goes straight to EditGuessActivity.
        View edit = panel("mygame").findViewById(R.id.tvEdit);
        edit.performClick();
        // getLatestDialog returns the last dialog shown, and its content view holds
        // tvDialogMessage.
        assertEquals("未登录，是否去登录", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tvDialogMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals("LoginActivity", nextScreen());

        TestSupport.loginAs("13800138000");
        edit.performClick();
        assertEquals("EditGuessActivity", nextScreen());
    }

    @Test
    public void loginOffersCheckinOnceAndTheClaimRaisesBeans() {
        start(true);
        // The login screen is built alongside the running main screen, so the events it posts on
        // success reach that screen.
        View login = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(android.R.id.content);
        ((XEditText) login.findViewById(R.id.etUserId)).getEditText().setText("13800138000");
        ((XEditText) login.findViewById(R.id.etPassword)).getEditText().setText("123456");
        login.findViewById(R.id.tvLogin).performClick();
        TestSupport.waitUntil(() -> fragment(CheckinDialog.class) != null);
        View dialog = fragment(CheckinDialog.class).getView();
        // A fresh account: a streak of 0, 10 beans on offer today and 7 day cells.
        assertEquals("已连续签到0天", text(dialog, R.id.tvDay));
        assertEquals("今天可领取10猜豆", text(dialog, R.id.tvGift));
        assertEquals(7, ((RecyclerView) dialog.findViewById(R.id.gv)).getAdapter().getItemCount());

        // the success overlay spins and goes by itself, so its text is read as it opens
        List<String> gains = new ArrayList<>();
        // false limits the callback to fragments of the activity's own manager, where the success
        // overlay is added.
        a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof CheckinSuccessDialog) gains.add(text(v, R.id.tvGain));
            }
        }, false);
        dialog.findViewById(R.id.btnCheckin).performClick();
        View my = fragment(MyFragment.class).getView();
        // The wait ends once the My tab shows 10010 formatted the way the app formats money.
        TestSupport.waitUntil(() -> MoneyFormatter.format(10010L).equals(text(my, R.id.tvCaidou)));
        // Exactly one overlay, carrying the 10 claimed.
        assertEquals(Collections.singletonList("恭喜获得10猜豆"), gains);
        assertNull(fragment(CheckinDialog.class));

        // not offered again that day, not even on the next start
        start(true);
        TestSupport.idleFor(1000);
        assertNull(fragment(CheckinDialog.class));
    }

    @Test
    public void screenLeftWhileTheCheckinLoadsShowsNoDialog() {
        ActivityController<MainActivity> c = start(true);
        // Logged in after launch, so the check-in is only fetched when the SyncEvent below is
        // posted.
        TestSupport.loginAs("13800138000");
        EventBus.getDefault().post(new Events.SyncEvent());
        // State is saved before stop, so any dialog shown after the replies would come after the
        // screen has saved its state; none may appear.
        c.pause().saveInstanceState(new Bundle()).stop(); // before the replies come
        TestSupport.settle();
        TestSupport.settle();
        assertNull(fragment(CheckinDialog.class));
        c.destroy();
    }

    @Test
    public void screenLeftWhileTheClaimIsOnItsWayStillRecordsIt() {
        TestSupport.loginAs("13800138000");
        ActivityController<MainActivity> c = start(true);
        TestSupport.waitUntil(() -> fragment(CheckinDialog.class) != null);
        fragment(CheckinDialog.class).getView().findViewById(R.id.btnCheckin).performClick();
        c.pause().saveInstanceState(new Bundle()).stop();
        // The claim's date must reach the cache even though the screen was stopped before its
        // reply.
        TestSupport.waitUntil(() -> !CacheUtil.get("CHECKIN_DATE", "").isEmpty());
        c.destroy();
    }

    @Test
    public void gainOverlayOfALeftOrGoneScreenCloses() {
        ActivityController<MainActivity> c = start(true);
        // newInstance(10) shows the overlay for a gain of 10 under the tag "gain".
        CheckinSuccessDialog.newInstance(10).show(a.getSupportFragmentManager(), "gain");
        a.getSupportFragmentManager().executePendingTransactions(); // idling would spin it to its end
        c.pause().saveInstanceState(new Bundle()).stop();
        TestSupport.idleFor(2000);
        // Within 2000 ms of the screen being stopped with its state saved, the overlay must be
        // gone.
        assertNull(dialog("gain"));
        c.destroy();

        c = start(true);
        CheckinSuccessDialog.newInstance(10).show(a.getSupportFragmentManager(), "gain");
        a.getSupportFragmentManager().executePendingTransactions(); // idling would spin it to its end
        // Here the screen is destroyed while the overlay is open; there is no assertion, so the
        // check is that the idle after it runs without throwing.
        c.pause().stop().destroy();
        TestSupport.idleFor(2000);
    }

    @Test
    public void logoutHidesLoggedInPanels() {
        // a token the server no longer knows: its "unlogin" reply logs the user out
        UserSession.setToken("stale-token");
        startWithPanels();
        View my = fragment(MyFragment.class).getView();
        // Three results of the logout are awaited together: the session ends, mygame hides and the
        // My tab shows its login control.
        TestSupport.waitUntil(() -> !UserSession.isLoggedIn() && panel("mygame").getVisibility() == View.GONE
                && my.findViewById(R.id.tvLogin).getVisibility() == View.VISIBLE);
        assertEquals("登录/注册", text(my, R.id.tvLogin));
    }

    @Test
    public void draggedPanelOrderIsKeptAfterRestart() {
        startWithPanels();
        ViewGroup container = panels();
        // The drag starts at half the height of the first panel, the banner; a press held for 1000
        // ms begins it.
        float y = container.getChildAt(0).getHeight() / 2f;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        TestSupport.idleFor(1000);
        for (int i = 1; i <= 6; i++) { // the banner down past the notice bar only
            // Six moves of 20 px take y from h/2 to h/2 + 120, enough to pass the notice bar but
            // no further.
            container.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, y += 20, 0));
            TestSupport.idleFor(16); // a frame, laid out, between two moves
        }
        container.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("notice", container.getChildAt(0).getTag(R.id.container));
        // The first screen is destroyed before the new launch, so the second one reads the order
        // from the cache.
        started.get(0).pause().stop().destroy();

        start(true);
        TestSupport.waitUntil(() -> panel("notice") != null);
        assertEquals("notice", panels().getChildAt(0).getTag(R.id.container));
        // After the restart the notice bar is first and the banner sits at index 2.
        assertEquals("indexbanner", panels().getChildAt(2).getTag(R.id.container));
    }

    @Test
    public void deniedStoragePermissionShowsItsNotice() {
        start(true);
        // Launch asks for storage permission; denying it with request code 1 shows
        // store_permission_confirmation as a toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.store_permission_confirmation), ShadowToast.getTextOfLatestToast());
        // the resume after the prompt, and later ones, ask no more
        Object asked = shadowOf(a).getLastRequestedPermission();
        started.get(0).pause().resume();
        // assertSame on the last request object proves the pause and resume made no new permission
        // request.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }

    /** The platform geocoder has no data here: this one knows one address. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            address.setAddressLine(0, "深南大道1号");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void locatedCityAndAddressAreCached() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted on the application, so the main screen reads the
        // location without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled first; the simulated fix then serves as the provider's
        // latest location.
        shadowOf(manager).simulateLocation(location);
        start(true);
        TestSupport.waitUntil(() -> "深圳市,深南大道1号".equals(CacheUtil.get("LOCATION", "")));
    }

    @Test
    public void everyActivityRouteOpensItsScreenWithItsParameters() {
        // Each row is the ActionValue, the code parameter and the simple name of the screen that
        // must open.
        String[][] routes = {{"lottery", "gxks", "GxksActivity"}, {"lottery", "cqssc", "CqsscActivity"},
                {"lottery", "gdklsf", "GdklsfActivity"}, {"football", "", "FootballActivity"},
                {"basketball", "", "BasketballActivity"}, {"turntable", "1", "TurntableActivity3"},
                {"tryyourluckey", "", "TryLuckyActivity"}, {"mallgoods", "12", "GoodsDetailActivity"},
                {"goodscart", "", "ShoppingCartActivity"}, {"buycoupon", "", "BuyCardActivity"},
                {"mission", "", "TaskActivity"}, {"mybonus", "", "MyCaidouActivity"}, {"mygold", "", "MyCouponActivity"},
                {"userinfo", "", "PersonInfoActivity"}, {"safety", "", "AccountSafeActivity"},
                {"useraddress", "", "ManagerAddressActivity"}};
        for (String[] route : routes) {
            ActionRouter.route(action("activity", route[0], route[1]));
            Intent intent = nextStarted();
            // The leading dot keeps a name from matching a longer class name that ends the same
            // way.
            assertTrue(intent.getComponent().getClassName().endsWith("." + route[2]));
            assertEquals(route[1], intent.getStringExtra("code"));
            assertEquals("home", intent.getStringExtra("from"));
        }
        ActionRouter.route(action("activity", "mallgoods", "12"));
        // mallgoods also hands its code on as the "id" extra.
        assertEquals("12", nextStarted().getStringExtra("id"));
    }

    @Test
    public void indexAndMallSwitchTheTabOfTheRunningMainScreen() {
        ActivityController<MainActivity> main = start(true);
        ActionRouter.route(action("activity", "mall", ""));
        // The routed intent targets MainActivity; delivering it to the running controller through
        // newIntent switches its pager, mall to item 1 and index to item 0.
        main.newIntent(nextStarted());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        ActionRouter.route(action("activity", "index", ""));
        main.newIntent(nextStarted());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void urlOpensTheWebPageUnderItsTitle() {
        ActionRouter.route(action("url", "http://127.0.0.1:1/page", ""));
        // The title extra is added here, because the routed intent does not carry one.
        Intent intent = nextStarted().putExtra("title", "活动");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:1/page", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("活动", text(page.findViewById(android.R.id.content), R.id.tvTitle));
    }

    @Test
    public void openedPushNotificationRoutesItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package; its extra JSON gives Action, ActionValue
        // and Url.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"Action\":\"activity\",\"ActionValue\":\"turntable\",\"Url\":\"http://x/y\"}"));
        TestSupport.idleFor(10);
        Intent intent = nextStarted();
        assertTrue(intent.getComponent().getClassName().endsWith(".TurntableActivity3"));
        // The Url field reaches the opened screen as the "url" extra.
        assertEquals("http://x/y", intent.getStringExtra("url"));
    }
}
