/*
 * Immutable holder for the user id passed to the game on login.
 */
package com.dornebex.login;

/**
 * 登录成功后交给游戏的结果
 */
public class LoginResult {

    private final String uid;

    public LoginResult(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
