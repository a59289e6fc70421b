/*
 * Runs the whole app once under Robolectric with native drawing. It starts StandInServer, marks
 * the first launch as done in CacheUtil, and builds MainActivity from a launcher intent. It then
 * runs the main looper until the "splash" fragment is gone and gives the home panels a few seconds
 * of real time to arrive. For each of the three pager tabs it prints every visible on-screen text
 * and writes a PNG of the whole window to target/screens.
 */
package com.brivilin.weicai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.home.MainActivity;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.util.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in server, then the launcher activity as Android starts it.
 * The splash runs out, the texts on screen are printed, and each tab is drawn to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the activity is built, because the home screen sends its
        // requests as soon as it is set up.
        System.out.println("stand-in server at " + StandInServer.start());
        // a returning user: the guide was shown on the first start, so the splash shows now
        CacheUtil.put("IS_FIRST_LAUNCH", false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, so the splash
        // fragment is already added when this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The looper clock is paused, so the splash countdown only runs out when the clock is
        // moved forward by hand; waitUntil then idles until the fragment is actually removed.
        TestSupport.idleFor(6000);
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("splash") == null);
        // the home panels arrive from the stand-in
        long end = System.currentTimeMillis() + 3000;
        // The replies come in on network threads. Each round sleeps in real time so they can be
        // posted, and idleFor(100) both moves the clock and runs what was posted; idleFor alone
        // would never wait for them.
        while (System.currentTimeMillis() < end) {
            TestSupport.idleFor(100);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        File dir = new File("target/screens");
        dir.mkdirs();
        // setCurrentItem(tab, false) skips the smooth-scroll animation, and the 500 ms idle lets
        // the new page lay out before it is read and drawn.
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab, false);
            TestSupport.idleFor(500);
            System.out.println("== tab " + tab);
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, so this needs a measured window;
            // Bitmap.createBitmap throws on a width or height of zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, "tab" + tab + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getAbsolutePath());
        }
        StandInServer.stop();
    }

    /**
     * Walks the tree depth first and skips the whole subtree under a hidden view. A TextView is
     * printed only if some part of it lies in the visible area, so pager pages beside the current
     * one are left out even though they are VISIBLE.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && isOnScreen(view)) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static boolean isOnScreen(View view) {
        android.graphics.Rect rect = new android.graphics.Rect();
        // Only the boolean is used; the rectangle it fills is thrown away.
        return view.getGlobalVisibleRect(rect);
    }
}
