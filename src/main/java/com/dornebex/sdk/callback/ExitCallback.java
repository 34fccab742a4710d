package com.dornebex.sdk.callback;

/**
 * 退出游戏回调，isExit 为 true 表示确认退出
 */
public interface ExitCallback {

    void onExit(boolean isExit);
}
