/*
 * Shows a web page inside the app. onCreate reads the "url" extra and replaces the contents of
 * ll_content with the sh_user_gift layout. It then configures the WebView from that layout and
 * loads the URL. Downloads the page starts are handed to other apps as ACTION_VIEW intents.
 */
package com.dornebex.usercenter.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dornebex.floatingView.view.ProgressWebView;
import com.dornebex.usercenter.BaseUserActivity;
import com.dornebex.util.ResourceUtil;

public class UserCertificationActivity extends BaseUserActivity {

    private String url;
    private ProgressWebView wb;
    private WebSettings ws;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRightButton().setVisibility(View.INVISIBLE);
        // The launching intent must carry extras with a "url" string; if getExtras returns null,
        // this call throws.
        url = getIntent().getExtras().getString("url");
        LinearLayout ll = findViewById(ResourceUtil.getId(this, "ll_content"));
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(ResourceUtil.getLayoutId(this, "sh_user_gift"), null);
        // Old children are removed so only the inflated layout shows; the WebView is looked up
        // afterwards because it lives in that layout.
        ll.removeAllViews();
        ll.addView(v);

        wb = findViewById(ResourceUtil.getId(this, "wb_user_info"));
        ws = wb.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);//设置可以访问文件
        // LOAD_NO_CACHE loads pages from the network without using the cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setBuiltInZoomControls(false);//关闭内置缩放控件
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setSupportMultipleWindows(true);
        // With a WebViewClient set, clicked links load inside this WebView instead of opening
        // another app.
        wb.setWebViewClient(new WebViewClient());
        wb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Downloads are passed to the system as ACTION_VIEW; a URI that no app handles is
                // dropped.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        wb.loadUrl(url);

    }


}
