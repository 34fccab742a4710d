/*
 * Receives the payment outcome: success or failure with a code and message, or only error text.
 */
package com.dornebex.sdk.callback;

/**
 * 支付结果回调
 */
public interface PayCallback {

    void onPaySuccess(int code, String msg);

    void onPayFailed(int code, String msg);

    void onPayError(String msg);
}
