/*
 * Creates one tab of the task screen through newInstance, which stores the tab type in the
 * arguments so it survives recreation; the view it builds is an empty FrameLayout and never reads
 * that type.
 */
package com.brivilin.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One tab of TaskActivity (type 1 left, 2 right); its view is empty.
 */
public class TaskListFragment extends Fragment {

    public static TaskListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }
}
