/*
 * Base screen that routes view clicks to onSafeClick and owns one lazily built ProgressDialog. It
 * also keeps in-flight ApiRequest handles in a SparseArray keyed by ids the caller chooses.
 * request(id) wraps ApiRequest so that every executed call is filed through addRequest. onDestroy
 * cancels all of them and hides the dialog before the activity goes, so no queued reply reaches a
 * destroyed screen.
 */
package com.brivilin.weicai.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this for anonymous inner classes and Glide calls in subclasses; it is set in onCreate
     * and null before.
     */
    protected BaseActivity context;
    private ProgressDialog loadingDialog;
    private final SparseArray<ApiRequest.HttpRequest> requests = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Views register the activity itself as their listener; subclasses handle the click here.
     */
    @Override
    public void onClick(View v) {
        onSafeClick(v);
    }

    protected void onSafeClick(View v) {
    }

    protected void showLoading() {
        // showLoading gives a dialog that the back key can close.
        setLoading(true);
    }

    /**
     * Shows the loading indicator; cancelable says whether the back key may close it.
     */
    protected void setLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.setCancelable(cancelable);
        // A finishing activity gets no dialog shown. An already showing dialog only has its
        // cancelable flag updated.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Maps a refresh state onto the same single dialog.
     */
    protected void setRefreshing(boolean refreshing) {
        if (refreshing) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * A request whose call is kept under id, so that it is cancelled with the screen.
     */
    protected ApiRequest request(final int id) {
        return new ApiRequest() {
            @Override
            public <T> HttpRequest execute(ResponseCallback<T> callback) {
                HttpRequest request = super.execute(callback);
                addRequest(request, id);
                return request;
            }
        };
    }

    /**
     * A newer request under the same id replaces the older one, which is cancelled.
     */
    public void addRequest(ApiRequest.HttpRequest request, int id) {
        ApiRequest.HttpRequest old = requests.get(id);
        // The identity check lets the same handle be filed twice without cancelling itself.
        if (old != null && old != request) {
            old.cancel();
        }
        requests.put(id, request);
    }

    @Override
    protected void onDestroy() {
        for (int i = 0; i < requests.size(); i++) {
            // Cancelling sets each handle's flag, so callbacks already queued on the main looper
            // are dropped too.
            requests.valueAt(i).cancel();
        }
        requests.clear();
        hideLoading();
        super.onDestroy();
    }
}
