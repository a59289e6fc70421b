/*
 * Shows one mall order, fetched by the id from the intent, as a list: the header holds status and
 * address, the rows are the ordered goods, and the footer holds fees, coupons, totals and order
 * numbers. onCreate first inflates the header and footer, which fills the view fields, and then
 * requests the detail. The success callback stores the order number, state and countdown and hands
 * the bean to bindOrder. refreshStatusView picks the banner, texts and button actions from
 * orderState; for an unpaid order it starts a countdown that ticks once per second through the
 * Handler and redraws the order as closed when time runs out.
 */
package com.brivilin.weicai.my;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.buy.ExpressActivity;
import com.brivilin.weicai.buy.PayBillActivity;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.model.RespOrderDetail;
import com.brivilin.weicai.widget.ConfirmDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 商城订单-详情
 */

public class ShoppingOrderDetailActivity extends BaseActivityWithTitleWhite {


    /**
     * Read from the intent extra "id", defaulting to 0. It is sent as the request parameter and
     * passed on to the payment and logistics screens.
     */
    private int orderId;
    private RecyclerView recyclerView;
    private OrderGoodsAdapter goodsAdapter;
    /**
     * Last loaded detail; null until the request succeeds.
     */
    private RespOrderDetail.Bean orderDetail;
    /**
     * Seconds left as sent by the server. updateCountdown lowers it by one per tick, and the
     * shipped states show it in whole hours.
     */
    private int countdownSecond;
    /**
     * Kept for the copy button; null before the detail loads.
     */
    private String orderSn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_order_detail);
        setTitleText("订单详情");

        orderId = getIntent().getIntExtra("id",0);

        // Views must be found before loading, because the success callback writes into the header
        // and footer fields that initViews fills.
        initViews();
        loadOrderDetail();
    }

    private void loadOrderDetail(){
        // On success the fields are set before bindOrder runs, since refreshStatusView reads
        // orderState and countdownSecond. A failure leaves the views as inflated.
        request(1).url("MALL/GetOrderDetails")
                .param("orderId",orderId)
                .execute(new ApiRequest.ResponseCallback<RespOrderDetail>() {
                    @Override
                    public void onSuccess(RespOrderDetail resp, boolean fromCache) {
                        orderSn = resp.Data.OrderSN;
                        orderDetail = resp.Data;
                        orderState = resp.Data.OrderState;
                        countdownSecond = orderDetail.CountdownSecond;

                        bindOrder(resp.Data);
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
    }

    /**
     * Every message, whatever its what, runs one countdown tick. updateCountdown posts the next
     * one, so the chain continues until the count reaches zero or onDestroy clears the queue.
     */
    private Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updateCountdown();
        }
    };

    /**
     * State codes 0 to 8 as handled in refreshStatusView; updateCountdown changes 0 to 2 locally
     * when time runs out.
     */
    private int orderState;

    /**
     * Each tick lowers the count first, then shows whole hours and the remaining minutes and drops
     * the seconds. With 3725 left, the count becomes 3724, hour is 1 and min is (3724-3600)/60 =
     * 2, giving 剩1小时2分钟. At zero nothing more is posted.
     */
    private void updateCountdown(){
        if(countdownSecond<=0){
            // Only an unpaid order is switched to closed and redrawn; for any other state the
            // countdown simply stops.
            if(orderState==0){
                orderState = 2;
                refreshStatusView();
            }
            return;
        }
        countdownSecond--;
        int hour = countdownSecond/3600;
        int min = (countdownSecond-hour*3600)/60;
        restTimeText.setText(String.format("剩%d小时%d分钟", hour, min));
        countdownHandler.sendEmptyMessageDelayed(0,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the Handler no longer calls into the views of a destroyed
        // activity.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * These view fields are assigned once by initViews, createHeaderView and createFooterView, and
     * every method that binds data needs them to be set first.
     */
    private TextView statusText,restTimeText;
    private TextView primaryButton,secondaryButton;
    private LinearLayout addressLayout;
    private TextView nameText,phoneText,addressText;
    private TextView expressFeeText,couponText,couponMoneyText;
    private LinearLayout cardContainer;
    private TextView totalPriceText,totalPriceDecimalText,orderIdText,createTimeText,payTimeText;
    private TextView copyText;
    private LinearLayout operateLayout,statusLayout;
    private TextView tipText;
    private TextView orderIdHeadText;

    /**
     * Pay-time visibility and the secondary button's style are reset first. This method can run
     * twice for one order, once from bindOrder and again when the countdown expires, and a state
     * that does not set these would otherwise keep the earlier look. A state outside 0–8 gets only
     * this reset.
     */
    private void refreshStatusView(){
        payTimeText.setVisibility(View.GONE);

        secondaryButton.setBackgroundResource(R.drawable.solid_round_white4);
        secondaryButton.setTextColor(getResources().getColor(R.color.app_text));

        switch (orderState){
            case 0://待付款
                statusLayout.setBackgroundResource(R.mipmap.banner_img_01);
                statusText.setText("等待买家付款");
                restTimeText.setVisibility(View.VISIBLE);
                // Starts the per-second countdown; the first tick already lowers the count by one.
                updateCountdown();

                primaryButton.setText("取消订单");

                secondaryButton.setBackgroundResource(R.drawable.solid_round_white5);
                secondaryButton.setTextColor(getResources().getColor(R.color.red3));
                secondaryButton.setText("去支付");
                // Paying opens PayBillActivity with the same order id.
                secondaryButton.setOnClickListener(v -> {
                    startActivity(new Intent(context,PayBillActivity.class)
                            .putExtra("id",orderId));
                });
                break;
            // Falls through into the closed-order handling below, which keeps its label.
            case 1://商品下架
                restTimeText.setText("商品下架");
            case 2://交易关闭
                statusLayout.setBackgroundResource(R.mipmap.banner_img_06);
                statusText.setText("交易关闭");
                if (orderState == 2)
                    restTimeText.setText("订单过期");
                primaryButton.setText("删除订单");
                secondaryButton.setVisibility(View.GONE);
                // After confirming, a ProgressEvent carrying the order id is posted on the
                // EventBus and the screen closes; nothing else is done here.
                primaryButton.setOnClickListener(v -> {
                    new ConfirmDialog(context)
                            .setMessage("确认删除订单？")
                            .build()
                            .setListener(dialog -> {
                                EventBus.getDefault().post(new Events.ProgressEvent(orderId));
                                finish();
                            })
                            .show();
                });
                break;
            case 3://已取消
                statusLayout.setBackgroundResource(R.mipmap.banner_img_05);
                statusText.setText("交易取消");
                primaryButton.setText("删除订单");
                secondaryButton.setBackgroundResource(R.drawable.solid_round_white5);
                secondaryButton.setTextColor(getResources().getColor(R.color.red3));
                secondaryButton.setVisibility(View.GONE);
                break;
            case 4://已付款
                statusLayout.setBackgroundResource(R.mipmap.banner_img_02);
                statusText.setText("买家已付款");
                restTimeText.setVisibility(View.GONE);
                primaryButton.setText("查看物流");
                secondaryButton.setVisibility(View.GONE);
                payTimeText.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 6://已发货
                statusLayout.setBackgroundResource(R.mipmap.banner_img_03);
                statusText.setText("订单已发货");
                // Shows the remaining time in whole hours, truncated: 7199 seconds gives 1时.
                restTimeText.setText(countdownSecond/3600 + "时");

                primaryButton.setText("查看物流");
                // Opens ExpressActivity with the order id.
                primaryButton.setOnClickListener(v -> {
                    context.startActivity(new Intent(context,ExpressActivity.class)
                            .putExtra("id",orderId));
                });

                secondaryButton.setVisibility(View.GONE);
                break;
            case 7://订单错误
                statusLayout.setBackgroundResource(R.mipmap.banner_img_05);
                statusText.setText("订单错误");
                primaryButton.setText("删除订单");
                secondaryButton.setVisibility(View.GONE);

                payTimeText.setVisibility(View.VISIBLE);
                break;
            case 8://交易完成
                statusLayout.setBackgroundResource(R.mipmap.banner_img_04);
                statusText.setText("交易成功");

                primaryButton.setText("删除订单");
                primaryButton.setOnClickListener(v -> {
                    new ConfirmDialog(context)
                            .setMessage("确认删除订单？")
                            .build()
                            .setListener(dialog -> {
                                EventBus.getDefault().post(new Events.ProgressEvent(orderId));
                                finish();
                            })
                            .show();
                });
                // Logistics moves to the secondary button in this state, because the primary
                // button deletes.
                secondaryButton.setText("查看物流");
                secondaryButton.setOnClickListener(v -> {
                    context.startActivity(new Intent(context,ExpressActivity.class)
                            .putExtra("id",orderId));
                });

                payTimeText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Appends one inflated row per coupon to cardContainer without clearing it, so each call adds
     * rows. The count is shown only above 1, and the amount is the per-coupon value times the
     * count: a MinusValue of 5 with a Number of 3 shows -￥ plus 15 formatted.
     */
    private void showCoupons(List<RespOrderDetail.Coupon> coupons){
        for (RespOrderDetail.Coupon coupon : coupons) {
            View root = LayoutInflater.from(this).inflate(R.layout.item_discount_card2,cardContainer,false);
            cardContainer.addView(root);
            TextView nameText = (TextView) root.findViewById(R.id.tvDiscountType);
            TextView countText = (TextView) root.findViewById(R.id.tvNumber);
            TextView priceText = (TextView) root.findViewById(R.id.tvDiscountMoney);

            nameText.setText(coupon.DenominationName);
            if(coupon.Number>1){
                countText.setVisibility(View.VISIBLE);
                countText.setText("x "+coupon.Number);
            }else {
                countText.setVisibility(View.GONE);
            }

            priceText.setText("-￥"+ MoneyFormatter.format(coupon.MinusValue*coupon.Number));
        }
    }

    /**
     * Fills the header and footer from the bean and gives the goods to the adapter. Address,
     * OrderGoodsList and CouponList must be non-null, because they are dereferenced or iterated
     * directly.
     */
    private void bindOrder(RespOrderDetail.Bean bean){
        refreshStatusView();

        nameText.setText(bean.Address.MailName);
        phoneText.setText(bean.Address.MailPhone);
        addressText.setText(bean.Address.AddressDetail);

        expressFeeText.setText("+￥"+bean.ShippingFee);
        int ticketCount = 0;
        float couponAmount = 0f;
        // Tickets and their money are summed over all goods. Items using 2 and 1 tickets worth 5.0
        // and 2.5 show 3抵扣券 and -￥ with 7.5 formatted; an empty list shows 0 and 0.
        for (RespOrderDetail.OrderGoodsListBean goodsListBean : bean.OrderGoodsList) {
            ticketCount += goodsListBean.UseGoldCount;
            couponAmount += goodsListBean.UseGoldMoney;
        }
        couponText.setText(ticketCount+"抵扣券");

        couponMoneyText.setText("-￥"+MoneyFormatter.format(couponAmount));

        // The formatted total is cut three characters from its end, and the tail goes to the
        // smaller decimal view; if MoneyFormatter gives 128.50, the views show 128 and .50. A
        // result shorter than three characters would throw.
        String totalPrice = MoneyFormatter.format(bean.TotalPrice);
        totalPriceText.setText(totalPrice.substring(0,totalPrice.length()-3));
        totalPriceDecimalText.setText(totalPrice.substring(totalPrice.length()-3));

        orderIdText.setText("订单编号："+bean.OrderSN);
        // The order number is shown both in the header and in the footer.
        orderIdHeadText.setText("订单编号："+bean.OrderSN);
        createTimeText.setText("创建时间："+bean.CreateTime);
        payTimeText.setText("支付时间："+bean.PayTime);

        //显示抵扣劵
        showCoupons(bean.CouponList);

        goodsAdapter.setData(bean.OrderGoodsList);
    }

    /**
     * The header and footer are built before the adapter is attached, and building them is what
     * assigns the header and footer view fields.
     */
    private void initViews(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        operateLayout = (LinearLayout) findViewById(R.id.vOperate);
        tipText = (TextView) findViewById(R.id.tvTip);
        primaryButton = (TextView) findViewById(R.id.tvOperate1);
        secondaryButton = (TextView) findViewById(R.id.tvOperate2);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        goodsAdapter = new OrderGoodsAdapter();
        goodsAdapter.setHeaderView(createHeaderView());
        goodsAdapter.setFooterView(createFooterView());
        recyclerView.setAdapter(goodsAdapter);
    }

    private View createHeaderView(){
        View root = LayoutInflater.from(this).inflate(R.layout.activity_shopping_order_detail_head,recyclerView,false);
        statusLayout = (LinearLayout) root.findViewById(R.id.llStatus);
        statusText = (TextView) root.findViewById(R.id.tvStatus);
        restTimeText = (TextView) root.findViewById(R.id.tvRestTime);

        addressLayout = (LinearLayout) root.findViewById(R.id.vAddressInfo);
        nameText = (TextView) root.findViewById(R.id.tvName);
        phoneText = (TextView) root.findViewById(R.id.tvPhone);
        addressText = (TextView) root.findViewById(R.id.tvAddress);
        orderIdHeadText = (TextView) root.findViewById(R.id.tvOrderIdHead);


        root.findViewById(R.id.ivKefu).setOnClickListener(this);
        return root;
    }

    private View createFooterView(){
        View root = LayoutInflater.from(this).inflate(R.layout.activity_shopping_order_detail_foot,recyclerView,false);
        expressFeeText = (TextView) root.findViewById(R.id.tvExpressFee);
        couponText = (TextView) root.findViewById(R.id.tvCoupon);
        couponMoneyText = (TextView) root.findViewById(R.id.tvCouponMoney);
        cardContainer = (LinearLayout) root.findViewById(R.id.llCardContainer);
        totalPriceText = (TextView) root.findViewById(R.id.tvTotalPrice);
        totalPriceDecimalText = (TextView) root.findViewById(R.id.tvTotalPriceDecimal);

        orderIdText = (TextView) root.findViewById(R.id.tvOrderId);
        createTimeText = (TextView) root.findViewById(R.id.tvCreateTime);
        payTimeText = (TextView) root.findViewById(R.id.tvPayTime);
        copyText = (TextView) root.findViewById(R.id.tvCopy);
        copyText.setOnClickListener(this);
        return root;
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);

        // Only tvCopy is matched here; any other id, such as the header's ivKefu, gets only what
        // super.onSafeClick does.
        switch (v.getId()){
            case R.id.tvCopy:
                // Copies orderSn, which stays null until the detail has loaded.
                ListUtils.copyToClipboard(orderSn);
                break;
        }
    }

    /**
     * Holds one goods row's views so that binding does no repeated lookups.
     */
    private class OrderGoodsViewHolder extends RecyclerView.ViewHolder{

        private ImageView picView;
        private TextView nameText;
        private TextView typeText;
        private TextView discountPriceText,priceText,countText,couponText;


        public OrderGoodsViewHolder(View itemView) {
            super(itemView);

            picView = (ImageView) itemView.findViewById(R.id.ivPic);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            discountPriceText = (TextView) itemView.findViewById(R.id.tvPriceDiscount);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            countText = (TextView) itemView.findViewById(R.id.tvNumber);
            couponText = (TextView) itemView.findViewById(R.id.tvCoupon);

        }
    }

    /**
     * Builds goods rows under the header and footer set in initViews; binding gets each item as an
     * Object, which is cast to OrderGoodsListBean.
     */
    private class OrderGoodsAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new OrderGoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shopping_order_detail,parent,false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            OrderGoodsViewHolder goodsViewHolder = (OrderGoodsViewHolder) holder;
            RespOrderDetail.OrderGoodsListBean bean = (RespOrderDetail.OrderGoodsListBean) data;

            goodsViewHolder.nameText.setText(bean.ModelName);
            goodsViewHolder.countText.setText("x "+bean.Count);
            goodsViewHolder.discountPriceText.setText("￥"+MoneyFormatter.format(bean.DiscountPrice));
            // The list price is drawn struck through beside the discounted price.
            goodsViewHolder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            goodsViewHolder.priceText.setText("￥"+MoneyFormatter.format(bean.Price));

            goodsViewHolder.typeText.setText(bean.ModelDetails);
            // Shows the item's own ticket use, for example 使用2抵扣券抵扣 followed by the formatted
            // money.
            goodsViewHolder.couponText.setText("使用"+bean.UseGoldCount+"抵扣券抵扣"+MoneyFormatter.format(bean.UseGoldMoney));
        }
    }
}
