/*
 * Runs the base set-up first, then uses a bare FrameLayout as its content and sets the title 选择类型;
 * it returns no result and loads no data.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * Lets the buy screen choose a buy type. It shows an empty page under its title.
 */
public class KuaiSanTypeActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        setTitleText("选择类型");
    }
}
