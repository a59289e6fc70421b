/*
 * A base screen with the white title bar that shows a pull-to-refresh RecyclerView list.
 * Subclasses supply the item layout, view holder creation, binding, the current data list and
 * loadData. Pulling down calls loadData. When paging is enabled, scrolling to the end calls
 * onLoadMore, but only once getData holds items. The inner ItemAdapter inflates getItemLayout and
 * hands binding back to the subclass. The base class's loading hooks all drive the swipe spinner.
 */
package com.brivilin.weicai.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.base.BaseRecyclerAdapter;

import java.util.List;

public abstract class ListActivityWithTitleWhite<T> extends BaseActivityWithTitleWhite {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ListActivityWithTitleWhite<T>.ItemAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain views with the ids refreshLayout and recycler, or the casts
        // below get null.
        setContentView(R.layout.layout_refresh_recycler);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ListActivityWithTitleWhite.this.loadData();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ItemAdapter();
        // The load-more wiring is installed only here in onCreate, so isPagingEnabled must answer
        // correctly before super.onCreate returns in subclasses.
        if (isPagingEnabled()) {
            adapter.attach(context, recyclerView);
            adapter.setOnLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // This guard stops a next-page request before the first page exists. With null
                    // or empty data, reaching the end does nothing.
                    if (ListActivityWithTitleWhite.this.getData() != null && !ListActivityWithTitleWhite.this.getData().isEmpty()) {
                        ListActivityWithTitleWhite.this.onLoadMore();
                    }
                }
            });
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Subclasses return false to skip attach and the load-more listener and get a plain list.
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, T item);

    /**
     * Here it is used only for the emptiness check before loading more.
     */
    protected abstract List getData();

    protected abstract int getItemLayout();

    protected abstract void loadData();

    /**
     * Defaults to a no-op, so a paging subclass must override it to fetch the next page.
     */
    protected void onLoadMore() {
    }

    /**
     * Exposes the adapter so subclasses can give it the loaded items.
     */
    protected ListActivityWithTitleWhite<T>.ItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * This and the two loading overrides below send the base class's progress state to the swipe
     * spinner instead of a separate indicator.
     */
    @Override
    protected void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    protected void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * A non-static inner class, so it can call the outer activity's abstract hooks and use its
     * context.
     */
    public class ItemAdapter extends BaseRecyclerAdapter<T> {
        protected ItemAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent and attachToRoot false applies the parent's layout params
            // while leaving it to RecyclerView to attach the view.
            View itemView = LayoutInflater.from(ListActivityWithTitleWhite.this.context)
                    .inflate(ListActivityWithTitleWhite.this.getItemLayout(), parent, false);
            return ListActivityWithTitleWhite.this.createViewHolder(itemView);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, T item) {
            ListActivityWithTitleWhite.this.bindViewHolder(holder, position, item);
        }
    }
}
