package com.dornebex.underAgeHealth;

/**
 * 防沉迷检查结束后的回调：isLimit 为 false 时登录继续。
 */
public interface ILoginUnderAge {

    void isLoginLimit(boolean isLimit);
}
