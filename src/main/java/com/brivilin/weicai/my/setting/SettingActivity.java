/*
 * Opens a titled screen whose content is an empty FrameLayout, so nothing shows under the title.
 */
package com.brivilin.weicai.my.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * 设置: a placeholder screen that opens empty under its title.
 */
public class SettingActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        setTitleText("设置");
    }
}
