/*
 * Tests that UserSession can rebuild its token and account from CacheUtil once its in-memory token
 * is gone, and that logout empties those cache entries and posts a LogoutEvent. The test object
 * subscribes to the EventBus only around the logout call and counts LogoutEvents in logouts.
 * TestSupport.setUp runs before each test.
 */
package com.brivilin.weicai.common;

import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.util.CacheUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    /**
     * JUnit makes a new instance for each test, so this count starts at zero in every test.
     */
    private int logouts;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Subscribe
    public void onLogout(Events.LogoutEvent e) {
        logouts++;
    }

    @Test
    public void tokenAndAccountComeBackFromTheCacheAfterARestart() throws Exception {
        TestSupport.loginAs("13800138000");
        String token = UserSession.getToken();
        // MyFragment keeps the account summary as JSON under json/PERSONAL_DATA
        CacheUtil.put("json", "PERSONAL_DATA", (Object) "{\"State\":\"success\",\"Data\":{\"AccountName\":\"Tom\"}}");
        // Clearing the static token field by reflection leaves memory as a fresh process would
        // find it, so getToken must reload the token from the cache.
        Field field = UserSession.class.getDeclaredField("token");
        field.setAccessible(true);
        // The first argument is null because the field is static.
        field.set(null, null);

        // This guards against a vacuous pass, since two empty tokens would also compare equal.
        assertFalse(token.isEmpty());
        assertEquals(token, UserSession.getToken());
        assertTrue(UserSession.isLoggedIn());
        // The account is parsed from the cached JSON. Nothing here set it in memory.
        assertEquals("Tom", UserSession.getAccount().Data.AccountName);
    }

    @Test
    public void logoutClearsTokenAccountAndCheckinDate() {
        TestSupport.loginAs("13800138000");
        // A check-in date is stored so that the test can see logout clear it.
        CacheUtil.put("CHECKIN_DATE", "2024-01-01");
        CacheUtil.put("json", "PERSONAL_DATA", (Object) "{\"Data\":{\"AccountName\":\"Tom\"}}");
        // Registering just before logout means only events from this call are counted. The finally
        // block unregisters even if logout throws, so later tests never reach this object.
        EventBus.getDefault().register(this);
        try {
            UserSession.logout();
        } finally {
            EventBus.getDefault().unregister(this);
        }

        assertFalse(UserSession.isLoggedIn());
        // The default "x" differs from the expected "", so the assertion cannot pass on the
        // default alone.
        assertEquals("", CacheUtil.get("USER_TOKEN", "x"));
        assertEquals("", CacheUtil.get("CHECKIN_DATE", "x"));
        assertNull(UserSession.getAccount());
        // Exactly one LogoutEvent is expected from a single logout.
        assertEquals(1, logouts);
    }
}
