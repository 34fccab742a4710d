/*
 * Base for user-center screens. It builds a title-less window with a shared title bar, exposes the
 * back button, close button and title view so subclasses can configure them, and finishes the
 * activity when back is pressed. Subclasses must call super.onCreate before using the getters.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * 用户中心页面基类：标题栏（返回、标题、关闭）加内容区 ll_content
 */
public class BaseUserActivity extends Activity implements View.OnClickListener {

    private ImageButton ibBack;
    private ImageButton ibClose;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "sh_user_center_base"));
        ibBack = findViewById(ResourceUtil.getId(this, "ib_center_back"));
        ibClose = findViewById(ResourceUtil.getId(this, "ib_center_close"));
        tvTitle = findViewById(ResourceUtil.getId(this, "tv_center_title"));
        ibBack.setOnClickListener(this);
        ibClose.setOnClickListener(this);
    }

    public ImageButton getLeftButton() {
        return ibBack;
    }

    public ImageButton getRightButton() {
        return ibClose;
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    /**
     * 返回按钮关闭页面；其余点击由子类处理（子类先调用 super.onClick(v)）
     */
    @Override
    public void onClick(View v) {
        // The close button also lands here but is not handled, so closing is left to subclasses.
        if (v == ibBack) {
            finish();
        }
    }
}
