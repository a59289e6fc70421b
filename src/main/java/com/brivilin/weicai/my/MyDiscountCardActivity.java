/*
 * Shows the user's valid discount cards in a two-column grid and keeps the invalid ones ready for
 * a separate screen. onCreate builds the views, asks the server for the account money summary, and
 * then registers with EventBus so that an ExitEvent runs the same load again; onDestroy
 * unregisters. A successful response fills the grid with the valid list and stores the invalid
 * list in a field. Clicks open the help page, the used-card screen with that stored list, the main
 * screen, or the card purchase screen.
 */
package com.brivilin.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.SpaceItemDecoration;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.home.MainActivity;
import com.brivilin.weicai.model.RespMyMoney;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyDiscountCardActivity extends BaseActivityWithTitleWhite {

    private LinearLayout bottomLayout;
    private TextView toShopButton;
    private TextView toBuyCardButton;
    private RecyclerView recyclerView;
    private DiscountCardAdapter adapter;
    /**
     * Holds the invalid coupons from the latest successful load and stays null until one arrives;
     * it is only read when the used-card entry is tapped.
     */
    private ArrayList<RespMyMoney.CouponListBean> usedCoupons;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_discount_card);

        setRightIcon(R.mipmap.ic_help_black);
        setTitleText("我的优惠卡");

        initViews();
        // The first load starts before EventBus registration, so an ExitEvent posted in between
        // does not trigger a second request.
        loadCoupons();

        EventBus.getDefault().register(this);

    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread; it simply repeats
     * the summary request so the grid shows the server's current cards.
     */
    @Subscribe
    public void onEvent(Events.ExitEvent e) {
        loadCoupons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops later ExitEvents from reaching a destroyed activity and keeps
        // EventBus from holding a reference to it.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        toShopButton = (TextView) findViewById(R.id.toShop);
        toBuyCardButton = (TextView) findViewById(R.id.toBuyCard);

        // The activity is the listener for all three views, and onSafeClick below switches on
        // their ids.
        findViewById(R.id.tvUsedCard).setOnClickListener(this);
        toShopButton.setOnClickListener(this);
        toBuyCardButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // With nested scrolling off, a scrolling parent in the layout takes the scroll gestures
        // instead of the grid.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DiscountCardAdapter();
        // The 13dp gap is converted to pixels, and the span count of 2 must match the
        // GridLayoutManager above so the spacing is laid out per column.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(13f), 2));
        recyclerView.setAdapter(adapter);

    }

    private void loadCoupons() {
        request(3)
                .url("Account/GetAccountMoneySummary").execute(new ApiRequest.ResponseCallback<RespMyMoney>() {
            @Override
            public void onSuccess(RespMyMoney resp, boolean fromCache) {
                // The cast is needed because putParcelableArrayListExtra takes an ArrayList; if
                // the parsed list were some other List type, this line would throw
                // ClassCastException.
                usedCoupons = (ArrayList<RespMyMoney.CouponListBean>) resp.Data.MyInValidCouponList;
                adapter.setData(resp.Data.MyValidCouponList);
            }

            // Failures are ignored, so the grid and usedCoupons keep whatever the previous load
            // set.
            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivRight:
                TextFormat.openGameIntro(this, "buycoupon");
                break;

            case R.id.tvUsedCard:
                // Hands the stored invalid list to the used-card screen, which reads it back under
                // the same "list" key.
                startActivity(new Intent(this, MyDiscountCardUsedActivity.class)
                        .putParcelableArrayListExtra("list", usedCoupons));
                break;

            case R.id.toShop:
                // MainActivity receives an "index" extra of 1; this screen does not define what
                // that index selects.
                startActivity(new Intent(this, MainActivity.class).putExtra("index", 1));
                break;

            case R.id.toBuyCard:
                startActivity(new Intent(this, BuyCardActivity.class));
                break;
        }
    }

    /**
     * Caches the three text views of one card item so binding does not repeat findViewById.
     */
    private class DiscountCardHolder extends RecyclerView.ViewHolder {
        private TextView sendText;
        private TextView typeText;
        private TextView timeText;

        DiscountCardHolder(View itemView) {
            super(itemView);

            sendText = (TextView) itemView.findViewById(R.id.tvSend);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }

    private class DiscountCardAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Uses the context field inherited from the base activity, and passes false so the
            // RecyclerView itself attaches the inflated view.
            return new DiscountCardHolder(LayoutInflater.from(MyDiscountCardActivity.this.context).inflate(R.layout.item_my_discount_card, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            // Every item given to setData must be a CouponListBean, or this cast fails during
            // binding.
            RespMyMoney.CouponListBean info = (RespMyMoney.CouponListBean)data;
            DiscountCardHolder viewHolder = (DiscountCardHolder) holder;
            viewHolder.sendText.setText(info.SchemeDescribe);
            viewHolder.typeText.setText(info.DenominationName);
            // The transaction time is shown exactly as the server sent it, after a fixed
            // purchase-time label.
            viewHolder.timeText.setText("购买时间: " + info.TransactionTime);
        }
    }

}
