/*
 * Adds only a bottom inset to each item, so rows are separated by space pixels and the last row
 * also ends with that gap.
 */
package com.brivilin.weicai.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivilin.weicai.util.DensityUtil;

/**
 * A gap below each row of a list; 10dp unless given in pixels.
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration2() {
        // The 10dp default is converted to pixels once, when the decoration is built.
        this(DensityUtil.dpToPx(10));
    }

    public SpaceItemDecoration2(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
