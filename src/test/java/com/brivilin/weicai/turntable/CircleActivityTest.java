/*
 * Robolectric tests drive CircleActivity, whose wheel images come down as an archive and are
 * unpacked into a folder under ResDirs.getResDir() named after the wheel. Turntables.setUp and
 * tearDown bracket each test. The wheel field holds the first turntable of Turntables.list(),
 * which open() passes under the "info" extra, so a test can change its fields first. Spins go
 * through the server for a logged-in user, and the outcome shows as a dialog or a toast, read
 * through Turntables and ShadowToast.
 */
package com.brivilin.weicai.turntable;

import android.content.Intent;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.widget.CircleTurntableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    /**
     * Changed by some tests before open(), which hands it to the screen as it stands.
     */
    private RespTurntableBase.Bean wheel;

    @Before
    public void setUp() {
        Turntables.setUp();
        wheel = Turntables.list().get(0);
    }

    @After
    public void tearDown() {
        Turntables.tearDown();
    }

    private CircleTurntableView open() {
        // Each call builds a new CircleActivity, so calling it twice gives two screens sharing the
        // same resource folder.
        CircleActivity activity = Turntables.open(CircleActivity.class, new Intent().putExtra("info", wheel));
        return (CircleTurntableView) activity.findViewById(R.id.id_luckypan);
    }

    @Test
    public void downloadsAndUnpacksThenReusesTheFolder() {
        CircleTurntableView view = open();
        TestSupport.waitUntil(() -> Turntables.hasImages(view));
        File folder = new File(ResDirs.getResDir(), "1_wheel");
        assertTrue(new File(folder, "wheel_body.png").isFile());

        // The second screen draws from the folder: with the archive gone, nothing is fetched.
        assertTrue(new File(ResDirs.getResDir(), "1_wheel.zip").delete());
        CircleTurntableView again = open();
        assertTrue(Turntables.hasImages(again));
        assertFalse(new File(ResDirs.getResDir(), "1_wheel.zip").exists());
    }

    @Test
    public void spinsThroughTheServerAndShowsThePrize() {
        TestSupport.loginAs("13800138000");
        CircleTurntableView view = open();
        TestSupport.waitUntil(() -> Turntables.hasImages(view));
        view.performClick();
        // The wheel starts turning on the click, before the server answers, and stops only when
        // the prize dialog appears.
        assertTrue(view.isRunning());
        TestSupport.waitUntil(() -> "恭喜中奖".equals(Turntables.dialogText(R.id.tvDialogTitle)));
        assertFalse(view.isRunning());
        assertFalse(Turntables.dialogText(R.id.tvDialogMessage).isEmpty());
        // The section the wheel stops on must match the prize the server last awarded for this
        // wheel.
        assertEquals(Turntables.lastPrizeSection(wheel), view.getTargetIndex());
    }

    @Test
    public void aRefusedSpinStopsTheWheelWithNoPrizeDialog() {
        // The server has no free spins left, while the screen, opened before the login, counts one.
        Turntables.firstServerTurntable().addProperty("DailyCount", 0);
        CircleTurntableView view = open();
        TestSupport.waitUntil(() -> Turntables.hasImages(view));
        // Logging in after the screen opened leaves the screen's count of free spins out of step
        // with the server, so the spin starts locally and the server's refusal must stop it.
        TestSupport.loginAs("13800138000");
        view.performClick();
        assertTrue(view.isRunning());
        TestSupport.waitUntil(() -> !view.isRunning());
        assertNull(Turntables.dialogText(R.id.tvDialogTitle));
    }

    @Test
    public void refusesASpinWhenTheFreeSpinsAreUsedUp() {
        TestSupport.loginAs("13800138000");
        CircleTurntableView view = open();
        TestSupport.waitUntil(() -> Turntables.hasImages(view));
        // Three spins, each confirmed so the next can start, use up the free spins; the fourth is
        // refused on the screen without starting.
        for (int i = 0; i < 3; i++) {
            view.performClick();
            TestSupport.waitUntil(() -> Turntables.dialogText(R.id.tvDialogTitle) != null);
            Turntables.confirm();
        }
        view.performClick();
        assertFalse(view.isRunning());
        assertEquals("免费次数已用完", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsAFailedDownload() {
        // A URL on the same host that has no file behind it, so the download fails.
        wheel.ResUrl = ApiRequest.getHost() + "Res/missing.zip";
        open();
        TestSupport.waitUntil(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBrokenArchiveHidesTheLoadingAndIsFetchedAgainNextTime() {
        // A file that is no archive: the unpack fails once the download has ended.
        wheel.ResUrl = ApiRequest.getHost() + "Images/broken.png";
        open();
        TestSupport.waitUntil(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is dismissed when the unpack fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        // No folder is kept after a failed unpack, so a new screen has no images and fetches the
        // archive again, failing the same way.
        assertFalse(Turntables.hasImages(open()));
        TestSupport.waitUntil(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
