/*
 * A flow layout of text tags. setTags builds one TextView per string and ties its click to the
 * listener with its index. onMeasure walks the children to find the wrapped height, and onLayout
 * repeats the same walk to place them. Both walks must share the wrap rule and gap, or the rows
 * placed would not match the measured height.
 */
package com.brivilin.weicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.R;

import java.util.List;

/**
 * Words shown as tappable tags, left to right, wrapping onto new lines.
 */
public class TagView extends ViewGroup {

    public static class Tag {
        public String text;

        public Tag(String text) {
            this.text = text;
        }
    }

    public interface OnTagClickListener {
        void onTagClick(int position, Tag tag);
    }

    /**
     * 10dp in pixels: the space between tags in both directions, and half of it is their vertical
     * padding.
     */
    private final int gap;
    private OnTagClickListener listener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (10 * getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows these words in order; null or an empty list clears the view.
     */
    public void setTags(List<String> texts) {
        removeAllViews();
        if (texts == null) return;
        for (int i = 0; i < texts.size(); i++) {
            final int position = i;
            final Tag tag = new Tag(texts.get(i));
            TextView tagView = new TextView(getContext());
            tagView.setText(tag.text);
            tagView.setTextColor(getResources().getColor(R.color.app_text));
            tagView.setBackgroundResource(R.drawable.stroke_round_rect_grey);
            tagView.setPadding(gap, gap / 2, gap, gap / 2);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set after setTags.
                    if (listener != null) listener.onTagClick(position, tag);
                }
            });
            addView(tagView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Only a tag that is not first in its row wraps, so a tag wider than the view sits
            // alone on its row. Example: width 300, gap 20, tags 120 and 200: x becomes 140, and
            // 140 + 200 > 300 moves the second tag down.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // x carries a trailing gap, which counts in the next fit test but never adds to the
            // last tag.
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // y does not include the last row, so its height is added here. The total height is then
        // limited by resolveSize against the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
