/*
 * Robolectric tests drive TurntableActivity3, which lists two wheels in llTurntables: child 0 the
 * free one and child 1 the paid CircleTurntableView2, along with the bean balance given by
 * getBalance. Each archive's MD5 is checked against the list's ResMD5 and then kept in CacheUtil
 * under "md5_" plus the turntable id, before the archive is unpacked. open() waits for both
 * wheels, the expected balance and the paid wheel's images. Spins are settled on the server, read
 * back through StandInServer.beans.
 */
package com.brivilin.weicai.turntable;

import android.content.Intent;
import android.widget.LinearLayout;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.widget.CircleTurntableView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TurntableActivity3Test {

    private TurntableActivity3 activity;
    private LinearLayout wheels;

    @Before
    public void setUp() {
        Turntables.setUp();
    }

    @After
    public void tearDown() {
        Turntables.tearDown();
    }

    private void open(int balance) {
        activity = Turntables.open(TurntableActivity3.class, new Intent());
        wheels = (LinearLayout) activity.findViewById(R.id.llTurntables);
        // balance is the value expected once loaded: the seeded account's beans, or 0 when nobody
        // is logged in.
        TestSupport.waitUntil(() -> wheels.getChildCount() == 2 && activity.getBalance() == balance);
        // A test ends only once its downloads have: Aria outlives it.
        TestSupport.waitUntil(() -> Turntables.hasImages(wheels.getChildAt(1)));
    }

    @Test
    public void downloadsChecksAndUnpacksThenASpinStopsOnItsPrizeAndSettlesTheBalance() {
        TestSupport.loginAs("13800138000");
        open(10000);
        CircleTurntableView2 paid = (CircleTurntableView2) wheels.getChildAt(1);
        TestSupport.waitUntil(() -> Turntables.hasImages(wheels.getChildAt(0)));
        // The list's MD5 for turntable 2 is stored under md5_2 once its archive checks out.
        assertEquals(Turntables.list().get(1).ResMD5, CacheUtil.get("md5_2", ""));
        assertTrue(new File(ResDirs.getResDir(), "2_square/square_body.png").isFile());

        paid.performClick();
        TestSupport.waitUntil(() -> "恭喜中奖".equals(Turntables.dialogText(R.id.tvDialogTitle)));
        // The paid wheel stops on the section of the prize the server awarded.
        assertEquals(Turntables.lastPrizeSection(Turntables.list().get(1)), paid.getTargetIndex());
        // The spin costs 100 and its prize is added on the server: the screen loads the balance again.
        TestSupport.waitUntil(() -> activity.getBalance() == StandInServer.beans("13800138000"));
    }

    @Test
    public void refusesASpinWhenTheBeansAreShort() {
        TestSupport.loginAs("13900139000");
        open(50);
        CircleTurntableView2 paid = (CircleTurntableView2) wheels.getChildAt(1);
        // A balance of 50 is below the spin's cost of 100, so the screen refuses before starting
        // and sends nothing to the server.
        paid.performClick();
        assertEquals("猜豆余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(paid.isRunning());
        assertEquals(50, StandInServer.beans("13900139000"));
    }

    @Test
    public void discardsADownloadWhoseMd5DiffersFromTheList() {
        // A wrong MD5 in the list stands for a damaged download.
        Turntables.firstServerTurntable().addProperty("ResMD5", "00000000000000000000000000000000");
        open(0);
        TestSupport.waitUntil(() -> ShadowToast.showedToast("下载图片失败"));
        // A mismatched archive is deleted, no MD5 is stored, and the wheel stays without images.
        assertFalse(new File(ResDirs.getResDir(), "1_wheel.zip").exists());
        assertEquals("", CacheUtil.get("md5_1", ""));
        assertFalse(Turntables.hasImages(wheels.getChildAt(0)));
    }
}
