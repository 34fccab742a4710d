/*
 * WebView that overlays a thin horizontal progress bar at its top edge and drives it from the
 * page-load progress reported by its own WebChromeClient.
 */
package com.dornebex.floatingView.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    /**
     * Only the XML-inflation constructor exists.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // 3 dp rounded to pixels: at density 2.75, 3 * 2.75 + 0.5 = 8.75, which the cast makes 8
        // px.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        // Replacing the chrome client elsewhere would stop the bar updating.
        setWebChromeClient(new ProgressChromeClient());
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                // A new load after a finished one shows the hidden bar again.
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
