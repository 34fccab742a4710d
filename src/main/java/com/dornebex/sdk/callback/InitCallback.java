/*
 * Receives the initialization outcome: success or failure with a code and message, or only error
 * text.
 */
package com.dornebex.sdk.callback;

/**
 * 初始化结果回调
 */
public interface InitCallback {

    void onInitSuccess(int code, String msg);

    void onInitFailed(int code, String msg);

    void onInitError(String msg);
}
