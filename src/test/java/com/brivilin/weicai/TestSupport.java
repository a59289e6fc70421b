/*
 * Shared groundwork for the screen tests. setUp is called first in each test: it starts and resets
 * StandInServer, clears the static session token and rewinds ListUtils' static last-tap time by
 * reflection. waitUntil and settle mix short real sleeps with main-looper idling, so replies that
 * OkHttp finishes on its own threads get posted and run. idleFor only moves the paused clock and
 * runs what falls due, and never waits for the network.
 */
package com.brivilin.weicai;

import android.os.Looper;

import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.util.ListUtils;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every screen test needs: the stand-in server, a clean session, and a way to wait for
 * replies that arrive on OkHttp's threads and are handed to the main looper.
 */
public class TestSupport {

    public static void setUp() {
        StandInServer.start();
        StandInServer.reset();
        // the session is static: a token from an earlier test would leak in
        UserSession.setToken("");
        // so is the tap guard's last tap time, while each test's clock starts again
        try {
            java.lang.reflect.Field lastTap = ListUtils.class.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            // Setting a time well before the new clock's start means the first tap of a test is
            // never taken as too close to an earlier one.
            lastTap.setLong(null, -1000);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test's setup at once, instead of leaving the old tap time
            // in place.
            throw new AssertionError(e);
        }
    }

    public static void loginAs(String phone) {
        // The token that the server issues for this phone goes into the static session, so every
        // later request carries it.
        UserSession.setToken(StandInServer.loginToken(phone));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, not in looper time. idle() only runs tasks
        // that are already due and never moves the clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle. A condition that already holds returns
            // after one pass, and one that becomes true near the deadline still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is set again and the method returns without failing, even
                // though the condition may not hold.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Lets replies still on their way arrive while the screens are alive: one that came after a
     * test would be handed to the next test's main looper.
     */
    public static void settle() {
        // About 300 ms of real time, or roughly fifteen idle-and-sleep rounds, while the looper
        // clock stays where it is.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the clock and the main looper run for a while (countdowns, animations). */
    public static void idleFor(long millis) {
        // Moves Robolectric's main-looper clock forward by millis and runs everything scheduled up
        // to then, all without any real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
