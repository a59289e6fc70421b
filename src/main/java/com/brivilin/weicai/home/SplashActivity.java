/*
 * Splash screen that loads a web page from the API host, counts down about three seconds and then
 * closes. Tapping the counter closes it at once, and a later navigation inside the page opens that
 * URL in WebViewActivity instead. Back is ignored while the splash shows.
 */
package com.brivilin.weicai.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.common.InitParamRequest;
import com.brivilin.weicai.common.WebViewActivity;
import com.brivilin.weicai.model.CStruct;

public class SplashActivity extends BaseActivity {
    /**
     * Ensures a navigation in the page opens WebViewActivity only once.
     */
    boolean navigated;
    private WebView adWebView;
    private TextView skipText;
    private boolean firstPageLoad = true;
    private CountDownTimer countdownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        skipText = (TextView) findViewById(R.id.tvTime);
        skipText.setOnClickListener(this);
        adWebView = (WebView) findViewById(R.id.webView);
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first navigation stays inside this WebView; any later one opens
                // WebViewActivity once and finishes the splash. Returning false lets the WebView
                // go on loading.
                if (firstPageLoad) {
                    firstPageLoad = false;
                } else {
                    if (!navigated) {
                        startActivity(new Intent(SplashActivity.this, WebViewActivity.class).putExtra("url", url));
                        navigated = true;
                        finish();
                    }
                }
                return false;
            }
        });
        adWebView.loadUrl(ApiRequest.getHost() + "Viewpage/StartSplash");
        fetchInitParams();
    }

    private void startCountdown() {
        skipText.setVisibility(View.VISIBLE);
        // 3100 ms with 1 s ticks: the first tick shows 3100/1000 = 3, then 2 and 1, and finish
        // follows. The extra 100 ms keeps the first value at 3 rather than 2.
        countdownTimer = new CountDownTimer(3100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipText.setText(String.format("%d秒跳过", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();
    }

    private void fetchInitParams() {
        new InitParamRequest().request(new ApiRequest.ResponseCallback<CStruct.RESULT_INIT_PARAM>() {
            @Override
            public void onSuccess(CStruct.RESULT_INIT_PARAM data, boolean cached) {

            }

            @Override
            public void onFailure(Throwable t) {
            }
        });

        // The countdown starts at once, without waiting for the init request.
        startCountdown();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is always started in onCreate; cancelling it stops a late onFinish after
        // destruction.
        countdownTimer.cancel();
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        finish();
    }
}
