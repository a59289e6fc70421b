/*
 * Shows the 收货地址 title bar over an empty FrameLayout; no addresses are requested.
 */
package com.brivilin.weicai.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * 收货地址: a placeholder screen that opens empty under its title.
 */
public class ManagerAddressActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout fills the area under the bar, and setTitleText then names the
        // screen.
        setContentView(new FrameLayout(this));
        setTitleText("收货地址");
    }
}
