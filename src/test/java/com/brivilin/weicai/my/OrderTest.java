/*
 * Robolectric tests cover the discount-card screens, the shop order list and detail, and the task
 * screen, each run logged in after TestSupport.setUp. The order list shows one RecyclerView per
 * tab whose rows are a header, one row per good and a footer per order. Counts follow from the
 * orders in the class comment: all six orders with nine goods give 6+9+6 = 21 rows, and the two
 * unpaid ones give 2+3+2 = 7. Actions go through footer buttons and a confirm dialog that
 * confirm() accepts. The list's controller is kept in records so tearDown can destroy it.
 */
package com.brivilin.weicai.my;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.buy.PayBillActivity;
import com.brivilin.weicai.buy.Screens;
import com.brivilin.weicai.model.ShoppingOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brivilin.weicai.buy.Screens.textAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discount cards, the shop orders (list, detail, actions, countdown) and the task screen. The
 * stand-in's orders, newest first: 1006 closed, 1005 done, 1004 to receive, 1003 to ship, 1002
 * and 1001 to pay (with 1, 2, 1, 2, 1 and 2 goods).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    // EventBus outlives a test: a list left open would also take the next test's ProgressEvent
    private ActivityController<ShoppingRecordActivity> records;

    @After
    public void tearDown() {
        // records stays null in tests that never open the list; the lifecycle is wound down in
        // order, pause then stop then destroy.
        if (records != null) {
            records.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        TestSupport.setUp();
        TestSupport.loginAs("13800138000");
    }

    @Test
    public void validAndUsedDiscountCards() {
        MyDiscountCardActivity cards = Robolectric.buildActivity(MyDiscountCardActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) cards.findViewById(R.id.recycler);
        // The valid cards load asynchronously, so the test waits for both before reading the first
        // card's type.
        TestSupport.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("10元抵用券", textAt(grid, 0, R.id.tvType));
        cards.findViewById(R.id.tvUsedCard).performClick();
        Intent used = shadowOf(cards).getNextStartedActivity();
        MyDiscountCardUsedActivity usedCards = Robolectric.buildActivity(MyDiscountCardUsedActivity.class, used).setup().get();
        RecyclerView usedGrid = (RecyclerView) usedCards.findViewById(R.id.recycler);
        // The used cards are counted right after setup with no wait, so the test expects them to
        // be in place once the screen is built.
        assertEquals(2, usedGrid.getAdapter().getItemCount());
        assertEquals("5元抵用券", textAt(usedGrid, 0, R.id.tvType));
    }

    private static RecyclerView orderList(ShoppingRecordActivity record, int rows) {
        // The recycler is looked up on every poll because the list fragment may not have made its
        // view yet; waiting for the exact row count also waits out the load.
        TestSupport.waitUntil(() -> record.findViewById(R.id.recycler) != null
                && ((RecyclerView) record.findViewById(R.id.recycler)).getAdapter().getItemCount() == rows);
        return (RecyclerView) record.findViewById(R.id.recycler);
    }

    private static void confirm() {
        // Clicks the confirm button of the most recently shown dialog; throws NullPointerException
        // if no dialog was shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
    }

    @Test
    public void orderListPerTabOpensDetailsCancelsAndDeletes() {
        records = Robolectric.buildActivity(ShoppingRecordActivity.class).setup();
        ShoppingRecordActivity record = records.get();
        RecyclerView list = orderList(record, 21);
        assertEquals("交易关闭", textAt(list, 0, R.id.tvStatus));

        // Tab 1 shows only the unpaid orders: 1002 at rows 0 to 2 and 1001 at rows 3 to 6.
        record.<android.support.design.widget.TabLayout>findViewById(R.id.tabLayout).getTabAt(1).select();
        list = orderList(record, 7);
        assertEquals("订单编号：1002", textAt(list, 0, R.id.tvOrderId));
        // Row 1 is 1002's single good, showing both its discounted and its original price.
        assertEquals("￥159.00", textAt(list, 1, R.id.tvPriceDiscount));
        assertEquals("￥199.00", textAt(list, 1, R.id.tvPrice));
        Screens.row(list, 1).performClick();
        Intent detail = shadowOf(record).getNextStartedActivity();
        assertEquals(ShoppingOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("id", 0));
        // Row 2 is 1002's footer, whose second button leads to payment for an unpaid order.
        Screens.row(list, 2).findViewById(R.id.tvOperate2).performClick();
        assertEquals(PayBillActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());

        Screens.row(list, 2).findViewById(R.id.tvOperate1).performClick();
        confirm();
        RecyclerView tab = list;
        // The cancelled order stays in the unpaid tab with a closed status, and its first button
        // turns into delete.
        TestSupport.waitUntil(() -> "交易关闭".equals(textAt(tab, 0, R.id.tvStatus)));
        assertEquals("删除订单", textAt(list, 2, R.id.tvOperate1));
        Screens.row(list, 2).findViewById(R.id.tvOperate1).performClick();
        confirm();
        // Deleting 1002 removes its three rows, leaving 1001's header, two goods and footer, which
        // makes 4.
        TestSupport.waitUntil(() -> tab.getAdapter().getItemCount() == 4);
        assertEquals("订单编号：1001", textAt(list, 0, R.id.tvOrderId));
    }

    @Test
    public void twoDeletesBeforeTheFirstReplyRemoveTheirOwnOrders() throws InterruptedException {
        records = Robolectric.buildActivity(ShoppingRecordActivity.class).setup();
        RecyclerView list = orderList(records.get(), 21);
        // 1006's footer at 2, then 1005's at 6; the second delete is bound before the first reply
        Screens.row(list, 2).findViewById(R.id.tvOperate1).performClick();
        confirm();
        // Real time passes, not looper time, so the first delete is still under way when the
        // second is made. Row 6 is still 1005's footer because the list has not changed yet.
        Thread.sleep(500);
        Screens.row(list, 6).findViewById(R.id.tvOperate1).performClick();
        confirm();
        // Removing 1006 (3 rows) and 1005 (4 rows) from 21 leaves 14. 1004 then takes rows 0 to 2
        // and 1003's header sits at row 3.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("订单编号：1004", textAt(list, 0, R.id.tvOrderId));
        assertEquals("订单编号：1003", textAt(list, 3, R.id.tvOrderId));
    }

    @Test
    public void aRecycledFooterKeepsNoActionOfItsEarlierOrder() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShoppingRecordAdapter adapter = new ShoppingRecordAdapter(host);
        // Each footer carries only an order id and a state; the order matters because the holder
        // is bound to positions 0, 1 and 2 in turn.
        adapter.setData(new ArrayList<>(Arrays.asList(footer(1001, 0), footer(1007, 7), footer(1008, 1))));
        // A single holder rebound to several positions imitates RecyclerView reusing a row for a
        // different order.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(host), adapter.getItemViewType(0));
        // Binding position 0 first gives the holder 1001's actions, which the later binds must
        // replace.
        adapter.bindViewHolder(holder, 0);
        // an order in error: its 查看原因 button does not cancel the earlier order
        adapter.bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.tvOperate1).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // delisted goods: no buttons
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.vOperate).getVisibility());
    }

    private static ShoppingOrder.Footer footer(int orderId, int state) {
        ShoppingOrder.Footer footer = new ShoppingOrder.Footer();
        footer.OrderId = orderId;
        footer.OrderState = state;
        return footer;
    }

    /** The fragments in the screen's container (the image loader adds one of its own). */
    private static List<Fragment> inContainer(FragmentActivity activity) {
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.container) {
                shown.add(fragment);
            }
        }
        return shown;
    }

    @Test
    public void recreatedScreensShowOneListPerTab() {
        records = Robolectric.buildActivity(ShoppingRecordActivity.class).setup();
        orderList(records.get(), 21);
        // After recreate, the restored fragment must be the only one in the container; a second
        // list would mean a new fragment was added on top of it.
        records.recreate();
        TestSupport.idleFor(100);
        assertEquals(1, inContainer(records.get()).size());

        ActivityController<TaskActivity> tasks = Robolectric.buildActivity(TaskActivity.class).setup();
        ((RadioButton) tasks.get().findViewById(R.id.rbRight)).performClick();
        TestSupport.idleFor(100);
        tasks.recreate();
        TestSupport.idleFor(100);
        List<Fragment> shown = inContainer(tasks.get());
        // After recreating the task screen, both tabs' fragments are back with the left one
        // hidden, so the right tab stays selected.
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).isHidden());
        assertFalse(shown.get(1).isHidden());
    }

    @Test
    public void deletingInTheDetailRemovesTheOrderFromTheList() {
        records = Robolectric.buildActivity(ShoppingRecordActivity.class).setup();
        ShoppingRecordActivity record = records.get();
        RecyclerView list = orderList(record, 21);
        ShoppingOrderDetailActivity detail = Robolectric.buildActivity(ShoppingOrderDetailActivity.class,
                new Intent().putExtra("id", 1005)).setup().get();
        RecyclerView goods = (RecyclerView) detail.findViewById(R.id.recycler);
        TestSupport.waitUntil(() -> "交易成功".equals(textAt(goods, 0, R.id.tvStatus)));
        detail.findViewById(R.id.tvOperate1).performClick();
        confirm();
        // The detail finishes at once on confirm, before the delete's reply.
        assertTrue(detail.isFinishing());
        // 1005's header, two goods and footer leave the list
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 17);
    }

    @Test
    public void unpaidOrderDetailCountsDown() {
        ShoppingOrderDetailActivity detail = Robolectric.buildActivity(ShoppingOrderDetailActivity.class,
                new Intent().putExtra("id", 1001)).setup().get();
        RecyclerView goods = (RecyclerView) detail.findViewById(R.id.recycler);
        TestSupport.waitUntil(() -> "等待买家付款".equals(textAt(goods, 0, R.id.tvStatus)));
        // two goods between the header and the footer, whose coupon row is filled
        assertEquals(4, goods.getAdapter().getItemCount());
        assertEquals("订单编号：WC", textAt(goods, 0, R.id.tvOrderIdHead).substring(0, 7));
        String left = textAt(goods, 0, R.id.tvRestTime);
        // The remaining time must be zero hours and one of two minute counts, so a small clock
        // offset still passes.
        assertTrue(left, left.matches("剩0小时(29|30)分钟"));
        // Advancing 61 seconds crosses at least one minute boundary, so the countdown text must
        // change.
        TestSupport.idleFor(61000);
        assertTrue(!left.equals(textAt(goods, 0, R.id.tvRestTime)));
    }

    @Test
    public void taskScreenSwitchesItsTwoTabs() {
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        RadioButton right = (RadioButton) task.findViewById(R.id.rbRight);
        // Only the left tab's fragment exists at first; the right one is added on its first
        // selection.
        assertEquals(1, task.getSupportFragmentManager().getFragments().size());
        right.performClick();
        TestSupport.idleFor(100);
        // Switching tabs hides rather than removes fragments, so both stay in the manager and the
        // hidden one is the left.
        assertEquals(2, task.getSupportFragmentManager().getFragments().size());
        assertTrue(task.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertEquals(task.getResources().getColor(R.color.white), right.getCurrentTextColor());
        ((RadioButton) task.findViewById(R.id.rbLeft)).performClick();
        TestSupport.idleFor(100);
        assertTrue(task.getSupportFragmentManager().getFragments().get(1).isHidden());
        task.findViewById(R.id.ivBack).performClick();
        assertTrue(task.isFinishing());
    }
}
