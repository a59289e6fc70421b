/*
 * Sets each cell's insets so that every cell in a spanCount-column grid gives up the same width,
 * while the outer edges and the gaps between columns all equal space.
 */
package com.brivilin.weicai.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps around and between the cells of a grid; spanCount must match the grid's columns.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each column gives up the same width, so the cells stay equally wide.
        outRect.left = space - column * space / spanCount;
        // With space 30 and 3 columns, column 0 gets left 30 and right 10, column 1 gets 20 and
        // 20, and column 2 gets 10 and 30, so every cell gives up 40 and each gap between columns
        // is 30.
        outRect.right = (column + 1) * space / spanCount;
        // Only the first row gets a top inset; every later row is spaced by the bottom inset of
        // the row above it.
        if (position < spanCount) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
