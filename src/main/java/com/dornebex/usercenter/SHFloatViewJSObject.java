/*
 * Exposes methods that JavaScript in the floating-icon H5 page can call through
 * @JavascriptInterface, all acting on the Context given to the constructor. The navigation calls
 * cast that Context to Activity. They either finish it with result code
 * SDKEntry.RESULT_CODE_ANY_VIEW and an "anyView" extra naming the view to open next, or open the
 * view as a dialog through SHDialogManager. The clipboard call writes non-empty text as plain
 * text.
 */
package com.dornebex.usercenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dornebex.manager.SHDialogManager;
import com.dornebex.sdk.SDKEntry;

/**
 * 浮标H5页面JS交互实现类
 */
public class SHFloatViewJSObject {

    /**
     * Must be an Activity for every method except copyTextToClipboard; each finishing method sets
     * it to null, dropping the reference to the finished activity.
     */
    private Context context;

    public SHFloatViewJSObject(Context context){
        this.context = context;
    }

    // 关闭浮标h5页面。
    @JavascriptInterface
    public void closeFloatH5Activity() {
        ((Activity)context).finish();
        context = null;
    }

    // 跳转登录页面
    @JavascriptInterface
    public void switchSHLoginView() {
        Intent mIntent = new Intent();
        mIntent.putExtra("anyView",  "com.dornebex.login.LoginView");
        ((Activity)context).setResult(SDKEntry.RESULT_CODE_ANY_VIEW, mIntent);
        ((Activity)context).finish();
        context = null;
    }

    // 跳转指定界面
    @JavascriptInterface
    public void switchSHAnyView(String viewName) {
        // Passes a null isClose, so this overload always takes the finish-with-result path.
        switchSHAnyView(viewName, null);
    }

    //跳转指定界面
    @JavascriptInterface
    public void switchSHAnyView(String viewName, String isClose) {
        // Any non-empty isClose, whatever its text, keeps the page open and shows viewName as a
        // dialog, and an empty viewName then does nothing; a null or empty isClose finishes with
        // viewName as the extra, even if viewName is empty.
        if (!TextUtils.isEmpty(isClose)) {
            if (!TextUtils.isEmpty(viewName)) {
                SHDialogManager.getInstance().startDialogViewWithViewName(context,viewName);
            }

        } else {
            Intent mIntent = new Intent();
            mIntent.putExtra("anyView", viewName);
            ((Activity) context).setResult(SDKEntry.RESULT_CODE_ANY_VIEW, mIntent);
            ((Activity) context).finish();
            context = null;
        }
    }

    // 剪切板写入数据
    @JavascriptInterface
    public void copyTextToClipboard(String copyText){
        if (!TextUtils.isEmpty(copyText)) {
            ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("text", copyText);
            mClipboardManager.setPrimaryClip(mClipData);
        }
    }
}
