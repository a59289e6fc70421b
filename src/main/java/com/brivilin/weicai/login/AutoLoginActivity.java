/*
 * Launches SplashActivity at once, shows its own layout, and finishes itself two seconds later
 * through an Rx timer; onDestroy adds nothing beyond the base class.
 */
package com.brivilin.weicai.login;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.home.SplashActivity;

import java.util.concurrent.TimeUnit;

/**
 * 欢迎界面
 */

public class AutoLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        setContentView(R.layout.activity_auto_login);
        // Finish is delayed two seconds; SplashActivity was already started above, so this screen
        // is left underneath until then.
        Observable.timer(2L, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
