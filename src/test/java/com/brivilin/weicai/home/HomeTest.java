package com.brivilin.weicai.home;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.guess.EditGuessActivity;
import com.brivilin.weicai.guess.kuaisan.GxksActivity;
import com.brivilin.weicai.login.LoginActivity;
import com.brivilin.weicai.my.MyFragment;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.widget.XEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private ActivityController<MainActivity> controller;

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
        // screens left open would still hear the next test's events
        for (ActivityController<MainActivity> c : started) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    /** Launches the app as Android does; later launches get the splash, which is skipped here. */
    private MainActivity start(boolean skipSplash) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity a = controller.get();
        DialogFragment splash = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("splash");
        if (skipSplash && splash != null) splash.getView().findViewById(R.id.tvTime).performClick();
        TestSupport.idleFor(10);
        return a;
    }

    private static <T extends Fragment> T fragment(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static ViewGroup panels(MainActivity a) {
        return fragment(a, HomeFragment.class).getView().findViewById(R.id.container);
    }

    private static View panel(MainActivity a, String code) {
        ViewGroup container = panels(a);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (code.equals(container.getChildAt(i).getTag(R.id.container))) return container.getChildAt(i);
        }
        return null;
    }

    private static GridView grid(MainActivity a, String code) {
        View panel = panel(a, code);
        return panel == null ? null : (GridView) ((ViewGroup) panel).getChildAt(((ViewGroup) panel).getChildCount() - 1);
    }

    private static void waitForPanels(MainActivity a) {
        TestSupport.waitUntil(() -> grid(a, "hotgame") != null && grid(a, "hotgame").getAdapter() != null
                && panel(a, "notice").getVisibility() == View.VISIBLE);
    }

    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchGuideClosesOnLastImageOrBlankPage() {
        CacheUtil.put("IS_FIRST_LAUNCH", true);
        MainActivity a = start(false);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("splash"));
        DialogFragment guide = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("welcome");
        ((ViewPager) guide.getView().findViewById(R.id.viewPager)).setCurrentItem(3, false);
        TestSupport.idleFor(10);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("welcome"));
        assertFalse(CacheUtil.get("IS_FIRST_LAUNCH", true));

        CacheUtil.put("IS_FIRST_LAUNCH", true);
        a = start(false);
        guide = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("welcome");
        ViewPager pager = guide.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        TestSupport.idleFor(10);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        TestSupport.idleFor(10);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("welcome"));
    }

    @Test
    public void laterLaunchShowsSplashCountdownAndSkip() {
        MainActivity a = start(false);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("welcome"));
        DialogFragment splash = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("splash");
        TextView time = splash.getView().findViewById(R.id.tvTime);
        assertEquals("5秒跳过", time.getText().toString());
        TestSupport.idleFor(1000);
        assertEquals("4秒跳过", time.getText().toString());
        TestSupport.idleFor(4000);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("splash"));

        a = start(true);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("splash"));
    }

    @Test
    public void tabsSwitchByTapAndSwipe() {
        MainActivity a = start(true);
        ViewPager pager = a.findViewById(R.id.viewPager);
        a.findViewById(R.id.rlFind).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.rlFind).isSelected());
        pager.setCurrentItem(2);
        assertTrue(a.findViewById(R.id.rlMy).isSelected());
        assertFalse(a.findViewById(R.id.rlFind).isSelected());
    }

    @Test
    public void homeBuildsPanelsFromTheLayout() {
        TestSupport.loginAs("13800138000");
        MainActivity a = start(true);
        waitForPanels(a);
        assertTrue(panels(a).getChildAt(0) instanceof ConvenientBanner);
        LinearLayout hot = (LinearLayout) panel(a, "hotgame");
        assertEquals("热门竞猜", ((TextView) ((ViewGroup) hot.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(3, grid(a, "hotgame").getAdapter().getCount());
        assertEquals(4, grid(a, "activity").getAdapter().getCount());
        ViewAnimator notice = (ViewAnimator) panel(a, "notice");
        assertEquals("广西快三新一期开盘啦，快来竞猜！", ((TextView) notice.getCurrentView().findViewById(R.id.tvTitle)).getText());
        TestSupport.idleFor(5000); // a "slow" notice stays five seconds, then the next rolls in
        assertEquals("每日签到领猜豆，连续签到奖励更多", ((TextView) notice.getCurrentView().findViewById(R.id.tvTitle)).getText());
        View myGames = panel(a, "mygame");
        TestSupport.waitUntil(() -> ((GridView) myGames.findViewById(R.id.gvCustom)).getAdapter() != null);
        assertEquals(View.VISIBLE, myGames.getVisibility());
        assertEquals(2, ((GridView) myGames.findViewById(R.id.gvCustom)).getAdapter().getCount());
        assertEquals(View.GONE, myGames.findViewById(R.id.llTip).getVisibility());

        // an account without games gets the tip
        UserSession.setToken(StandInServer.loginToken("13900139000"));
        fragment(a, HomeFragment.class).onLogin(null);
        TestSupport.waitUntil(() -> myGames.findViewById(R.id.llTip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pullRefreshRebuildsThePanels() throws Exception {
        MainActivity a = start(true);
        waitForPanels(a);
        View before = panel(a, "hotgame");
        SwipeRefreshLayout refresh = fragment(a, HomeFragment.class).getView().findViewById(R.id.refreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
        assertNotNull(panel(a, "hotgame"));
        assertTrue(before != panel(a, "hotgame"));
    }

    @Test
    public void tappedIconNoticeAndBannerRoute() {
        MainActivity a = start(true);
        waitForPanels(a);
        while (nextStarted() != null) ;
        grid(a, "hotgame").performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(GxksActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gxks", intent.getStringExtra("code"));

        ViewGroup notice = (ViewGroup) panel(a, "notice");
        notice.getChildAt(0).performClick();
        assertEquals(GxksActivity.class.getName(), nextStarted().getComponent().getClassName());

        ConvenientBanner banner = (ConvenientBanner) panel(a, "indexbanner");
        TestSupport.waitUntil(() -> findImage(banner) != null);
        findImage(banner).performClick();
        assertNotNull(nextStarted());
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editAsksLoggedOutUserToLogIn() {
        MainActivity a = start(true);
        waitForPanels(a);
        View edit = panel(a, "mygame").findViewById(R.id.tvEdit);
        edit.performClick();
        assertEquals("未登录，是否去登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestSupport.loginAs("13800138000");
        edit.performClick();
        assertEquals(EditGuessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOffersCheckinOnceAndTheClaimRaisesBeans() {
        MainActivity a = start(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((XEditText) login.findViewById(R.id.etUserId)).getEditText().setText("13800138000");
        ((XEditText) login.findViewById(R.id.etPassword)).getEditText().setText("123456");
        login.findViewById(R.id.tvLogin).performClick();
        TestSupport.waitUntil(() -> fragment(a, CheckinDialog.class) != null);
        View dialog = fragment(a, CheckinDialog.class).getView();
        assertEquals("已连续签到0天", ((TextView) dialog.findViewById(R.id.tvDay)).getText().toString());
        assertEquals("今天可领取10猜豆", ((TextView) dialog.findViewById(R.id.tvGift)).getText().toString());
        assertEquals(7, ((android.support.v7.widget.RecyclerView) dialog.findViewById(R.id.gv)).getAdapter().getItemCount());

        // the success overlay spins and goes by itself, so its text is read as it opens
        List<String> gains = new ArrayList<>();
        a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof CheckinSuccessDialog) gains.add(((TextView) v.findViewById(R.id.tvGain)).getText().toString());
            }
        }, false);
        dialog.findViewById(R.id.btnCheckin).performClick();
        TextView beans = fragment(a, MyFragment.class).getView().findViewById(R.id.tvCaidou);
        TestSupport.waitUntil(() -> MoneyFormatter.format(10010L).equals(beans.getText().toString()));
        assertEquals(Collections.singletonList("恭喜获得10猜豆"), gains);
        assertNull(fragment(a, CheckinDialog.class));

        // not offered again that day, not even on the next start
        start(true);
        TestSupport.idleFor(1000);
        assertNull(fragment(controller.get(), CheckinDialog.class));
    }

    @Test
    public void logoutHidesLoggedInPanels() {
        TestSupport.loginAs("13800138000");
        MainActivity a = start(true);
        waitForPanels(a);
        assertEquals(View.VISIBLE, panel(a, "mygame").getVisibility());
        UserSession.logout();
        assertEquals(View.GONE, panel(a, "mygame").getVisibility());
    }

    @Test
    public void draggedPanelOrderIsKeptAfterRestart() {
        MainActivity a = start(true);
        waitForPanels(a);
        ViewGroup container = panels(a);
        View banner = container.getChildAt(0);
        float y = banner.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        TestSupport.idleFor(1000);
        for (int i = 1; i <= 6; i++) { // down past the notice bar only
            y += 20;
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y, 0));
            TestSupport.idleFor(16); // a frame, laid out, between two moves
        }
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("notice", container.getChildAt(0).getTag(R.id.container));
        controller.pause().stop().destroy();

        MainActivity again = start(true);
        TestSupport.waitUntil(() -> panel(again, "notice") != null);
        assertEquals("notice", panels(again).getChildAt(0).getTag(R.id.container));
        assertEquals("indexbanner", panels(again).getChildAt(2).getTag(R.id.container));
    }

    @Test
    public void deniedStoragePermissionShowsItsNotice() {
        MainActivity a = start(true);
        assertTrue(shadowOf(a).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.store_permission_confirmation), ShadowToast.getTextOfLatestToast());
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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.1);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        start(true);
        TestSupport.waitUntil(() -> "深圳市,深南大道1号".equals(CacheUtil.get("LOCATION", "")));
    }
}
