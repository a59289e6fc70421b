/*
 * newInstance stores the tab type in the arguments under "type", and onCreateView returns a fresh
 * empty FrameLayout each time.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One tab of the bet records, TYPE_LEFT or TYPE_RIGHT. It shows an empty page.
 */
public class BetRecordFragment extends Fragment {
    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;

    public static BetRecordFragment newInstance(int type) {
        Bundle args = new Bundle();
        // Kept in the arguments, not a field, so the type survives when the fragment manager
        // recreates the fragment.
        args.putInt("type", type);
        BetRecordFragment fragment = new BetRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
