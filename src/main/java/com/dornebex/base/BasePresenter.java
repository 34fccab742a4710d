/*
 * Base presenter that holds a view and a context between attachView and detachView, and turns an
 * HttpRequest into an asynchronous POST. Both the success and the error outcome are handed to
 * onResponseAsyncTaskRender, keyed by the request path, for the subclass to render.
 */
package com.dornebex.base;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.HttpRequest;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;

/**
 * Presenter 基类：持有界面，发送请求并把服务器的回答交给子类（主线程）
 */
public abstract class BasePresenter<V extends IBaseView> {

    private static final String CONFIG_PARAMS_TIP = "请先配置游戏参数（游戏ID和渠道ID）";

    private V mView;
    private Context mContext;

    public void attachView(V view, Context context) {
        this.mView = view;
        this.mContext = context;
    }

    public void detachView() {
        this.mView = null;
        // After detaching, getView returns null, so late responses must check it before touching
        // the view.
        this.mContext = null;
    }

    public V getView() {
        return mView;
    }

    /**
     * 游戏ID和渠道ID都已配置时返回 true，否则提示并返回 false
     */
    public boolean checkConfigParams(Context context) {
        if (TextUtils.isEmpty(SDKSettings.gameId) || TextUtils.isEmpty(SDKSettings.channelId)) {
            ToastUtil.show(context, CONFIG_PARAMS_TIP);
            return false;
        }
        return true;
    }

    /**
     * 发送请求（可在任意线程调用）；进度框和回调都在主线程
     */
    protected void addRequestAsyncTask(final HttpRequest request, String tip) {
        // mContext is read when the request is sent, and the response object keeps that value.
        AsyncHttp.doPostAsync(1, request.path, request.params, new ShHttpResponse(mContext, tip) {
            @Override
            public void onSuccess(int code, String data) {
                onResponseAsyncTaskRender(request.path, code, data, request.path);
            }

            @Override
            public void onError(int code, String msg) {
                // Every error arrives with code -1 and the error text in the response argument.
                onResponseAsyncTaskRender(request.path, -1, msg, request.path);
            }
        });
    }

    protected abstract void onResponseAsyncTaskRender(String requestID, int code, String response, String message);
}
