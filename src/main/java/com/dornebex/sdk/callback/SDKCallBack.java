package com.dornebex.sdk.callback;

/**
 * 登录/注册界面把结果交给SDK：成功时 json 为 {"uid","token"}，失败时为服务器返回的信息
 */
public interface SDKCallBack {

    void onLoginCallback(boolean success, String json);
}
