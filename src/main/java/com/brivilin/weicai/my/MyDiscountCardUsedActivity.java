/*
 * Shows a list of discount cards that the calling screen passed as a parcelable ArrayList under
 * the "list" extra, using the same two-column grid, spacing and item layout as the valid-card
 * screen. It makes no network request, so what it shows is exactly what the caller sent. onCreate
 * reads the extra before initViews, because initViews hands that list to the adapter.
 */
package com.brivilin.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.common.SpaceItemDecoration;
import com.brivilin.weicai.model.RespMyMoney;

import java.util.ArrayList;

public class MyDiscountCardUsedActivity extends BaseActivityWithTitleWhite {

    private RecyclerView recyclerView;
    private TextView toBuyCardButton;

    private UsedDiscountCardAdapter adapter;

    /**
     * Read once from the launching Intent, and null if the caller put no "list" extra.
     */
    private ArrayList<RespMyMoney.CouponListBean> coupons;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_discount_card_used);

        setTitleText("已使用的优惠卡");

        // Must run before initViews, which passes this list to the adapter.
        coupons = getIntent().getParcelableArrayListExtra("list");
        initViews();

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        toBuyCardButton = (TextView) findViewById(R.id.toBuyCard);

        // Clicks go through the activity's onSafeClick, which switches on the view id.
        toBuyCardButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Nested scrolling is off, so an enclosing scrolling parent handles scroll gestures.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new UsedDiscountCardAdapter();
        // The 13dp spacing becomes pixels, and the span count of 2 matches the grid layout manager
        // above.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(13f), 2));
        // The data is set before the adapter is attached, so the first layout already has the
        // items.
        adapter.setData(coupons);

        recyclerView.setAdapter(adapter);

    }



    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.toBuyCard:

                break;
        }
    }

    /**
     * Holds the card item's three text views, which are looked up once per inflated item.
     */
    private class UsedDiscountCardHolder extends RecyclerView.ViewHolder {
        private TextView sendText;
        private TextView typeText;
        private TextView timeText;

        UsedDiscountCardHolder(View itemView) {
            super(itemView);

            sendText = (TextView) itemView.findViewById(R.id.tvSend);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
        }

    }

    private class UsedDiscountCardAdapter extends BaseRecyclerAdapter {


        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflates the same item layout as the valid-card screen, so both screens show a card
            // in the same way.
            return new UsedDiscountCardHolder(LayoutInflater.from(MyDiscountCardUsedActivity.this.context).inflate(R.layout.item_my_discount_card, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            // Items must be CouponListBean objects from the Intent list; any other type makes this
            // cast throw.
            RespMyMoney.CouponListBean info = (RespMyMoney.CouponListBean)data;
            UsedDiscountCardHolder viewHolder = (UsedDiscountCardHolder) holder;

            viewHolder.sendText.setText(info.SchemeDescribe);
            viewHolder.typeText.setText(info.DenominationName);
            // The time string from the server is shown unchanged after the purchase-time label.
            viewHolder.timeText.setText("购买时间: " + info.TransactionTime);
        }
    }
}
