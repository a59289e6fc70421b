/*
 * Shows the mall order lists under five fixed tabs, swapping in a new OrderListFragment built from
 * the tab's position on each selection. While alive, it listens on the EventBus and closes itself
 * when a RefreshEvent arrives.
 */
package com.brivilin.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.Events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商城订单记录
 */

public class ShoppingRecordActivity extends BaseActivityWithTitleWhite {

    private TabLayout tabLayout;

    /**
     * This order fixes the positions 0–4 passed to OrderListFragment.newInstance.
     */
    private String[] tabTitles = {
            "全部","待支付","待发货","待收货","已完成"
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_record);
        setTitleText("商城订单");
        initTabs();
        // Paired with unregister in onDestroy, so the bus drops its reference to this activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Any RefreshEvent closes this screen rather than reloading the list.
     */
    @Subscribe
    public void onEvent(Events.RefreshEvent event){
        finish();
    }

    /**
     * SyncEvent is received but causes no action.
     */
    @Subscribe
    public void onEvent(Events.SyncEvent event){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initTabs(){
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // The first tab added becomes selected before the listener is attached, so position 0 is
        // put in by hand here, in place of any list restored after a recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container,OrderListFragment.newInstance(0))
                .commit();

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A fresh fragment replaces the old one on each selection, so the list is built
                // again rather than kept.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container,OrderListFragment.newInstance(tab.getPosition()))
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
