/*
 * Hosts a single TurntableRecordFragment for type 0 inside its container under a fixed title.
 */
package com.brivilin.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

/**
 * The user's spins on every turntable (type 0) with their prizes, newest first.
 */
public class TurntableRecordActivity extends BaseActivityWithTitleWhite {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turntable_record);
        setTitleText("中奖记录");
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second list.
        if (savedInstanceState == null) {
            TurntableRecordFragment fragment = TurntableRecordFragment.newInstance(0);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, fragment).commit();
        }
    }
}
