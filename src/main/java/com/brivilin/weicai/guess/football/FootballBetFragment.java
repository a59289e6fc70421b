/*
 * Gives a fresh, empty FrameLayout as its view each time onCreateView runs, and newInstance sets
 * no arguments. A caller may register an OnCompleteListener through setListener.
 */
package com.brivilin.weicai.guess.football;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivilin.weicai.base.BaseFragment;

/**
 * The bet panel of a football issue. It shows an empty view.
 */
public class FootballBetFragment extends BaseFragment {
    /**
     * A plain field and not part of the arguments, so it is lost when the fragment is recreated.
     */
    private OnCompleteListener listener;

    public static FootballBetFragment newInstance() {
        return new FootballBetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
