package com.dornebex.login;

/**
 * 登录成功后交给游戏的结果
 */
public class LoginResult {

    private final String uid;
    private final String token;

    public LoginResult(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
