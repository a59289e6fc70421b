/*
 * Shows a shop page with a banner, scrollable tag tabs and a two-column grid of goods that
 * supports pull-to-refresh and load-more. The first load runs once, only when the view exists and
 * the page is visible to the user. It fetches tag 0's first goods page and the tag list. One
 * request method fetches every goods page: a zero cursor replaces a tag's cached list, and a
 * non-zero cursor appends to it. Tab selection, refresh and load-more all act on the tagId field.
 * The cache lets a revisited tab reuse its list without a new request, and scrolling the grid
 * slides the banner and tabs up with it.
 */
package com.brivilin.weicai.buy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.common.EndlessScrollListener;
import com.brivilin.weicai.common.SpaceItemDecoration;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.home.HomeBaseDialog;
import com.brivilin.weicai.model.RespBanner;
import com.brivilin.weicai.model.RespGoods;
import com.brivilin.weicai.model.RespGoodsTag;

import java.util.List;

public class ShopFragment extends HomeBaseDialog {
    private LinearLayout searchLayout;
    private ImageView cartIcon;
    private ConvenientBanner banner;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GoodsAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Selected tag; it starts at 0, the same tag the first load requests, and changes only when a
     * tab is selected.
     */
    private int tagId;

    /**
     * Goods lists keyed by tag id. Tag 0 is the list fetched on first load; pull-to-refresh fetches
     * the selected tag's list. Load-more appends into the list stored here.
     */
    private SparseArray<List<RespGoods.Bean>> goodsCache = new SparseArray<>();
    /**
     * Null until the tag request succeeds; tabs are created only after it is assigned, so the tab
     * listener can always index into it.
     */
    private List<RespGoodsTag.Bean> tags;
    /**
     * Largest upward shift, in pixels, applied to the banner and tabs while the grid scrolls.
     */
    private int scrollRange = DensityUtil.dpToPx(125.0F);
    /**
     * Cleared the first time loading starts, so later visibility changes reload only after the
     * tag request failed.
     */
    private boolean needLoad = true;
    /**
     * Both flags must be true for loadIfReady to start the first load, because visibility and view
     * creation can arrive in either order.
     */
    private boolean viewCreated;
    private boolean userVisible;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be bound before loadIfReady runs, since it uses refreshLayout.
        initViews(view);
        viewCreated = true;
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view exists; loadIfReady then waits until onViewCreated
        // calls it again.
        userVisible = isVisibleToUser;
        loadIfReady();
    }

    // Loads the first data only once, after the view exists and the page is visible.
    private void loadIfReady() {
        if (needLoad && viewCreated && userVisible) {
            needLoad = false;
            // The spinner stays until the first goods response or failure stops it in loadGoods.
            refreshLayout.setRefreshing(true);
            loadGoods(0, 0, "");
            loadTags();
        }
    }

    private void initViews(View view) {
        searchLayout = (LinearLayout) view.findViewById(R.id.llSearch);
        cartIcon = (ImageView) view.findViewById(R.id.ivCart);
        banner = (ConvenientBanner) view.findViewById(R.id.banner);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // Tags come from the server, so their count is unknown and the tabs scroll sideways.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions follow the order of tags, because loadTags adds one tab per entry
                // in that order.
                tagId = tags.get(tab.getPosition()).TagId;
                // A tag whose request failed is never cached, so selecting it again retries the
                // first page.
                if (goodsCache.get(tagId) == null)
                    loadGoods(tagId, 0, "");
                else
                    adapter.setData(goodsCache.get(tagId));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        searchLayout.setOnClickListener(this);
        cartIcon.setOnClickListener(this);

        // The spinner runs from 111dp down to 111dp plus 100 px; at density 2 that is 222 to 322
        // px. Both values move to 236dp once banners load.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dpToPx(111.0F), DensityUtil.dpToPx(111.0F) + 100);
        // A refresh re-fetches the selected tag's first page, which replaces that tag's cached
        // list.
        refreshLayout.setOnRefreshListener(() -> loadGoods(tagId, 0, ""));
        adapter = new GoodsAdapter();
        // GridLayoutManager extends LinearLayoutManager, which the cast in the scroll listener
        // below depends on.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter.attach(getActivity(), recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(4.0F), 2));
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(recyclerView, new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                List<RespGoods.Bean> goods = goodsCache.get(tagId);
                // With no list yet or an empty one there is no cursor, so nothing is requested.
                if (goods != null && !goods.isEmpty()) {
                    // The last loaded item's order index and modify time form the cursor for the
                    // next page.
                    RespGoods.Bean lastBean = goods.get(goods.size() - 1);
                    loadGoods(tagId, lastBean.Orderindex, lastBean.ModifyTime);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moves the banner and tabs up with the list, at most by scrollRange.
                if (banner.getVisibility() == View.VISIBLE) {
                    View top = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(0);
                    if (top != null) {
                        // Example: with 236dp top padding, if item 0's top sits 60 px above the
                        // padding, both views move up 60 px; the shift never exceeds scrollRange.
                        // When item 0 is off screen, the last shift stays.
                        int distance = Math.min(recyclerView.getPaddingTop() - top.getTop(), scrollRange);
                        ViewCompat.setTranslationY(banner, -distance);
                        ViewCompat.setTranslationY(tabLayout, -distance);
                    }
                }
            }
        });
        // The banner loads as soon as the views exist, whether or not the page is visible.
        loadBanner(banner);
    }

    private void loadTags() {
        request(2).url("Mall/GetGoodsTag")
                .execute(new ApiRequest.ResponseCallback<RespGoodsTag>() {
                    @Override
                    public void onSuccess(RespGoodsTag result, boolean cached) {
                        tags = result.Data;
                        for (int i = 0; i < tags.size(); i++) {
                            tabLayout.addTab(tabLayout.newTab().setText(tags.get(i).TagName));
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // This lets the next visibility change rerun loadIfReady, which also
                        // reloads tag 0's goods.
                        needLoad = true;
                    }
                });
    }

    @Override
    protected void onViewClick(View view) {
        // The base class handles the click first, then the search and cart ids open their screens.
        super.onViewClick(view);
        switch (view.getId()) {
            case R.id.llSearch:
                startActivity(new Intent(getActivity(), SearchHistoryActivity.class));
                break;
            case R.id.ivCart:
                startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                break;
        }
    }

    private void loadBanner(ConvenientBanner banner) {
        TextFormat.setupBanner(banner, "mall", "MALL_TOP_BANNER",
                new ApiRequest.ResponseCallback<RespBanner>() {
                    @Override
                    public void onSuccess(RespBanner result, boolean cached) {
                        // Only a non-empty banner list pushes the grid and the spinner down to
                        // 236dp, leaving room above the first row; otherwise the earlier offsets
                        // stay.
                        if (result.Data != null && !result.Data.isEmpty()) {
                            refreshLayout.setProgressViewOffset(false, DensityUtil.dpToPx(236.0F), DensityUtil.dpToPx(236.0F) + 100);
                            recyclerView.setPadding(0, DensityUtil.dpToPx(236.0F), 0, 0);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
    }

    private void loadGoods(int tagId, int lastOrderIndex, String lastModifyTime) {
        // Each page asks for up to 20 goods with an empty keyword.
        request(1).url("Mall/GetGoodsList")
                .param("tagId", tagId)
                .param("keyword", "")
                .param("pageCount", 20)
                .param("lastOrderindex", lastOrderIndex)
                .param("lastModifyTime", lastModifyTime)
                .execute(new ApiRequest.ResponseCallback<RespGoods>() {
                    @Override
                    public void onSuccess(RespGoods result, boolean cached) {
                        // tagId here is the parameter, not the field, so a response is filed under
                        // the tag it was requested for even after a tab switch, and shown only
                        // while that tag is selected.
                        if (lastOrderIndex == 0) {
                            // A zero cursor marks a first page, so the spinner stops and the
                            // fetched list replaces the tag's cache.
                            refreshLayout.setRefreshing(false);
                            goodsCache.put(tagId, result.Data);
                            if (tagId == ShopFragment.this.tagId)
                                adapter.setData(goodsCache.get(tagId));
                        } else {
                            adapter.setLoadingMore(false);
                            // Load-more only requests when this tag's cached list is non-empty, so
                            // the list exists here.
                            goodsCache.get(tagId).addAll(result.Data);
                            adapter.notifyDataSetChanged();
                            // A short page ends the list. For example, 20 items returned means
                            // more may follow, but 7 means show no more. This only happens while
                            // the tag is still selected.
                            if (result.Data.size() < 20 && tagId == ShopFragment.this.tagId) {
                                adapter.showNoMore();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // The callback cannot tell a first page from a later one, so it stops both
                        // indicators.
                        refreshLayout.setRefreshing(false);
                        adapter.setLoadingMore(false);
                    }
                });
    }

    /**
     * Items are RespGoods.Bean; onBindItemViewHolder casts each one.
     */
    private class GoodsAdapter extends BaseRecyclerAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop, parent, false);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, final Object data) {
            // Adapter items are goods beans, so this cast holds for every bound item.
            final RespGoods.Bean bean = (RespGoods.Bean) data;
            GoodsViewHolder viewHolder = (GoodsViewHolder) holder;
            viewHolder.nameView.setText(bean.GoodsName);
            Glide.with(getActivity()).load(bean.GoodsCover).into(viewHolder.picture);
            viewHolder.soldView.setText("已抢" + bean.SoldCount + "件");
            viewHolder.priceView.setText(MoneyFormatter.formatPrice(bean.MinDiscountPrice));
            // RefundBonus is formatted with %d, so it must stay an integer type.
            viewHolder.giftView.setText(String.format("购后返%d猜豆", bean.RefundBonus));
            Glide.with(getActivity()).load(bean.HotTagName).into(viewHolder.statusView);
            // Visibility is set in both branches because holders are reused; a recycled row would
            // otherwise keep the previous item's tag state.
            if (bean.IsPromotion)
                viewHolder.tagView.setVisibility(View.VISIBLE);
            else
                viewHolder.tagView.setVisibility(View.GONE);
            viewHolder.percentView.setText("抵" + bean.MaxCouponDiscount + "%");
            viewHolder.couponView.setText("可用抵扣券 " + bean.MaxCouponCount);
            // The listener is replaced on every bind, so a reused row opens the item it currently
            // shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), GoodsDetailActivity.class)
                            .putExtra("id", bean.GoodsId));
                }
            });
        }
    }

    /**
     * Looks up the row's views once per holder, so binding only sets their contents.
     */
    private class GoodsViewHolder extends RecyclerView.ViewHolder {
        private ImageView picture;
        private TextView tagView;
        private TextView nameView;
        private TextView couponView;
        private TextView giftView;
        private TextView priceView;
        private TextView soldView;
        private TextView percentView;
        private ImageView statusView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.ivPic);
            tagView = (TextView) itemView.findViewById(R.id.tvTag);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            couponView = (TextView) itemView.findViewById(R.id.tvCoupon);
            giftView = (TextView) itemView.findViewById(R.id.tvGift);
            priceView = (TextView) itemView.findViewById(R.id.tvPrice);
            soldView = (TextView) itemView.findViewById(R.id.tvSellCount);
            percentView = (TextView) itemView.findViewById(R.id.tvPercent);
            statusView = (ImageView) itemView.findViewById(R.id.ivStatus);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
