/*
 * Shows a titled but empty screen. It loads nothing and returns no result to its caller.
 */
package com.brivilin.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * 充值: a placeholder screen that opens empty under its title.
 */
public class ChargeActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A bare FrameLayout fills the content area, and no child views are ever added.
        setContentView(new FrameLayout(this));
        setTitleText("充值");
    }
}
