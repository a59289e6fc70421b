/*
 * Hosts two BetRecordFragment tabs, built with TYPE_LEFT and TYPE_RIGHT, under a two-button radio
 * group, and switches between them by hiding one and showing the other rather than replacing them.
 * The intent extra "theme" picks the orange or blue drawables and text colors for the buttons; any
 * value other than 1 or 2 leaves both as the layout has them. The left fragment is added in
 * onCreate, and the right one only when its tab is first chosen. The screen closes on the back
 * button or when a RefreshEvent is posted on the default EventBus, which it listens to from
 * creation until destruction.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.common.Events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BetRecordActivity extends BaseActivity {

    private RadioButton leftTabButton;
    private RadioButton rightTabButton;
    private BetRecordFragment leftFragment;
    private BetRecordFragment rightFragment;
    /**
     * True until the right fragment has been added to the container; showRightTab clears it right
     * after that single add, so later switches only hide and show.
     */
    private boolean firstShow = true;
    private int themeType = 2;  // 2: orange style, 1: blue style

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bet_record);
        // From Android M on, the status bar is asked for dark icons and the layout extends under
        // it; older versions get a translucent status bar instead, and the root view is set to fit
        // system windows so its content is padded clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            qiu.niorgai.StatusBarCompat.translucentStatusBar(this);
            ViewCompat.setFitsSystemWindows(findViewById(R.id.root), true);
        }
        // The activity itself is the click listener, and onSafeClick finishes; ivBack is the only
        // view this file registers.
        findViewById(R.id.ivBack).setOnClickListener(this);
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.rgTab);
        leftTabButton = (RadioButton) findViewById(R.id.rbLeft);
        rightTabButton = (RadioButton) findViewById(R.id.rbRight);
        Intent intent = getIntent();
        // Read before any color work, since showLeftTab and showRightTab both branch on it; a
        // missing extra keeps 2.
        themeType = intent.getIntExtra("theme", 2);
        if (themeType==2){
            leftTabButton.setBackgroundResource(R.drawable.radio_left_orange);
            rightTabButton.setBackgroundResource(R.drawable.radio_right_orange);
        } else if(themeType==1) {
            leftTabButton.setBackgroundResource(R.drawable.radio_left_blue);
            rightTabButton.setBackgroundResource(R.drawable.radio_right_blue);
        }
        // Reacts when the checked button changes, so the initial tab state comes from the explicit
        // showLeftTab call further down.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbLeft:
                        showLeftTab();
                        break;
                    case R.id.rbRight:
                        showRightTab();
                        break;
                }
            }
        });

        leftFragment = BetRecordFragment.newInstance(BetRecordFragment.TYPE_LEFT);
        rightFragment = BetRecordFragment.newInstance(BetRecordFragment.TYPE_RIGHT);

        // Only the left fragment is added now; the right one waits for the first showRightTab.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, leftFragment)
                .commit();

        showLeftTab();
        // Paired with the unregister in onDestroy, so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);
    }
    /**
     * Gives other code the theme read from the intent in onCreate.
     */
    public int getThemeType() {
        return themeType;
    }

    /**
     * Any RefreshEvent on the default bus closes this screen.
     */
    @Subscribe
    public void onRefresh(Events.RefreshEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        finish();
    }

    /**
     * Gives the left button white text and the right button the theme color, then hides the right
     * fragment and shows the left one in a single transaction.
     */
    private void showLeftTab() {
        if (themeType==2){
            leftTabButton.setTextColor(getResources().getColor(R.color.white));
            rightTabButton.setTextColor(getResources().getColor(R.color.orange));
        } else if(themeType==1){
            leftTabButton.setTextColor(getResources().getColor(R.color.white));
            rightTabButton.setTextColor(getResources().getColor(R.color.blue));
        }
        getSupportFragmentManager().beginTransaction()
                .hide(rightFragment)
                .show(leftFragment)
                .commit();
    }

    private void showRightTab() {
        if (themeType==2){
            rightTabButton.setTextColor(getResources().getColor(R.color.white));
            leftTabButton.setTextColor(getResources().getColor(R.color.orange));
        } else if(themeType==1) {
            rightTabButton.setTextColor(getResources().getColor(R.color.white));
            leftTabButton.setTextColor(getResources().getColor(R.color.blue));
        }
        // The right fragment is added on its first showing only, because the fragment manager
        // refuses to add the same fragment twice; firstShow must therefore be switched off right
        // after this commit.
        if (firstShow) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, rightFragment)
                    .hide(leftFragment)
                    .show(rightFragment)
                    .commit();
            firstShow = false;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .hide(leftFragment)
                    .show(rightFragment)
                    .commit();
        }
    }
}
