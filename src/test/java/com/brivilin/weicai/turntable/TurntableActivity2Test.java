package com.brivilin.weicai.turntable;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.util.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TurntableActivity2Test {

    @Before
    public void setUp() {
        Turntables.setUp();
    }

    @After
    public void tearDown() {
        Turntables.tearDown();
    }

    @Test
    public void showsAPagePerTurntableWithTheBalancesAndSpinsOnIt() {
        TestSupport.loginAs("13800138000");
        CacheUtil.put("json", "PERSONAL_DATA", "{\"State\":\"success\",\"Data\":{\"BounsMoney\":10000,\"GoldMoney\":20}}");
        TurntableActivity2 activity = Turntables.open(TurntableActivity2.class, new Intent());
        assertEquals("10,000", ((TextView) activity.findViewById(R.id.tvCaidou)).getText().toString());
        assertEquals("20", ((TextView) activity.findViewById(R.id.tvCoupon)).getText().toString());
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.llTab);
        TestSupport.waitUntil(() -> tabs.getChildCount() == 2);
        assertEquals("100", ((TextView) tabs.getChildAt(1)).getText().toString());

        // The first page is the free circle turntable: its images come down and are unpacked.
        View wheel = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.turntable);
        TestSupport.waitUntil(() -> Turntables.hasImages(wheel));
        assertTrue(new File(ResDirs.getResDir(), "1_wheel/wheel_body.png").isFile());
        wheel.performClick();
        TestSupport.waitUntil(() -> "恭喜中奖".equals(Turntables.dialogText(R.id.tvDialogTitle)));
    }
}
