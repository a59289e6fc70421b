/*
 * Lists search results in pages of 20, asking Mall/GetGoodsList with the "key" extra as the
 * keyword. Every fetched page goes into the goods list, which the adapter shares by reference.
 * loadData fetches the first page and replaces the list. onLoadMore uses the last row's Orderindex
 * and ModifyTime as the cursor for the next page. Both go through request id 1, so a new page
 * request cancels one still pending. A tap starts GoodsDetailActivity with the row's GoodsId.
 */
package com.brivilin.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ListActivityWithTitleWhite;
import com.brivilin.weicai.model.RespGoods;
import com.brivilin.weicai.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果: the goods matching the "key" extra, paged by the same cursor as the shop grid and shown
 * in the shop's item layout. A tap opens the goods.
 */
public class GoodsListActivity extends ListActivityWithTitleWhite<RespGoods.Bean> {
    /**
     * The same list object is handed to setData on every page, so clearing and appending here is
     * what the adapter shows.
     */
    private List<RespGoods.Bean> goods = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("搜索结果");
        // The dialog is closed in both the success and the failure callback.
        showLoading();
        loadData();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, final RespGoods.Bean bean) {
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tvName)).setText(bean.GoodsName);
        Glide.with(context).load(bean.GoodsCover).into((ImageView) view.findViewById(R.id.ivPic));
        // The hot tag is loaded as an image from HotTagName into ivStatus.
        Glide.with(context).load(bean.HotTagName).into((ImageView) view.findViewById(R.id.ivStatus));
        ((TextView) view.findViewById(R.id.tvSellCount)).setText("已抢" + bean.SoldCount + "件");
        ((TextView) view.findViewById(R.id.tvPrice)).setText(MoneyFormatter.formatPrice(bean.MinDiscountPrice));
        ((TextView) view.findViewById(R.id.tvGift)).setText(String.format("购后返%d猜豆", bean.RefundBonus));
        view.findViewById(R.id.tvTag).setVisibility(bean.IsPromotion ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tvPercent)).setText("抵" + bean.MaxCouponDiscount + "%");
        ((TextView) view.findViewById(R.id.tvCoupon)).setText("可用抵扣券 " + bean.MaxCouponCount);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tapped goods' GoodsId under the "id" extra.
                startActivity(new Intent(context, GoodsDetailActivity.class).putExtra("id", bean.GoodsId));
            }
        });
    }

    @Override
    protected List getData() {
        return goods;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_shop;
    }

    @Override
    protected void loadData() {
        // 0 and an empty time mark the first page.
        loadGoods(0, "");
    }

    @Override
    protected void onLoadMore() {
        // Expects at least one loaded row. Example: a last row with Orderindex 57 sends
        // lastOrderindex=57 and its ModifyTime, and the reply is appended.
        RespGoods.Bean last = goods.get(goods.size() - 1);
        loadGoods(last.Orderindex, last.ModifyTime);
    }

    /**
     * lastOrderIndex 0 asks for the first page and replaces the list, as in the shop grid.
     */
    private void loadGoods(final int lastOrderIndex, String lastModifyTime) {
        // The keyword is read from the "key" extra on each call; a missing extra is sent as an
        // empty value.
        request(1).url("Mall/GetGoodsList")
                .param("tagId", 0)
                .param("keyword", getIntent().getStringExtra("key"))
                .param("pageCount", 20)
                .param("lastOrderindex", lastOrderIndex)
                .param("lastModifyTime", lastModifyTime)
                .execute(new ApiRequest.ResponseCallback<RespGoods>() {
                    @Override
                    public void onSuccess(RespGoods result, boolean fromCache) {
                        hideLoading();
                        // Only the first-page call passes 0, so only it clears the rows already
                        // shown.
                        if (lastOrderIndex == 0) {
                            goods.clear();
                        }
                        goods.addAll(result.Data);
                        // setData also clears the no-more state and ends the listener's loading on
                        // every page, before the short-page check below may set no-more again.
                        getAdapter().setData(goods);
                        // A page shorter than pageCount is the last one.
                        if (result.Data.size() < 20) {
                            getAdapter().showNoMore();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        hideLoading();
                        // A failed page only ends the loading row; the rows already shown stay.
                        getAdapter().setLoadingMore(false);
                    }
                });
    }
}
