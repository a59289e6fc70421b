package com.brivilin.weicai.home;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.buy.GoodsDetailActivity;
import com.brivilin.weicai.buy.ManagerAddressActivity;
import com.brivilin.weicai.buy.ShoppingCartActivity;
import com.brivilin.weicai.buy.TryLuckyActivity;
import com.brivilin.weicai.common.ActionRouter;
import com.brivilin.weicai.common.WebViewActivity;
import com.brivilin.weicai.guess.basketball.BasketballActivity;
import com.brivilin.weicai.guess.football.FootballActivity;
import com.brivilin.weicai.guess.kuaisan.CqsscActivity;
import com.brivilin.weicai.guess.kuaisan.GdklsfActivity;
import com.brivilin.weicai.guess.kuaisan.GxksActivity;
import com.brivilin.weicai.model.ActionBean;
import com.brivilin.weicai.model.ParametersBean;
import com.brivilin.weicai.my.BuyCardActivity;
import com.brivilin.weicai.my.MyCaidouActivity;
import com.brivilin.weicai.my.MyCouponActivity;
import com.brivilin.weicai.my.PersonInfoActivity;
import com.brivilin.weicai.my.TaskActivity;
import com.brivilin.weicai.my.setting.AccountSafeActivity;
import com.brivilin.weicai.turntable.TurntableActivity3;
import com.brivilin.weicai.util.CacheUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    private static ActionBean action(String type, String value, String code) {
        ActionBean action = new ActionBean();
        action.ActionType = type;
        action.ActionValue = value;
        action.Parameters = new ArrayList<>(Arrays.asList(new ParametersBean("code", code), new ParametersBean("from", "home")));
        return action;
    }

    private static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void everyActivityRouteOpensItsScreenWithItsParameters() {
        Object[][] routes = {
                {"lottery", "gxks", GxksActivity.class}, {"lottery", "cqssc", CqsscActivity.class},
                {"lottery", "gdklsf", GdklsfActivity.class}, {"football", "", FootballActivity.class},
                {"basketball", "", BasketballActivity.class}, {"turntable", "1", TurntableActivity3.class},
                {"tryyourluckey", "", TryLuckyActivity.class}, {"mallgoods", "12", GoodsDetailActivity.class},
                {"goodscart", "", ShoppingCartActivity.class}, {"buycoupon", "", BuyCardActivity.class},
                {"mission", "", TaskActivity.class}, {"mybonus", "", MyCaidouActivity.class},
                {"mygold", "", MyCouponActivity.class}, {"userinfo", "", PersonInfoActivity.class},
                {"safety", "", AccountSafeActivity.class}, {"useraddress", "", ManagerAddressActivity.class}};
        for (Object[] route : routes) {
            ActionRouter.route(action("activity", (String) route[0], (String) route[1]));
            Intent intent = nextStarted();
            assertEquals(((Class<?>) route[2]).getName(), intent.getComponent().getClassName());
            assertEquals(route[1], intent.getStringExtra("code"));
            assertEquals("home", intent.getStringExtra("from"));
        }
        ActionRouter.route(action("activity", "mallgoods", "12"));
        assertEquals("12", nextStarted().getStringExtra("id"));
    }

    @Test
    public void indexAndMallSwitchTheTabOfTheRunningMainScreen() {
        CacheUtil.put("IS_FIRST_LAUNCH", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DialogFragment splash = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("splash");
        splash.getView().findViewById(R.id.tvTime).performClick();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        ActionRouter.route(action("activity", "mall", ""));
        controller.newIntent(nextStarted());
        assertEquals(1, pager.getCurrentItem());
        ActionRouter.route(action("activity", "index", ""));
        controller.newIntent(nextStarted());
        assertEquals(0, pager.getCurrentItem());
        controller.pause().stop().destroy();
    }

    @Test
    public void urlOpensTheWebPageUnderItsTitle() {
        ActionRouter.route(action("url", "http://127.0.0.1:1/page", ""));
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("title", "活动")).setup().get();
        assertEquals("http://127.0.0.1:1/page", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("活动", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void openedPushNotificationRoutesItsAction() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"Action\":\"activity\",\"ActionValue\":\"turntable\",\"Url\":\"http://x/y\"}"));
        TestSupport.idleFor(10);
        Intent intent = nextStarted();
        assertEquals(TurntableActivity3.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://x/y", intent.getStringExtra("url"));
    }
}
