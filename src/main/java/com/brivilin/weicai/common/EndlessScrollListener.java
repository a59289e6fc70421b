/*
 * Triggers paging from a RecyclerView's scroll events. On each downward move onScrolled checks
 * whether the last item is visible, and the loading and noMore flags hold it back until the caller
 * reacts.
 */
package com.brivilin.weicai.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when a downward scroll shows the last row, then waits for loadFinished.
 * After setNoMore(true) it stays quiet until setNoMore(false).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager layoutManager;
    private boolean loading;
    private boolean noMore;

    /**
     * The list's own layout manager is used; it must be a LinearLayoutManager (a grid is one).
     */
    public EndlessScrollListener() {
    }

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward or still moves (dy <= 0) never load, and nothing loads while a load is pending or
        // the list is marked complete.
        if (dy <= 0 || loading || noMore) {
            return;
        }
        LinearLayoutManager manager = layoutManager != null ? layoutManager
                : (LinearLayoutManager) recyclerView.getLayoutManager();
        // With 20 items, a load starts once position 19 is visible.
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            // Set before the call so that a scroll during onLoadMore cannot fire it twice; only
            // loadFinished clears it.
            loading = true;
            onLoadMore();
        }
    }

    public void loadFinished() {
        loading = false;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }
}
