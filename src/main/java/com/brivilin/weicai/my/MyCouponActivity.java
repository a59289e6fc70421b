/*
 * Opens a titled screen whose content is an empty FrameLayout, so nothing shows under the title.
 */
package com.brivilin.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * 我的优惠券: a placeholder screen that opens empty under its title.
 */
public class MyCouponActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        setTitleText("我的优惠券");
    }
}
