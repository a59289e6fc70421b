/*
 * Feeds a RecyclerView with the subclass's item rows plus optional header, footer, empty and
 * load-more rows, and maps adapter positions to item indexes. attach makes the extra rows span a
 * grid's full width. setOnLoadMoreListener ties in an EndlessScrollListener. setData,
 * setLoadingMore and showNoMore keep the listener's loading and no-more state in step with the
 * adapter's own flags. Every state change calls notifyDataSetChanged, so all rows are rebuilt
 * rather than animated.
 */
package com.brivilin.weicai.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.common.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in order: the header view, the items (or the empty view while there are none), the footer
 * view, then a load-more row while a page loads or once there is no more. Data rows report type
 * 1001, so a subclass's own types must differ from the base's 1001 to 1005.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 1001;
    /**
     * The four fixed types must stay contiguous from TYPE_HEADER to TYPE_LOAD_MORE, because
     * isFixedType tests only that range.
     */
    private static final int TYPE_HEADER = 1002;
    private static final int TYPE_FOOTER = 1003;
    private static final int TYPE_EMPTY = 1004;
    private static final int TYPE_LOAD_MORE = 1005;

    /**
     * setData stores the caller's list itself without copying, so later appends by the caller show
     * after a notify.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * Kept from attach for building the load-more TextView; without attach, the parent's context
     * is used.
     */
    private Context context;
    private View headerView;
    private View footerView;
    private View emptyView;
    private EndlessScrollListener loadMoreListener;
    private boolean loadingMore;
    private boolean noMore;

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * position is the item's index in items.
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    /**
     * In a grid, the header, footer, empty and load-more rows take the whole width.
     */
    public void attach(Context context, RecyclerView recyclerView) {
        this.context = context;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 2, the header and load-more rows take 2 spans
                    // and each item row takes 1.
                    return isFixedType(getItemViewType(position)) ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setOnLoadMoreListener(RecyclerView recyclerView, EndlessScrollListener listener) {
        // Kept so that setData, setLoadingMore and showNoMore can reset its state; it is also
        // added to the RecyclerView's scroll listeners.
        loadMoreListener = listener;
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * The list is kept by reference: pages that the caller appends to it show after
     * notifyDataSetChanged. New data also ends the loading and no-more states.
     */
    public void setData(List<T> data) {
        // null yields an empty list, so items itself is never null after setData.
        items = data != null ? data : new ArrayList<T>();
        noMore = false;
        loadingMore = false;
        if (loadMoreListener != null) {
            loadMoreListener.setNoMore(false);
            loadMoreListener.loadFinished();
        }
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // Only the end of a load is reported to the listener; starting one just changes the row
        // shown.
        if (!loadingMore && loadMoreListener != null) {
            loadMoreListener.loadFinished();
        }
        notifyDataSetChanged();
    }

    public void showNoMore() {
        noMore = true;
        loadingMore = false;
        if (loadMoreListener != null) {
            loadMoreListener.setNoMore(true);
            loadMoreListener.loadFinished();
        }
        notifyDataSetChanged();
    }

    public void setHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void setFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        // With no empty view set, zero items simply give zero middle rows.
        return emptyView != null && items.isEmpty();
    }

    private boolean showsLoadMore() {
        // The load-more row never appears with no items, so an empty list shows only the empty
        // view, even after showNoMore.
        return (loadingMore || noMore) && !items.isEmpty();
    }

    private static boolean isFixedType(int viewType) {
        return viewType >= TYPE_HEADER && viewType <= TYPE_LOAD_MORE;
    }

    @Override
    public int getItemCount() {
        // Example: header, 3 items, footer and loading gives 1+3+1+1 = 6 rows. A header with no
        // items, an empty view and no footer gives 1+1 = 2.
        return (headerView != null ? 1 : 0) + (showsEmpty() ? 1 : items.size())
                + (footerView != null ? 1 : 0) + (showsLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView != null) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            // Shifting past the header makes the rest index the middle section from 0.
            position--;
        }
        // Example: with a header and 3 items, positions 1 to 3 become 0 to 2 and are TYPE_ITEM.
        int middle = showsEmpty() ? 1 : items.size();
        if (position < middle) {
            return showsEmpty() ? TYPE_EMPTY : TYPE_ITEM;
        }
        // Continuing the example, position 4 becomes 3, which equals middle, so it is the footer;
        // position 5 falls through to load-more.
        if (footerView != null && position == middle) {
            return TYPE_FOOTER;
        }
        // Any position past the footer is the load-more row, which getItemCount counts only while
        // showsLoadMore holds.
        return TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = headerView;
                break;
            case TYPE_FOOTER:
                view = footerView;
                break;
            case TYPE_EMPTY:
                view = emptyView;
                break;
            case TYPE_LOAD_MORE:
                // The 30 of padding is in pixels.
                TextView text = new TextView(context != null ? context : parent.getContext());
                text.setGravity(Gravity.CENTER);
                text.setPadding(0, 30, 0, 30);
                view = text;
                break;
            default:
                return onCreateItemViewHolder(parent, viewType);
        }
        // A recycled holder may still hold the single header, footer or empty view.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // A view given without layout params gets full width and its own height; one that has
        // params keeps them.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the holder, as set when it was created, so fixed rows are left as
        // the caller built them.
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_LOAD_MORE) {
            ((TextView) holder.itemView).setText(noMore ? "没有更多了" : "正在加载...");
        } else if (!isFixedType(viewType)) {
            // The header offset is undone here: with a header, adapter position 2 binds
            // items.get(1).
            int index = headerView != null ? position - 1 : position;
            onBindItemViewHolder(holder, index, items.get(index));
        }
    }
}
