/*
 * Presents a full-screen, non-cancelable guide dialog whose ViewPager shows the guide images
 * followed by one blank page. The dialog closes in two ways: the last image is tapped, or the user
 * swipes onto the blank page and the pager comes to rest there. Page selection and scroll-state
 * changes each record their value in a field and call checkLastPageDismiss. That method needs both
 * conditions at once: the last page index and the idle state.
 */
package com.brivilin.weicai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseDialog2;

public class WelcomeDialog extends BaseDialog2 {

    private ViewPager viewPager;
    private int currentPage;
    private int scrollState;
    /**
     * With three images the adapter reports 4 pages: positions 0 to 2 show these images and
     * position 3 stays blank.
     */
    private int[] guideImages = {R.mipmap.loading1, R.mipmap.loading2, R.mipmap.loading3};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViewPager(view);
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setWindowAnimations(R.style.anim_bottom_up);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        lp.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setLayout(lp.width, lp.height);
        getDialog().getWindow().setAttributes(lp);
    }

    private void initViewPager(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The extra last page is blank; swiping onto it closes the dialog
                return guideImages.length + 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The blank last page gets no image; guideImages has one fewer entry than
                // getCount, so indexing it there would go out of bounds.
                if (position != getCount() - 1) {
                    imageView.setImageResource(guideImages[position]);
                }
                // Only the last image page dismisses on tap (position 2 with three images).
                if (position == getCount() - 2) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                container.addView(imageView, container.getLayoutParams());
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                checkLastPageDismiss();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                checkLastPageDismiss();
            }
        });
    }

    private void checkLastPageDismiss() {
        // Example: with 4 pages, currentPage must be 3 and scrollState SCROLL_STATE_IDLE; if page
        // 3 is selected while the pager is still settling, the dialog waits for the idle callback.
        if (currentPage == viewPager.getAdapter().getCount() - 1 && scrollState == ViewPager.SCROLL_STATE_IDLE) {
            dismiss();
        }
    }


}
