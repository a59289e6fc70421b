/*
 * Robolectric tests drive the My tab fragment and the profile screens that feed it, after
 * TestSupport.setUp runs before each test and Screens.closeHosts closes any hosted fragments
 * afterwards. Each test hosts MyFragment, optionally logs in through TestSupport.loginAs, and
 * waits with TestSupport.waitUntil for replies before reading the tab's views through the shared
 * tab field. The profile tests chain screens by hand, since Robolectric starts no activity by
 * itself. A click records the started intent, the test builds the next activity from it, and its
 * result goes back with receiveResult. Every change is checked both on screen and in UserSession's
 * account.
 */
package com.brivilin.weicai.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.buy.Screens;
import com.brivilin.weicai.common.ApiClient;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.login.LoginActivity;
import com.brivilin.weicai.model.RespAccount;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My tab (logged out and in, refresh, entries) and the profile edits that reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * Root view of the hosted MyFragment; text() reads from it, so each test must assign it before
     * the first text() call.
     */
    private View tab;

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        Screens.closeHosts();
    }

    private String text(int id) {
        // Throws NullPointerException if tab is unset or the id is not in the tab, and
        // ClassCastException if the view is no TextView.
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** The tab of the seeded account, loaded. */
    private void openLoggedIn() {
        TestSupport.loginAs("13800138000");
        tab = Screens.host(new MyFragment()).getView();
        // Returning only once the account's name is shown means callers see the loaded account,
        // not the logged-out placeholders.
        TestSupport.waitUntil(() -> "猜豆玩家".equals(text(R.id.tvName)));
    }

    @Test
    public void showsPlaceholdersLoggedOutAndTheAccountAfterLogin() {
        // No login has happened yet in this test, so the tab opens in its logged-out state.
        tab = Screens.host(new MyFragment()).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvLogin).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.llUser).getVisibility());
        assertEquals("0", text(R.id.tvCaidou));

        TestSupport.loginAs("13800138000");
        // Logging in alone does not redraw the already-hosted tab here; the SyncEvent on the
        // default EventBus makes it load the account.
        EventBus.getDefault().post(new Events.SyncEvent());
        TestSupport.waitUntil(() -> "猜豆玩家".equals(text(R.id.tvName)));
        assertEquals(View.GONE, tab.findViewById(R.id.tvLogin).getVisibility());
        assertEquals("白银会员", text(R.id.tvLevel));
        // The balance is shown with a thousands separator, so 10000 reads "10,000".
        assertEquals("10,000", text(R.id.tvCaidou));
        assertEquals("500", text(R.id.tvCoupon));
        assertEquals("2", text(R.id.tvCard));

        UserSession.logout();
        // These checks follow logout with no wait, so the tab must reset before logout returns.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tvLogin).getVisibility());
        assertEquals("0", text(R.id.tvCaidou));
    }

    @Test
    public void pullToRefreshReloadsTheAccount() {
        openLoggedIn();
        // A one-element array lets the anonymous callback set a flag that the waitUntil lambda can
        // read, since captured locals must be effectively final.
        boolean[] renamed = {false};
        // The rename goes to the server through ApiClient, bypassing the tab, so only a reload can
        // show the new name.
        ApiClient.getInstance().updateUserInfo("username", "改过的名字", new ApiRequest.ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data, boolean fromCache) {
                renamed[0] = true;
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        // Waiting for the rename's reply before pulling keeps the refresh from fetching the old
        // name.
        TestSupport.waitUntil(() -> renamed[0]);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab.findViewById(R.id.refreshLayout);
        Screens.pull(refresh);
        // The new name proves a reload happened, and isRefreshing false proves the spinner was
        // stopped afterwards.
        TestSupport.waitUntil(() -> "改过的名字".equals(text(R.id.tvName)) && !refresh.isRefreshing());
    }

    private static String nextStarted() {
        // Pops one intent from the application's started-activity queue, so calls must match the
        // clicks one for one; if nothing was started this throws NullPointerException.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutEntriesOpenTheLoginScreen() {
        tab = Screens.host(new MyFragment()).getView();
        // Shop and head entries check the login first and send a logged-out user to LoginActivity.
        tab.findViewById(R.id.llShop).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        tab.findViewById(R.id.ivHead).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        // entries without the login check open at once
        tab.findViewById(R.id.tvCharge).performClick();
        assertEquals(ChargeActivity.class.getName(), nextStarted());
        tab.findViewById(R.id.tvTask).performClick();
        assertEquals(TaskActivity.class.getName(), nextStarted());
    }

    private PersonInfoActivity openProfile() {
        openLoggedIn();
        // setup() runs create, start and resume, so the screen has already filled its views from
        // the logged-in account when the name is checked.
        PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        assertEquals("猜豆玩家", ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
        return profile;
    }

    private static void pick(Activity activity, int value) {
        // The picker and the confirm button are looked up in the activity's content view, taking
        // the first NumberPicker found there.
        View content = activity.findViewById(android.R.id.content);
        ((NumberPicker) Screens.find(content, view -> view instanceof NumberPicker)).setValue(value);
        Screens.withText(content, "确定").performClick();
    }

    @Test
    public void profileChangesGenderAndBirthday() {
        PersonInfoActivity profile = openProfile();
        TextView gender = (TextView) profile.findViewById(R.id.tvGender);
        assertEquals("男", gender.getText().toString());
        assertEquals("1990-01-01", ((TextView) profile.findViewById(R.id.tvBirthday)).getText().toString());

        profile.findViewById(R.id.llGender).performClick();
        // Picking 1 selects the second gender. The label changes at once, while the account
        // changes only when the server replies, hence the wait.
        pick(profile, 1);
        assertEquals("女", gender.getText().toString());
        TestSupport.waitUntil(() -> "女".equals(UserSession.getAccount().Data.Sex));

        profile.findViewById(R.id.llBirthday).performClick();
        // Only the year is picked, so 1990-01-01 becomes 1991-01-01.
        pick(profile, 1991);
        assertEquals("1991-01-01", ((TextView) profile.findViewById(R.id.tvBirthday)).getText().toString());
        TestSupport.waitUntil(() -> "1991-01-01".equals(UserSession.getAccount().Data.Birth));
    }

    @Test
    public void profileChangesNameAndAvatar() throws IOException {
        PersonInfoActivity profile = openProfile();
        profile.findViewById(R.id.llUsername).performClick();
        // The same intent is later handed to receiveResult, so the profile matches the result to
        // the request it made.
        Intent rename = shadowOf(profile).getNextStartedActivityForResult().intent;
        ModifyUsernameActivity modify = Robolectric.buildActivity(ModifyUsernameActivity.class, rename).setup().get();
        ((EditText) modify.findViewById(R.id.etName)).setText("新昵称");
        modify.findViewById(R.id.tvRight).performClick();
        // The rename screen finishes only after the server's reply, so the test waits for it.
        TestSupport.waitUntil(modify::isFinishing);
        shadowOf(profile).receiveResult(rename, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("新昵称", ((TextView) profile.findViewById(R.id.tvUserName)).getText().toString());
        // The tab hosted by openLoggedIn also shows the new name, so a rename reaches the tab
        // without a pull.
        assertEquals("新昵称", text(R.id.tvName));

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400×300 PNG stands for the picked photo; PNG is lossless, so the quality argument
            // 100 has no effect.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.llHead).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(picture.getPath()))));
        Intent clip = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(picture.getPath(), clip.getStringExtra("path"));
        // visible() attaches the window so the clip view is laid out, and idleFor(100) lets the
        // layout run before the crop.
        ClipActivity clipper = Robolectric.buildActivity(ClipActivity.class, clip).setup().visible().get();
        TestSupport.idleFor(100);
        clipper.findViewById(R.id.tvRight).performClick();
        // Clipping finishes the clip screen synchronously on the click, with the cropped file's
        // path in its result.
        assertTrue(clipper.isFinishing());
        Intent clipped = shadowOf(clipper).getResultIntent();
        assertTrue(new File(clipped.getStringExtra("path")).length() > 0);
        shadowOf(profile).receiveResult(clip, Activity.RESULT_OK, clipped);
        TestSupport.waitUntil(() -> {
            RespAccount account = UserSession.getAccount();
            // The upload counts as done once the account's icon URL points at the server's head
            // image path.
            return account.Data.AccountIconUrl != null && account.Data.AccountIconUrl.contains("Images/head_");
        });
    }
}
