/*
 * Receives the login outcome: success carries a LoginResult, failure a code and message, and error
 * only text.
 */
package com.dornebex.sdk.callback;

import com.dornebex.login.LoginResult;

/**
 * 登录结果回调
 */
public interface LoginCallback {

    void onLoginSuccess(int code, LoginResult loginResult);

    void onLoginFailed(int code, String msg);

    void onLoginError(String msg);
}
