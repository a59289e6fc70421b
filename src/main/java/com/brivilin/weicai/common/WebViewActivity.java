/*
 * A white-titled screen that loads the "url" extra in a WebView with JavaScript enabled. The title
 * comes from the "title" extra when it is not blank and is replaced by the page's own title once
 * that arrives. A thin horizontal ProgressBar is added inside the WebView; it is shown and updated
 * while a page loads and hidden at 100.
 */
package com.brivilin.weicai.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;

public class WebViewActivity extends BaseActivityWithTitleWhite {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webiew);
        String title = getIntent().getStringExtra("title");
        if (!MoneyFormatter.isBlank(title)) {
            setTitleText(title);
        }
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.webView);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar spans the full width and is 4 raw pixels high, not dp.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,4);
        progressBar.setLayoutParams(layoutParams);
        webView.addView(progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 hides the bar. The next load's progress shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title always replaces the one from the intent, even when that one was
                // set.
                WebViewActivity.this.setTitleText(title);
            }
        });
        webView.loadUrl(url);

    }
}
