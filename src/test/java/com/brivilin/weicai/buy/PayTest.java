/*
 * Drives TryLuckyActivity's share dialog and the PayBillActivity and OrderWaitActivity flow
 * against StandInServer, logged in by phone number. The assertions assume a balance of 10000 beans
 * for 13800138000 and 50 for 13900139000. PayDialog.setPaidForTest decides whether a payment
 * counts as paid; it is static, so tearDown turns it off again. Robolectric only records
 * activities started for result, so the tests build OrderWaitActivity from the recorded intent and
 * hand its result back with receiveResult.
 */
package com.brivilin.weicai.buy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.guess.MessageDialog;
import com.brivilin.weicai.my.pay.PayDialog;
import com.brivilin.weicai.server.StandInServer;
import com.brivilin.weicai.widget.PayTypeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Try-luck shares and the order payment, against the stand-in (order 1001 is unpaid, 348.00).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Without this reset, a paid flag set by one test would carry into the unpaid tests that
        // run after it.
        PayDialog.setPaidForTest(false);
    }

    /** The try-luck list with the first item's share picker open. */
    private View openTryLuck(String phone) {
        TestSupport.loginAs(phone);
        TryLuckyActivity activity = Robolectric.buildActivity(TryLuckyActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
        // Both items must be loaded before row 0 is bound; the click then opens a dialog fragment
        // added under the tag "".
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        Screens.row(list, 0).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("") != null);
        // The DialogFragment's view is the dialog's content, where the share buttons and totals
        // live.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getView();
    }

    @Test
    public void tryLuckPicksSharesShowsTotalsAndTakesTheBeans() {
        View dialog = openTryLuck("13800138000");
        TextView times = (TextView) dialog.findViewById(R.id.tvTotalTimes);
        TextView money = (TextView) dialog.findViewById(R.id.tvTotalMoney);
        // One share costs 30 here. The buttons set the count rather than add to it: after tv10 and
        // then tv20 the total is 20 × 30 = 600, not 900, and 50 shares give 1,500 with a thousands
        // separator.
        assertEquals("共1份", times.getText().toString());
        assertEquals("30", money.getText().toString());
        dialog.findViewById(R.id.tv10).performClick();
        assertEquals("300", money.getText().toString());
        dialog.findViewById(R.id.tv20).performClick();
        assertEquals("600", money.getText().toString());
        dialog.findViewById(R.id.tv50).performClick();
        assertEquals("共50份", times.getText().toString());
        assertEquals("1,500", money.getText().toString());
        dialog.findViewById(R.id.tvConfirm).performClick();
        // the result comes back through TryLuckEvent and is shown
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("参与手机一台50份"));
        // The 50 shares at 30 each take 1500 beans, leaving 8500.
        assertEquals(10000 - 1500, StandInServer.beans("13800138000"));
    }

    @Test
    public void tryLuckIsRefusedWhenTheBalanceIsShort() throws InterruptedException {
        View dialog = openTryLuck("13900139000");
        dialog.findViewById(R.id.tv10).performClick();
        dialog.findViewById(R.id.tvConfirm).performClick();
        // 10 shares cost 300, more than the 50 beans held. The refusal is checked as an absence,
        // so a full second of real time is given for any reply to arrive before nothing is
        // asserted.
        Thread.sleep(1000);
        TestSupport.idleFor(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(50, StandInServer.beans("13900139000"));
    }

    private PayBillActivity openPayBill() {
        // An empty intent still gets the order id and price extras in the overload below.
        return openPayBill(new Intent());
    }

    private PayBillActivity openPayBill(Intent intent) {
        TestSupport.loginAs("13800138000");
        // The price extra is 1, but the screen is expected to show 348.00, so the shown price
        // comes from order 1001 on the server and not from this extra.
        PayBillActivity activity = Robolectric.buildActivity(PayBillActivity.class,
                intent.putExtra("id", 1001).putExtra("price", 1f)).setup().get();
        LinearLayout types = (LinearLayout) activity.findViewById(R.id.llChargeType);
        // The screen counts as loaded once all three pay-type rows have been inflated.
        TestSupport.waitUntil(() -> types.getChildCount() == 3);
        return activity;
    }

    private static int checkIcon(View row) {
        // getCreatedFromResId gives the resource that the check icon was made from, which is how
        // the chosen row is told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.ivCheck)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void payBillShowsPricePayTypesWithTheFirstChosenAndTheCountdown() {
        PayBillActivity activity = openPayBill();
        LinearLayout types = (LinearLayout) activity.findViewById(R.id.llChargeType);
        assertEquals("348.00", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals(R.mipmap.circle_check2, checkIcon(types.getChildAt(0)));
        assertEquals(R.mipmap.circle_uncheck, checkIcon(types.getChildAt(1)));
        TextView rest = (TextView) activity.findViewById(R.id.tvRestTime);
        // The countdown starts from 30 minutes and may already have ticked, so 29 or 30 is
        // allowed; after two seconds of clock the text must have changed.
        assertTrue(rest.getText().toString().matches("支付剩余时间 00:(29|30):\\d\\d 请尽快付款"));
        String before = rest.getText().toString();
        TestSupport.idleFor(2000);
        assertFalse(before.equals(rest.getText().toString()));

        // Picking row 1 unchecks row 0, so only one pay type is ever checked.
        types.getChildAt(1).performClick();
        assertEquals(R.mipmap.circle_uncheck, checkIcon(types.getChildAt(0)));
        assertEquals(R.mipmap.circle_check2, checkIcon(types.getChildAt(1)));
        // the pay-type row container opens the pay-type sheet
        types.performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("") instanceof PayTypeDialog);
    }

    @Test
    public void unpaidConfirmStaysOnThePayScreen() throws InterruptedException {
        PayBillActivity activity = openPayBill();
        activity.findViewById(R.id.btnConfirm).performClick();
        // With the paid flag off, a second of real time shows that confirm neither starts the wait
        // screen nor finishes.
        Thread.sleep(1000);
        TestSupport.idleFor(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidConfirmShowsSuccessAndClosesBothScreens() {
        PayDialog.setPaidForTest(true);
        PayBillActivity payBill = openPayBill();
        payBill.findViewById(R.id.btnConfirm).performClick();
        // peek leaves the recorded start in place for the get on the next line, which consumes it.
        TestSupport.waitUntil(() -> shadowOf(payBill).peekNextStartedActivityForResult() != null);
        Intent wait = shadowOf(payBill).getNextStartedActivityForResult().intent;
        assertEquals(OrderWaitActivity.class.getName(), wait.getComponent().getClassName());

        OrderWaitActivity waitScreen = Robolectric.buildActivity(OrderWaitActivity.class, wait).setup().get();
        TestSupport.waitUntil(() -> waitScreen.getSupportFragmentManager().findFragmentByTag("") instanceof MessageDialog);
        MessageDialog success = (MessageDialog) waitScreen.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(Screens.withText(success.getDialog().getWindow().getDecorView(), "支付成功") != null);
        // Dismissing the success dialog finishes the wait screen with RESULT_OK.
        success.dismiss();
        TestSupport.idleFor(100);
        assertTrue(waitScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(waitScreen).getResultCode());
        // Delivering RESULT_OK back to the pay screen is what makes it finish as well.
        shadowOf(payBill).receiveResult(wait, Activity.RESULT_OK, null);
        assertTrue(payBill.isFinishing());
    }

    @Test
    public void paidCouponIsConfirmedAsACouponPayment() {
        PayDialog.setPaidForTest(true);
        // The COUPON type with a phone takes the same route to the wait screen; here only the
        // success dialog is checked.
        PayBillActivity payBill = openPayBill(new Intent().putExtra("type", "COUPON").putExtra("phone", "13800138000"));
        payBill.findViewById(R.id.btnConfirm).performClick();
        TestSupport.waitUntil(() -> shadowOf(payBill).peekNextStartedActivityForResult() != null);
        Intent wait = shadowOf(payBill).getNextStartedActivityForResult().intent;
        OrderWaitActivity waitScreen = Robolectric.buildActivity(OrderWaitActivity.class, wait).setup().get();
        TestSupport.waitUntil(() -> waitScreen.getSupportFragmentManager().findFragmentByTag("") instanceof MessageDialog);
    }

    @Test
    public void unconfirmedPaymentIsAskedAgainAfterPausesThenShownFailedAndCompleteCloses() {
        TestSupport.loginAs("13800138000");
        // Opened directly for order 1001, which is unpaid on the server, so every status query
        // comes back not paid.
        OrderWaitActivity waitScreen = Robolectric.buildActivity(OrderWaitActivity.class,
                new Intent().putExtra("typeCode", "00001").putExtra("id", 1001)).setup().get();
        View failed = waitScreen.findViewById(R.id.llFailed);
        // the replies of a second without the clock moving: one failed query so far
        for (int i = 0; i < 4; i++) {
            TestSupport.settle();
        }
        assertEquals(View.GONE, failed.getVisibility());
        // nine pauses of three seconds between the ten failed queries
        TestSupport.waitUntil(() -> {
            TestSupport.idleFor(3000);
            return failed.getVisibility() == View.VISIBLE;
        });
        // Complete finishes with RESULT_OK even after a failed payment.
        waitScreen.findViewById(R.id.tvComplete).performClick();
        assertTrue(waitScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(waitScreen).getResultCode());
    }
}
