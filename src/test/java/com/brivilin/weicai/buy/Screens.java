/*
 * Helpers shared by the buy and my screen tests. host puts a fragment into a bare BaseActivity and
 * keeps its controller in a static list, and closeHosts must run after every test that hosts one.
 * row builds and binds a fresh view holder outside the RecyclerView's layout, so the view it
 * returns carries the adapter's data and click listeners but is not the one on screen. pull starts
 * a refresh without a drag, and find and withText search a view tree depth first.
 */
package com.brivilin.weicai.buy;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.TestSupport;
import com.brivilin.weicai.base.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * What the buy and my screen tests share: a host for the tab fragments, a row as the list binds
 * it, a pull on a refresh layout and a view found in a tree.
 */
public class Screens {
    /**
     * Static, so hosts outlive a single test until closeHosts clears them.
     */
    private static final List<ActivityController<BaseActivity>> hosts = new ArrayList<>();

    /** The fragment in a plain activity, made visible as the main screen's pager does. */
    public static <F extends Fragment> F host(F fragment) {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        hosts.add(controller);
        BaseActivity host = controller.get();
        // commitNow adds the fragment at once, so its view exists when host returns;
        // android.R.id.content is the activity's content frame.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A fragment in a pager is only told it is visible through this hint, and nothing else
        // here sets it.
        fragment.setUserVisibleHint(true);
        TestSupport.idleFor(100);
        return fragment;
    }

    /** Destroys the hosts, whose fragments would otherwise keep taking events in later tests. */
    public static void closeHosts() {
        for (ActivityController<BaseActivity> host : hosts) {
            // The pause, stop and destroy order follows the activity lifecycle; a fragment that is
            // never destroyed would keep reacting in later tests.
            host.pause().stop().destroy();
        }
        hosts.clear();
    }

    /** The list's row at position, bound as the list binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call inflates and binds a new holder, so two calls for the same position give two
        // different views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String textAt(RecyclerView list, int position, int id) {
        // This throws if the row has no view with that id, or if that view is not a TextView.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * What a finished pull does: the spinner shows and the layout's listener runs. (The drag
     * itself ends in an animation that Robolectric does not draw.)
     */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            // The listener is private in SwipeRefreshLayout, so it is read by reflection.
            // setRefreshing(true) comes first so the listener starts from the state a real pull
            // leaves, and tests later wait for it to turn false.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view under root that passes the test. */
    public static View find(View root, Predicate<View> test) {
        // The root is tested before its children, and null comes back when nothing matches, so
        // callers that click the result at once expect a match.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View withText(View root, String text) {
        return find(root, view -> view instanceof TextView && text.equals(((TextView) view).getText().toString()));
    }
}
