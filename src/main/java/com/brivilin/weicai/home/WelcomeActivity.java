/*
 * First-run guide: a pager of three full-bleed images followed by a blank page. The user leaves by
 * tapping the third image or by swiping onto the blank page. Leaving by swipe is checked against
 * both the selected page and the scroll state, and back is disabled.
 */
package com.brivilin.weicai.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivilin.weicai.R;

public class WelcomeActivity extends Activity {
    private int[] guideImages = new int[]{R.mipmap.loading1, R.mipmap.loading2, R.mipmap.loading3};
    private int currentPage;
    private int scrollState;
    private ViewPager pager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupPager();
    }

    private void setupPager() {
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three images plus the trailing blank page.
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(WelcomeActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // the last page stays blank; settling on it closes the guide
                if (position != getCount() - 1) {
                    iv.setImageResource(guideImages[position]);
                }
                // Page 2, the last image, closes the guide on tap.
                if (position  == getCount() - 2) {
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
                // Added with the container's own layout params so the image fills the page.
                container.addView(iv, container.getLayoutParams());
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Paired with instantiateItem: the view itself is the page key.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                finishAfterLastPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                finishAfterLastPage();
            }
        });
    }

    /**
     * Finishes only when the blank page is selected and scrolling has stopped. For example, on a
     * swipe from page 2, onPageSelected(3) arrives while the pager is still settling and does
     * nothing; the later change to the idle state finishes the guide.
     */
    private void finishAfterLastPage() {
        if (currentPage == pager.getAdapter().getCount() - 1 && scrollState == ViewPager.SCROLL_STATE_IDLE)
            finish();
    }

    @Override
    public void onBackPressed() {

    }
}
