/*
 * Runs the base set-up first, then uses a bare FrameLayout as its content and sets the title 编辑竞猜;
 * it loads no data and listens to nothing.
 */
package com.brivilin.weicai.guess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * Edits the home tab's own games list. It shows an empty page under its title.
 */
public class EditGuessActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        setTitleText("编辑竞猜");
    }
}
