/*
 * Fragment counterpart of BaseActivity. Clicks go to onViewClick, and loading calls go to the
 * host's dialog when the host is a BaseActivity. request(id) files each executed call in a
 * SparseArray, so both a newer request under the same id and onDestroy cancel it.
 */
package com.brivilin.weicai.base;

import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

public class BaseFragment extends Fragment implements View.OnClickListener {
    private final SparseArray<ApiRequest.HttpRequest> requests = new SparseArray<>();

    /**
     * Views register the fragment itself as their listener; subclasses handle the click here.
     */
    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected void onViewClick(View v) {
    }

    /**
     * A request kept under id: a newer one with the same id cancels it, and so does onDestroy.
     */
    protected ApiRequest request(final int id) {
        return new ApiRequest() {
            @Override
            public <T> HttpRequest execute(ResponseCallback<T> callback) {
                // The older handle is cancelled after the new call has been sent. Both may be in
                // flight for a moment, but the old one's pending callbacks are dropped.
                HttpRequest request = super.execute(callback);
                ApiRequest.HttpRequest old = requests.get(id);
                if (old != null) {
                    old.cancel();
                }
                requests.put(id, request);
                return request;
            }
        };
    }

    /**
     * The loading indicator is the host activity's.
     */
    protected void showLoading() {
        // With another kind of host activity, or none after detach, this does nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    protected void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < requests.size(); i++) {
            // Cancelling marks each handle, so replies already queued on the main thread are
            // dropped as well.
            requests.valueAt(i).cancel();
        }
        requests.clear();
        super.onDestroy();
    }
}
