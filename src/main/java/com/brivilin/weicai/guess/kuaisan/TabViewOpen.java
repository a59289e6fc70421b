/*
 * Builds a horizontal strip of three equal-width text tabs in the constructor, with each tab's
 * index stored as its view tag. A tap on a different tab calls selectTab to recolour all tabs,
 * then tells the registered listener the new index.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;

/**
 * The open panel's three tabs, one per play, in the order of BetDialogFragment's openFragments.
 * It starts on tab 0 and reports a tap only when the tab changes.
 */
public class TabViewOpen extends LinearLayout implements View.OnClickListener {

    /**
     * The order matters: index i is both the tab's tag and the index reported to the listener.
     */
    private static final String[] TAB_NAMES = {"大小单双", "大小", "单双"};
    private int selectedTab;
    private OpenTabListener tabListener;

    public TabViewOpen(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Width 0 with weight 1 splits the row evenly among the tabs; each tab is 40dp high.
            addView(tab, new LayoutParams(0, DensityUtil.dpToPx(40), 1));
        }
        // Colours tab 0 without calling the listener, since no listener can be set during
        // construction.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        int tab = (Integer) v.getTag();
        if (selectedTab != tab) {
            selectTab(tab);
            if (tabListener != null) {
                tabListener.onTabSelected(tab);
            }
        }
    }

    /**
     * Updates selectedTab and repaints every child: the chosen tab is orange with white text, and
     * the others are white with app_text.
     */
    private void selectTab(int tab) {
        selectedTab = tab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            view.setBackgroundResource(i == tab ? R.color.orange : R.color.white);
            view.setTextColor(getResources().getColor(i == tab ? R.color.white : R.color.app_text));
        }
    }

    public void setTabListener(OpenTabListener listener) {
        this.tabListener = listener;
    }

    public interface OpenTabListener {

        /**
         * Receives the new tab index, 0 to 2.
         */
        void onTabSelected(int index);
    }
}
