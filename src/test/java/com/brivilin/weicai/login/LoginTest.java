/*
 * Drives the login, registration and password-reset screens under Robolectric against the server
 * used in tests, checking tokens, toasts, result codes and posted events. A Posted recorder is
 * registered on the default EventBus before each test and unregistered after it. It notes
 * SyncEvent and RefreshEvent and reads the login screen's result code when SyncEvent arrives.
 * Helpers open activities, type into XEditText fields and run the login form. finishStep2 runs the
 * second step that registration and reset share: request an SMS code, enter it with a password,
 * confirm the success dialog.
 */
package com.brivilin.weicai.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.widget.XEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JUnit makes a new instance for each test, so every test gets a fresh Posted recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** Records the events the login screens post. */
    public static class Posted {
        boolean synced, refreshed;
        LoginActivity closing;
        /**
         * -2 means never read, which differs from both RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        int resultAtClose = -2;

        @Subscribe
        public void onSync(Events.SyncEvent e) {
            synced = true;
        }

        /** Comes after the login screen's own subscriber, which finishes it. */
        @Subscribe(priority = -1)
        public void afterSync(Events.SyncEvent e) {
            // The lower priority puts this after default-priority subscribers on the same thread,
            // so the login screen has already set its result and finished when it is read.
            if (closing != null) resultAtClose = shadowOf(closing).getResultCode();
        }

        @Subscribe
        public void onRefresh(Events.RefreshEvent e) {
            refreshed = true;
        }
    }

    private final Posted events = new Posted();

    @Before
    public void setUp() {
        TestSupport.setUp();
        // Registered before any screen opens, so no event a screen posts is missed.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this test's recorder from hearing events posted by later tests.
        EventBus.getDefault().unregister(events);
    }

    private static void type(Activity a, int id, String text) {
        ((XEditText) a.findViewById(id)).getEditText().setText(text);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() brings the screen to resumed; a null intent leaves Robolectric to supply a
        // default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.etUserId, phone);
        type(a, R.id.etPassword, password);
        a.findViewById(R.id.tvLogin).performClick();
        return a;
    }

    /** Step 2 of register or reset: ask for the SMS code, type it and a password, confirm. */
    private static Activity finishStep2(Intent intent, Class<? extends Activity> type, String password) {
        Activity a = open(type, intent);
        String phone = intent.getStringExtra("phone");
        a.findViewById(R.id.tvGetCode).performClick();
        // The code request counts as answered once a non-empty op_code is in the cache.
        TestSupport.waitUntil(() -> !CacheUtil.get("op_code", "").isEmpty());
        // Types the exact code the server issued for this phone, so the step succeeds.
        type(a, R.id.etCode, StandInServer.verifyCode(phone));
        type(a, R.id.etPassword, password);
        a.findViewById(R.id.tvRight).performClick();
        // The confirm dialog is awaited, and tapping it must finish the screen with RESULT_OK.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return a;
    }

    @Test
    public void loginSetsTokenPostsSyncAndCloses() {
        LoginActivity a = login("13800138000", "123456");
        // closing is set after the tap but before the reply, so afterSync can read the result when
        // SyncEvent arrives.
        events.closing = a;
        TestSupport.waitUntil(a::isFinishing);
        assertEquals(StandInServer.loginToken("13800138000"), UserSession.getToken());
        assertTrue(events.synced);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Activity.RESULT_OK, events.resultAtClose);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity a = login("13800138000", "654321");
        // The server's wrong-password message must reach a toast while the screen stays open and
        // no session or sync follows.
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        assertFalse(events.synced);
    }

    @Test
    public void emptyFieldKeepsLoginDisabled() {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.etUserId, "13800138000");
        // The login button is enabled only while both fields are non-empty, and clearing either
        // one disables it again.
        assertFalse(a.findViewById(R.id.tvLogin).isEnabled());
        type(a, R.id.etPassword, "123456");
        assertTrue(a.findViewById(R.id.tvLogin).isEnabled());
        type(a, R.id.etUserId, "");
        assertFalse(a.findViewById(R.id.tvLogin).isEnabled());
    }

    @Test
    public void backClosesLoginAndAsksForRefresh() {
        LoginActivity a = open(LoginActivity.class, null);
        // Back finishes the screen and posts RefreshEvent.
        a.findViewById(R.id._ivBack).performClick();
        assertTrue(a.isFinishing());
        assertTrue(events.refreshed);
    }

    @Test
    public void registerNewPhoneThenLogIn() {
        RegisterActivity1 a = open(RegisterActivity1.class, null);
        type(a, R.id.etPhone, "13700137000");
        a.findViewById(R.id.tvRight).performClick();
        // peek leaves the started intent queued; the get that follows takes it.
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("13700137000", next.getStringExtra("phone"));
        finishStep2(next, RegisterActivity2.class, "abc123");
        assertTrue(events.synced);
        assertTrue(UserSession.isLoggedIn());

        // the password was stored as login hashes it
        UserSession.setToken("");
        LoginActivity login = login("13700137000", "abc123");
        TestSupport.waitUntil(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void wrongCodeShowsTheServerMessageAndStays() {
        RegisterActivity2 a = open(RegisterActivity2.class, new Intent().putExtra("phone", "13655556666"));
        a.findViewById(R.id.tvGetCode).performClick();
        TestSupport.waitUntil(() -> !CacheUtil.get("op_code", "").isEmpty());
        // Picks a code sure to differ from the issued one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(a, R.id.etCode, "000000".equals(StandInServer.verifyCode("13655556666")) ? "111111" : "000000");
        type(a, R.id.etPassword, "abc123");
        a.findViewById(R.id.tvRight).performClick();
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void closedRegistrationClosesTheScreen() {
        // With registration closed, the first screen shuts itself on open and shows a toast.
        StandInServer.setRegistClosed(true);
        RegisterActivity1 a = open(RegisterActivity1.class, null);
        TestSupport.waitUntil(a::isFinishing);
        assertEquals("暂不开放注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenPhoneIsRefused() {
        RegisterActivity1 a = open(RegisterActivity1.class, null);
        type(a, R.id.etPhone, "13800138000");
        a.findViewById(R.id.tvRight).performClick();
        TestSupport.waitUntil(() -> "该号码已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // The refused phone opens no next screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void codeButtonCountsDownOnceAndResets() {
        RegisterActivity2 a = open(RegisterActivity2.class, new Intent().putExtra("phone", "13700137000"));
        TextView button = a.findViewById(R.id.tvGetCode);
        button.performClick();
        TestSupport.idleFor(10);
        // 10 ms after the tap the button reads 60s, and one second later 59s.
        assertEquals("60s", button.getText().toString());
        TestSupport.idleFor(1000);
        assertEquals("59s", button.getText().toString());
        // a second tap while counting starts no second countdown
        button.performClick();
        TestSupport.idleFor(1000);
        // 58s, not a fresh 60s, shows the second tap started nothing; 58 more seconds end the
        // countdown and restore the label.
        assertEquals("58s", button.getText().toString());
        TestSupport.idleFor(58000);
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void secondCodeTapWhileCountingSendsNoSecondSms() {
        // Both second-step screens are checked; reset uses an already registered phone,
        // registration a new one.
        for (Class<? extends Activity> type : Arrays.asList(RegisterActivity2.class, ForgetPwdActivity2.class)) {
            String phone = type == RegisterActivity2.class ? "13700137000" : "13800138000";
            Activity a = open(type, new Intent().putExtra("phone", phone));
            a.findViewById(R.id.tvGetCode).performClick();
            TestSupport.waitUntil(() -> StandInServer.verifyCode(phone) != null);
            String code = StandInServer.verifyCode(phone);
            TestSupport.idleFor(1000);
            a.findViewById(R.id.tvGetCode).performClick();
            TestSupport.settle();
            // The issued code is unchanged, so the second tap sent no new SMS request.
            assertEquals(code, StandInServer.verifyCode(phone));
        }
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        ForgetPwdActivity1 a = open(ForgetPwdActivity1.class, null);
        type(a, R.id.etPhone, "13800138000");
        a.findViewById(R.id.tvRight).performClick();
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ForgetPwdActivity2.class.getName(), next.getComponent().getClassName());
        // The password is reset to 654321; the old 123456 is then refused and the new one logs in.
        finishStep2(next, ForgetPwdActivity2.class, "654321");

        LoginActivity old = login("13800138000", "123456");
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        LoginActivity login = login("13800138000", "654321");
        TestSupport.waitUntil(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
    }
}
