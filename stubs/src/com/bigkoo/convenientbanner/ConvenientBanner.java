package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the banner library: pages made by Holders in a ViewPager, a row of indicator dots
 * at the bottom, and turning to the next page at a fixed interval (back to the first one when it
 * can loop).
 */
public class ConvenientBanner extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout pointView;
    private List<?> pages = Collections.emptyList();
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean manualPageable = true;
    private long turningMs;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            // Each page has one adapter position here, so turning jumps from the last page back to
            // page 0; the library's looping adapter instead keeps paging forward.
            if (next < pages.size()) {
                pager.setCurrentItem(next);
            } else if (canLoop && pages.size() > 1) {
                pager.setCurrentItem(0);
            }
            postDelayed(this, turningMs);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return manualPageable && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return manualPageable && super.onTouchEvent(ev);
            }
        };
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }
        });
        addView(pager);
        pointView = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(pointView, params);
    }

    /**
     * One page per item; each page's view comes from a new holder of the creator.
     */
    public ConvenientBanner setPages(final CBViewHolderCreator creator, final List<?> pages) {
        this.pages = pages;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                Holder holder = (Holder) creator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, pages.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildPoints();
        return this;
    }

    /**
     * The dots' images: ids[0] for the other pages, ids[1] for the current one.
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        buildPoints();
        return this;
    }

    private void buildPoints() {
        pointView.removeAllViews();
        if (indicatorIds == null) return;
        for (int i = 0; i < pages.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(5, 0, 5, 0);
            pointView.addView(point);
        }
        updatePoints();
    }

    private void updatePoints() {
        for (int i = 0; i < pointView.getChildCount(); i++) {
            ((ImageView) pointView.getChildAt(i)).setImageResource(indicatorIds[i == pager.getCurrentItem() ? 1 : 0]);
        }
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        pointView.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Here this only decides whether turning wraps to the first page; swiping never loops past
     * either end, unlike the library, where looping also applies to swiping.
     */
    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public ConvenientBanner startTurning(long intervalMs) {
        turningMs = intervalMs;
        // Turning keeps running while the user touches the pages; the library pauses it on touch
        // and resumes on release.
        removeCallbacks(turn);
        postDelayed(turn, intervalMs);
        return this;
    }

    /**
     * false: the pages no longer follow the finger.
     */
    public ConvenientBanner setManualPageable(boolean manualPageable) {
        this.manualPageable = manualPageable;
        return this;
    }
}
