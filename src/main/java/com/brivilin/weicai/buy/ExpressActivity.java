/*
 * Shows the 物流信息 title bar over an empty FrameLayout and reads nothing from the intent.
 */
package com.brivilin.weicai.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * 物流信息: a placeholder screen that opens empty under its title.
 */
public class ExpressActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTitleText may come before or after this call, since the title bar remembers the
        // title.
        setContentView(new FrameLayout(this));
        setTitleText("物流信息");
    }
}
