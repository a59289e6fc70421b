/*
 * Robolectric tests drive TurntableActivity2, which shows one pager page per turntable from the
 * list, a tab per turntable in llTab, and the account's balances. The first page's fragment holds
 * the free circle wheel, whose archive is downloaded with Aria and unpacked into 1_wheel under
 * ResDirs.getResDir() before it can spin. Turntables.setUp and tearDown bracket each test. The
 * tests cover a list arriving from the cache and then the server, a broken archive, and a download
 * left unfinished.
 */
package com.brivilin.weicai.turntable;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ResDirs;
import com.brivilin.weicai.util.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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
        // The personal data is seeded in the cache, so the balances are shown right after the
        // screen opens, with no wait: 10000 beans read "10,000" and 20 read "20".
        CacheUtil.put("json", "PERSONAL_DATA", "{\"State\":\"success\",\"Data\":{\"BounsMoney\":10000,\"GoldMoney\":20}}");
        TurntableActivity2 activity = Turntables.open(TurntableActivity2.class, new Intent());
        assertEquals("10,000", ((TextView) activity.findViewById(R.id.tvCaidou)).getText().toString());
        assertEquals("20", ((TextView) activity.findViewById(R.id.tvCoupon)).getText().toString());
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.llTab);
        // The turntable list arrives asynchronously; the two tabs are waited for before the second
        // tab's label is read.
        TestSupport.waitUntil(() -> tabs.getChildCount() == 2);
        assertEquals("100", ((TextView) tabs.getChildAt(1)).getText().toString());

        // The first page is the free circle turntable: its images come down and are unpacked.
        View wheel = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.turntable);
        TestSupport.waitUntil(() -> Turntables.hasImages(wheel));
        assertTrue(new File(ResDirs.getResDir(), "1_wheel/wheel_body.png").isFile());
        wheel.performClick();
        TestSupport.waitUntil(() -> "恭喜中奖".equals(Turntables.dialogText(R.id.tvDialogTitle)));
    }

    /** The wheel on the first page, once the pager has made it. */
    private static View firstWheel(TurntableActivity2 activity) {
        // The pager makes its first page after the list arrives, so this waits for any fragment
        // and then takes the first one as that page.
        TestSupport.waitUntil(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        return activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.turntable);
    }

    @Test
    public void aCachedListThenTheFreshOneKeepOneTabAndOneWheelAPage() {
        TurntableActivity2 first = Turntables.open(TurntableActivity2.class, new Intent());
        TestSupport.waitUntil(() -> ((LinearLayout) first.findViewById(R.id.llTab)).getChildCount() == 2);
        // The list is cached now: the next screen gets it first from the cache, then from the server.
        TurntableActivity2 activity = Turntables.open(TurntableActivity2.class, new Intent());
        // settle() lets both the cached list and the server's list arrive; there are still two
        // tabs afterwards, so the second delivery replaced the first and did not add to it.
        TestSupport.settle();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.llTab)).getChildCount());
        View wheel = firstWheel(activity);
        TestSupport.waitUntil(() -> Turntables.hasImages(wheel));
    }

    @Test
    public void aBrokenArchiveHidesTheLoadingAndIsFetchedAgainNextTime() {
        // A file that is no archive: the unpack fails once the download has ended.
        Turntables.firstServerTurntable().addProperty("ResUrl", ApiRequest.getHost() + "Images/broken.png");
        Turntables.open(TurntableActivity2.class, new Intent());
        TestSupport.waitUntil(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        // A wheel must exist before hasImages is asked, so firstWheel waits for the new screen's
        // page.
        assertFalse(Turntables.hasImages(firstWheel(Turntables.open(TurntableActivity2.class, new Intent()))));
        TestSupport.waitUntil(() -> "图片下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnfinishedDownloadIsFetchedAgain() throws Exception {
        // What an interrupted download leaves: part of the archive, and its record not complete.
        File part = new File(ResDirs.getResDir(), "1_wheel.zip");
        // Only a zip file's first four bytes are written, so the file exists but cannot be
        // unpacked.
        Files.write(part.toPath(), new byte[]{'P', 'K', 3, 4});
        Aria.init(RuntimeEnvironment.getApplication());
        DownloadEntity record = new DownloadEntity();
        // The record names the URL, file name and path the screen downloads to and is never marked
        // complete, so the screen meets a matching unfinished download and must fetch the archive
        // again.
        record.setUrl(Turntables.list().get(0).ResUrl);
        record.setFileName(part.getName());
        record.setFilePath(part.getPath());
        record.save();
        View wheel = firstWheel(Turntables.open(TurntableActivity2.class, new Intent()));
        TestSupport.waitUntil(() -> Turntables.hasImages(wheel));
    }
}
