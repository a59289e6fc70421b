/*
 * Shows a full-screen, non-cancelable splash dialog that loads a server web page and closes itself
 * in one of three ways: the countdown reaches zero, the skip label is tapped, or the page
 * navigates to a second URL, which then opens in WebViewActivity. onViewCreated wires the WebView,
 * fires an init-parameter request and starts the countdown. Each tick updates the skip label, and
 * a tick of 0 dismisses. Ticks that arrive after onSaveInstanceState only record their value, and
 * onStart finishes the dismissal once the dialog is visible again. The countdown subscription is
 * disposed in onDestroy.
 */
package com.brivilin.weicai.home;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseDialog2;
import com.brivilin.weicai.common.InitParamRequest;
import com.brivilin.weicai.common.WebViewActivity;
import com.brivilin.weicai.model.CStruct;
import com.brivilin.weicai.util.CountdownHelper;

/**
 * 闪屏页
 */
public class SplashDialog extends BaseDialog2 implements View.OnClickListener {
    private WebView webView;
    /**
     * Consumed by the first shouldOverrideUrlLoading call, so only later URLs trigger navigation.
     */
    private boolean firstLoad = true;
    /**
     * Last tick value received; -1 means no tick yet, so onStart's check for 0 fires only after
     * the countdown actually reached zero.
     */
    private int countdown = -1;
    private Disposable countdownDisposable;
    /**
     * Set in onSaveInstanceState and cleared in onStart; while it is true, ticks skip both dismiss
     * and label updates.
     */
    private boolean stateSaved;
    private TextView skipView;
    /**
     * Keeps WebViewActivity from being launched more than once if further URL loads are reported
     * before the dialog is gone.
     */
    boolean navigated;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        skipView = view.findViewById(R.id.tvTime);
        skipView.setOnClickListener(this);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first load is the splash page itself; later navigations open in a separate page
                if (firstLoad) {
                    firstLoad = false;
                } else if (!navigated) {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", url));
                    navigated = true;
                    dismiss();
                }
                // Returning false lets the WebView keep loading the URL itself, even after the
                // dialog has started WebViewActivity.
                return false;
            }
        });
        webView.loadUrl(ApiRequest.getHost() + "Viewpage/StartSplash");

        requestInitParam();
        startCountdown();
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        lp.height = getActivity().getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setAttributes(lp);
        stateSaved = false;
        // A zero tick that arrived while state was saved left the dialog open; this check catches
        // it when the dialog becomes visible again.
        if (countdown == 0) {
            skipView.setText(String.format("%d秒跳过", countdown));
            dismiss();
        }
    }

    private void startCountdown() {
        skipView.setVisibility(View.VISIBLE);
        CountdownHelper.countdown(5).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                onTick((Integer) o);
            }

            @Override
            public void onSubscribe(Disposable d) {
                countdownDisposable = d;
            }

            public void onTick(Integer i) {
                countdown = i;
                // Dismissing after the state was saved would fail; onStart handles it instead
                if (stateSaved) return;
                if (i == 0) {
                    dismiss();
                } else {
                    skipView.setText(String.format("%d秒跳过", i));
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks from calling dismiss or touching skipView after the fragment is destroyed.
        if (countdownDisposable != null) countdownDisposable.dispose();
    }

    private void requestInitParam() {
        new InitParamRequest().request(new ApiRequest.ResponseCallback<CStruct.RESULT_INIT_PARAM>() {
            @Override
            public void onSuccess(CStruct.RESULT_INIT_PARAM data, boolean isCache) {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The skip label is the only view given this listener, so any click closes the splash.
        dismiss();
    }


}
