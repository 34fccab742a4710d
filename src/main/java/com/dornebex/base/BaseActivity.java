/*
 * Base for user-center activities that pair with a presenter: onCreate creates the presenter,
 * attaches this activity as its view and then calls init, and onDestroy detaches the presenter
 * before the activity is torn down. baseSetContentView swaps the subclass layout into the
 * ll_content container and, when given a URL, sets up the web view with JavaScript, DOM storage
 * and a script bridge before loading the URL.
 */
package com.dornebex.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dornebex.floatingView.view.ProgressWebView;
import com.dornebex.usercenter.BaseUserActivity;
import com.dornebex.usercenter.SHFloatViewJSObject;
import com.dornebex.util.ResourceUtil;

/**
 * 用户中心页面（带 presenter）基类
 */
public abstract class BaseActivity<V extends IBaseView, P extends BasePresenter<V>> extends BaseUserActivity {

    /**
     * Stays null when CreatePresenter returns null, so subclass code must allow for that.
     */
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = CreatePresenter();
        if (mPresenter != null) {
            // The cast is unchecked, so the subclass is expected to implement V itself.
            mPresenter.attachView((V) this, this);
        }
        // Runs after attaching, so init can already use mPresenter.
        init();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    protected abstract int getLayoutResId();

    protected abstract P CreatePresenter();

    protected abstract void init();

    /**
     * 把 getLayoutResId() 的布局放进内容区；url 不为空时在布局的 wb_user_info 中加载
     */
    protected void baseSetContentView(String url) {
        LinearLayout llContent = findViewById(ResourceUtil.getId(this, "ll_content"));
        // Clearing first makes a second call replace the layout instead of stacking a second copy.
        llContent.removeAllViews();
        LayoutInflater.from(this).inflate(getLayoutResId(), llContent, true);
        if (!TextUtils.isEmpty(url)) {
            ProgressWebView webView = findViewById(ResourceUtil.getId(this, "wb_user_info"));
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // 页面内的链接仍在本页面打开
            webView.setWebViewClient(new WebViewClient());
            webView.addJavascriptInterface(new SHFloatViewJSObject(this), "SHJSObject");
            webView.loadUrl(url);
        }
    }
}
