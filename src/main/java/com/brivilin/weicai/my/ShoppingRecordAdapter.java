/*
 * Lays out a shopping-order list held flat in items. Each order is a Header row, one Body row per
 * product and a Footer row, in that order. getItemViewType picks one of three layouts for each
 * data row by the row object's class, and onBindItemViewHolder fills it in, choosing the footer's
 * buttons by OrderState. The footer buttons call cancelOrder or deleteOrder, which send the
 * request to the server and, on success, mark the order's rows closed or remove them from items,
 * then redraw the whole list. removeOrder performs the same deletion by order id for callers
 * outside the adapter.
 */
package com.brivilin.weicai.my;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.buy.ExpressActivity;
import com.brivilin.weicai.buy.PayBillActivity;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.BaseResp;
import com.brivilin.weicai.model.ShoppingOrder.Body;
import com.brivilin.weicai.model.ShoppingOrder.Footer;
import com.brivilin.weicai.model.ShoppingOrder.Header;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.widget.ConfirmDialog;

import java.util.Iterator;

public class ShoppingRecordAdapter extends BaseRecyclerAdapter {
    /**
     * Serves as the inflation context, Glide context and resource source, hosts the confirm
     * dialogs, and starts the detail, payment and tracking screens.
     */
    private BaseActivity activity;

    /**
     * These must differ from each other and from the base adapter's types, because getItemViewType
     * and onBindItemViewHolder switch on them.
     */
    private final int TYPE_HEADER = 11;     //订单信息
    private final int TYPE_BODY = 12;       //商品详情
    private final int TYPE_FOOTER = 13;     //订单操作

    public ShoppingRecordAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Rows the base adapter does not report as TYPE_ITEM keep their base type. An object that is
     * not a Header, Body or Footer falls back to the body layout and is then cast to Body when
     * bound.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);

        // 1001 为普通数据条目，按条目内容细分类型
        if (viewType == TYPE_ITEM) {
            if (items.get(position) instanceof Header) {
                viewType = TYPE_HEADER;
            } else if (items.get(position) instanceof Body) {
                viewType = TYPE_BODY;
            } else if (items.get(position) instanceof Footer) {
                viewType = TYPE_FOOTER;
            } else {
                viewType = TYPE_BODY;
            }
        }

        return viewType;
    }

    /**
     * Builds holders only for the three refined types; any other view type returns null here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(activity).inflate(R.layout.item_shopping_record_head, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_BODY:
                View view = LayoutInflater.from(activity).inflate(R.layout.item_shopping_record_body, parent, false);
                holder = new BodyViewHolder(view);
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(activity).inflate(R.layout.item_shopping_record_foot, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
        }
        return holder;
    }

    /**
     * The type is derived again from position, and object is cast to the class that matches it, so
     * a row's class and its view type must agree.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position, Object object) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = ((HeaderViewHolder) holder);
                final Header header = ((Header) object);

                headerViewHolder.orderIdText.setText("订单编号：" + header.OrderId);
                // States 2 and 3 both show closed, and 5 and 6 both show awaiting receipt. A code
                // outside 0 to 8 leaves the status text from the holder's previous binding.
                switch (header.OrderState) {
                    case 0: //待付款
                        headerViewHolder.statusText.setText("待支付");
                        break;
                    case 1: //商品已下架
                        headerViewHolder.statusText.setText("商品下架");
                        break;
                    case 2: //支付超时
                    case 3: //交易关闭
                        headerViewHolder.statusText.setText("交易关闭");
                        break;
                    case 4: //待发货
                        headerViewHolder.statusText.setText("待发货");
                        break;
                    case 5:
                    case 6:
                        headerViewHolder.statusText.setText("待收货");
                        break;
                    case 7: //订单错误
                        headerViewHolder.statusText.setText("订单错误");
                        break;
                    case 8: //已完成
                        headerViewHolder.statusText.setText("已完成");
                        break;
                }
                break;
            case TYPE_BODY:
                BodyViewHolder bodyViewHolder = ((BodyViewHolder) holder);
                final Body body = ((Body) object);

                // Glide cancels any earlier load still pending for this recycled image view before
                // loading the cover.
                Glide.with(activity).load(body.Cover).into(bodyViewHolder.picImage);

                bodyViewHolder.discountPriceText.setText("￥" + body.DiscountPrice);
                // Strike-through marks the original price beside the discounted one; the paint's
                // other flags are kept.
                bodyViewHolder.priceText.getPaint().setFlags(bodyViewHolder.priceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                bodyViewHolder.priceText.setText("￥" + body.Price);
                bodyViewHolder.nameText.setText(body.ModelName);
                bodyViewHolder.quantityText.setText("x " + body.Count);
                bodyViewHolder.typeText.setText(body.ModelDetails);

                // Tapping any product row opens the detail screen of the order that product
                // belongs to.
                bodyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity, ShoppingOrderDetailActivity.class).putExtra("id", body.OrderId));
                    }
                });
                break;
            case TYPE_FOOTER:
                FooterViewHolder footerViewHolder = ((FooterViewHolder) holder);
                final Footer footer = (Footer) object;

                footerViewHolder.numberText.setText("共" + footer.GoodsCount);

                // The formatted total is split into everything before its last three characters
                // and those three, drawn in two views; for example "128.50" becomes "128" and
                // ".50". The formatted string must have at least three characters.
                String totalPrice = MoneyFormatter.format(footer.TotalPrice);
                footerViewHolder.priceText.setText(totalPrice.substring(0, totalPrice.length() - 3));
                footerViewHolder.priceDecimalText.setText(totalPrice.substring(totalPrice.length() - 3));

                // Holders are recycled, so visibility, tip, background, color and click listeners
                // are reset to defaults before the state switch. Each case then hides or restyles
                // only what differs from those defaults.
                footerViewHolder.operateLayout.setVisibility(View.VISIBLE);
                footerViewHolder.operateText1.setVisibility(View.VISIBLE);
                footerViewHolder.operateText2.setVisibility(View.VISIBLE);
                footerViewHolder.operateText1.setOnClickListener(null);
                footerViewHolder.operateText2.setOnClickListener(null);
                footerViewHolder.tipText.setText(null);
                footerViewHolder.operateText2.setBackgroundResource(R.drawable.stroke_round_rect_grey);
                footerViewHolder.operateText2.setTextColor(activity.getResources().getColor(R.color.app_text));

                // Buttons by state: 0 gives cancel and pay, 2 and 3 delete only, 5 and 6 tracking
                // only, 8 delete and tracking, while 1 and 4 hide the button row. A code outside 0
                // to 8 keeps the reset defaults, with no listeners.
                switch (footer.OrderState) {
                    case 0: //待付款
                        footerViewHolder.operateText1.setText("取消订单");
                        footerViewHolder.operateText2.setText("去支付");
                        // Only the pay button gets the solid background and red text; the reset
                        // above brings back the grey outline for the other states.
                        footerViewHolder.operateText2.setBackgroundResource(R.drawable.solid_round_white5);
                        footerViewHolder.operateText2.setTextColor(activity.getResources().getColor(R.color.red3));

                        // The footer is captured here; its order block is found again when the
                        // reply arrives.
                        footerViewHolder.operateText1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ConfirmDialog(activity).setMessage("确认取消订单？").build().setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm(ConfirmDialog dialog) {
                                        cancelOrder(position, footer);
                                    }
                                }).show();
                            }
                        });

                        // Payment happens on a separate screen opened with the order id, and the
                        // list is not changed from here.
                        footerViewHolder.operateText2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.startActivity(new Intent(activity, PayBillActivity.class).putExtra("id", footer.OrderId));
                            }
                        });
                        break;
                    case 1: //商品已下架
                        // A delisted order offers no action, so the whole button row is hidden.
                        footerViewHolder.operateLayout.setVisibility(View.GONE);
                        break;
                    // Case 2 has no break, so after it sets the timeout tip it also runs case 3's
                    // delete setup.
                    case 2: //支付超时
                        footerViewHolder.tipText.setText("支付超时");
                    case 3: //交易关闭
                        footerViewHolder.operateText1.setText("删除订单");
                        footerViewHolder.operateText2.setVisibility(View.GONE);

                        footerViewHolder.operateText1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The order is deleted only after the user confirms the dialog;
                                // dismissing it does nothing.
                                new ConfirmDialog(activity).setMessage("确认删除订单？").build().setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm(ConfirmDialog dialog) {
                                        deleteOrder(position, footer);
                                    }
                                }).show();
                            }
                        });
                        break;
                    case 4: //待发货
                        // An order awaiting shipment offers no action, so the button row is
                        // hidden.
                        footerViewHolder.operateLayout.setVisibility(View.GONE);
                        break;
                    case 5:
                    case 6:
                        footerViewHolder.operateText1.setText("查看物流");
                        // Tracking opens ExpressActivity with the order id.
                        footerViewHolder.operateText1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.startActivity(new Intent(activity, ExpressActivity.class).putExtra("id", footer.OrderId));
                            }
                        });
                        footerViewHolder.operateText2.setVisibility(View.GONE);
                        break;
                    case 7: //订单错误
                        footerViewHolder.operateText1.setText("查看原因");
                        footerViewHolder.operateText2.setVisibility(View.GONE);
                        break;
                    case 8: //已完成
                        // A completed order uses both buttons: the first deletes after
                        // confirmation, and the second, left in the default grey style, opens
                        // tracking.
                        footerViewHolder.operateText1.setText("删除订单");
                        footerViewHolder.operateText2.setText("查看物流");

                        footerViewHolder.operateText1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ConfirmDialog(activity).setMessage("确认删除订单？").build().setListener(new ConfirmDialog.ConfirmDialogListener() {
                                    @Override
                                    public void onConfirm(ConfirmDialog dialog) {
                                        deleteOrder(position, footer);
                                    }
                                }).show();
                            }
                        });

                        footerViewHolder.operateText2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.startActivity(new Intent(activity, ExpressActivity.class).putExtra("id", footer.OrderId));
                            }
                        });
                        break;
                }

                break;
        }
    }

    /**
     * 删除订单
     *
     * @param position 待删除订单Footer的下标
     * @param footer   订单Footer
     */
    private void deleteOrder(final int position, final Footer footer) {
        // On success, the order's Header, Bodies and Footer are found by its id, as the list may
        // have changed since the footer was bound. A failure is shown and leaves the list unchanged.
        ServiceFactory.create()
                .url("MALL/DeleteOrder")
                .param("orderId", footer.OrderId)
                .execute(new ApiRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromHttpCache) {
                        ToastUtil.show("订单删除成功");
                        removeOrderById(footer.OrderId);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The throwable's message becomes the toast text, and the request is not
                        // retried.
                        ToastUtil.show(t.getMessage());
                    }
                });
    }

    /**
     * Deletes an order by id with the same server call, toasts and local removal as deleteOrder.
     * If no Header in items carries that id, the list is only redrawn.
     */
    public void removeOrder(final int orderId) {
        ServiceFactory.create()
                .url("MALL/DeleteOrder")
                .param("orderId", orderId)
                .execute(new ApiRequest.ResponseCallback<BaseResp>() {
                    @Override
                    public void onSuccess(BaseResp resp, boolean fromHttpCache) {
                        ToastUtil.show("订单删除成功");
                        removeOrderById(orderId);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtil.show(t.getMessage());
                    }
                });
    }

    /**
     * 取消待支付的订单
     *
     * @param position 订单Footer的下标
     * @param footer   订单Footer
     */
    private void cancelOrder(final int position, final Footer footer) {
        // On success the order is marked closed locally instead of reloading, so its footer
        // switches to the delete action. The footer's position is looked up then, as the list may
        // have changed since it was bound.
        ServiceFactory.create()
                .url("MALL/CancelOrder").param("orderId", footer.OrderId).execute(new ApiRequest.ResponseCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp, boolean fromHttpCache) {
                ToastUtil.show("订单取消成功");
                // indexOf compares with equals, and if the footer is no longer in items the local
                // rows are left alone, even though the server has already cancelled the order. The
                // index found, together with BodyCount, locates the order's Header.
                if (items.indexOf(footer) >= 0)
                    markOrderClosed(items.indexOf(footer), footer.BodyCount);
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtil.show(t.getMessage());
            }
        });
    }

    /**
     * 删除指定订单的Header、商品条目和Footer
     *
     * @param position  待移除订单Footer的下标
     * @param itemCount 订单中的商品条目数
     */
    private void removeItems(int position, int itemCount) {
        // Removes itemCount + 2 rows, starting at the Header found from the Footer index. For
        // example, with the footer at 6 and 2 products, index 3 is removed four times, because
        // each removal shifts the next row of the order into index 3.
        for (int i = 0; i < itemCount + 2; i++) {
            items.remove(position - itemCount - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Walks items once. The Header whose OrderId matches is removed and sets clean; each Body
     * after it is removed, and the first Footer after it is removed and ends the walk. Rows before
     * the match are kept. Example: [H1, B, F, H2, B, B, F] with id 2 leaves [H1, B, F]. Removal
     * goes through the iterator so the walk can go on after each removal.
     */
    private void removeOrderById(int orderId) {
        Iterator<Object> iterator = items.iterator();
        boolean clean = false;
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof Header) {
                if (((Header) item).OrderId == orderId){
                    iterator.remove();
                    clean = true;
                }
            } else if (item instanceof Body) {
                if (clean){
                    iterator.remove();
                }
            } else if (item instanceof Footer) {
                if (clean){
                    iterator.remove();
                    break;
                }
            }
        }
        // Redraws the whole list, because the range of removed rows is not recorded.
        notifyDataSetChanged();
    }

    /**
     * 将指定订单的订单状态置为关闭
     *
     * @param position  订单Footer的下标
     * @param itemCount 订单中的商品条目数
     */
    private void markOrderClosed(int position, int itemCount) {
        ((Header) items.get(position - itemCount - 1)).OrderState = 3;
        ((Footer) items.get(position)).OrderState = 3;
        // Both the Header and the Footer are set to 3, so the status text and the buttons agree.
        // BodyCount must equal the number of Body rows: with the footer at 7 and BodyCount 2, the
        // header is read at 7 - 2 - 1 = 4.
        notifyDataSetChanged();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderIdText;
        private TextView statusText;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            orderIdText = ((TextView) itemView.findViewById(R.id.tvOrderId));
            statusText = ((TextView) itemView.findViewById(R.id.tvStatus));
        }
    }

    /**
     * priceText gets the strike-through flag each time it is bound, in addition to its existing
     * paint flags.
     */
    private class BodyViewHolder extends RecyclerView.ViewHolder {
        private ImageView picImage;

        private TextView nameText;
        private TextView typeText;
        private TextView discountPriceText;
        private TextView priceText;
        private TextView quantityText;

        public BodyViewHolder(View itemView) {
            super(itemView);

            this.picImage = ((ImageView) itemView.findViewById(R.id.ivPic));
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            discountPriceText = (TextView) itemView.findViewById(R.id.tvPriceDiscount);
            priceText = (TextView) itemView.findViewById(R.id.tvPrice);
            quantityText = (TextView) itemView.findViewById(R.id.tvNumber);
        }
    }

    /**
     * Holds the total count, the price split across two views, an optional tip and two action
     * buttons, whose visibility, style and listeners are reset on every bind.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private TextView priceText;
        private TextView priceDecimalText;
        private LinearLayout operateLayout;
        private TextView operateText1;
        private TextView operateText2;
        private TextView tipText;


        public FooterViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.tvTotalNumber);
            priceText = (TextView) itemView.findViewById(R.id.tvTotalPrice);
            priceDecimalText = (TextView) itemView.findViewById(R.id.tvTotalPriceDecimal);
            operateLayout = (LinearLayout) itemView.findViewById(R.id.vOperate);
            operateText1 = (TextView) itemView.findViewById(R.id.tvOperate1);
            operateText2 = (TextView) itemView.findViewById(R.id.tvOperate2);
            tipText = (TextView) itemView.findViewById(R.id.tvTip);
        }

    }
}
