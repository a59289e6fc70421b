/*
 * Shows the user's two balances and a row of tabs, one per turntable, above a pager whose pages
 * are circle or square turntable fragments chosen by type. onCreate finds the views and fills the
 * balances from the stored account, then requests the turntable list. Each reply rebuilds the tabs
 * and either creates the pager adapter or refreshes it. Tapping a tab moves the pager to that page
 * and moves the highlight from the previous tab to it.
 */
package com.brivilin.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.model.RespAccount;
import com.brivilin.weicai.model.RespTurntableBase;

import java.util.ArrayList;
import java.util.List;

public class TurntableActivity2 extends BaseActivity {

    private LinearLayout titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView rightButton;
    private LinearLayout balanceLayout;
    private TextView caidouText;
    private TextView couponText;
    private TextView msgText;
    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Empty until the first reply; both the tabs and the pager adapter read it by position.
     */
    private List<RespTurntableBase.Bean> turntables = new ArrayList<>();
    /**
     * Highlighted tab, null until the first tap; only the tab click handler sets it.
     */
    private TextView selectedTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turntable2);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        initViews();
        loadTurntableBases();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleBar = (LinearLayout) findViewById(R.id.rlTitleBar);
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleText = (TextView) findViewById(R.id.tvBarTitle);
        rightButton = (ImageView) findViewById(R.id.ivRight);
        balanceLayout = (LinearLayout) findViewById(R.id.ll);
        caidouText = (TextView) findViewById(R.id.tvCaidou);
        couponText = (TextView) findViewById(R.id.tvCoupon);
        msgText = (TextView) findViewById(R.id.tvMsg);
        tabLayout = (LinearLayout) findViewById(R.id.llTab);
        // Without a stored account, the two balance texts keep whatever the layout gives them.
        RespAccount account = UserSession.getAccount();
        if (account != null) {
            caidouText.setText(MoneyFormatter.format(account.Data.BounsMoney));
            couponText.setText(MoneyFormatter.format(account.Data.GoldMoney));
        }
    }

    private void setupPager() {
        // Keeps up to two pages on each side of the current one alive, so nearby turntable
        // fragments are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Only type 2 gives a square fragment; type 1 and every other type give a circle
                // fragment.
                return turntables.get(position).TurntableType == 1 ? CircleTurntableFragment.newInstance(turntables.get(position))
                        : turntables.get(position).TurntableType == 2 ? SquareTurntableFragment.newInstance(turntables.get(position))
                                : CircleTurntableFragment.newInstance(turntables.get(position));
            }

            @Override
            public int getCount() {
                // Reads the field on each call, so notifyDataSetChanged in the reply handler picks
                // up a replaced list.
                return turntables.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

    }

    private void loadTurntableBases() {
        request(1).url("Turntable/GetTurntableBaseInfo").useCache().execute(new ApiRequest.ResponseCallback<RespTurntableBase>() {
            @Override
            public void onSuccess(RespTurntableBase result, boolean isCache) {
                // Tabs and pager are built only after data arrives, since both depend on
                // turntables. A cached reply comes before the network one: the tabs are built
                // anew and the pager, set up once, is told of the new list.
                turntables = result.Data;
                tabLayout.removeAllViews();
                buildTabs();
                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    private void buildTabs() {
        for (int i = 0; i < turntables.size(); i++) {
            RespTurntableBase.Bean bean = turntables.get(i);
            // Tabs get 30dp of horizontal padding and 15dp of vertical padding.
            int padding = DensityUtil.dpToPx(30);
            final TextView tab = new TextView(context);
            // The tab label is the turntable's DrainMoney as plain digits.
            tab.setText(bean.DrainMoney + "");
            tab.setTextColor(getResources().getColor(R.color.white));
            // ARGB 0x22000000 is black at alpha 0x22, a faint tint that marks unselected tabs; the
            // click handler restores it on the previous tab.
            tab.setBackgroundColor(0x22000000);
            tab.setPadding(padding, DensityUtil.dpToPx(15), padding, DensityUtil.dpToPx(15));
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(index);
                    if (selectedTab != null) {
                        selectedTab.setBackgroundColor(0x22000000);
                    }
                    tab.setBackgroundColor(getResources().getColor(R.color.blue));
                    selectedTab = tab;

                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A negative left margin of 10dp makes each tab overlap the one before it, and shifts
            // the first tab 10dp left.
            lp.leftMargin = -DensityUtil.dpToPx(10);
            tabLayout.addView(tab, lp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
