/*
 * Runs the base set-up first, then uses a bare FrameLayout as its content and sets the title 篮球竞猜;
 * it loads no data and handles no input.
 */
package com.brivilin.weicai.guess.basketball;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * The basketball games screen (the "basketball" route). It shows an empty page under its title.
 */
public class BasketballActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        setTitleText("篮球竞猜");
    }
}
