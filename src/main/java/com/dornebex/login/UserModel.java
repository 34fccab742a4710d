/*
 * Builds, without sending, the HttpRequest for each account operation: every method pairs a fixed
 * server path with the caller's param string as the only form field. A presenter then hands the
 * request to BasePresenter.addRequestAsyncTask, whose responses come back keyed by that same path.
 * The paths here are therefore also the ids that presenter subclasses match on.
 */
package com.dornebex.login;

import com.dornebex.util.HttpRequest;

import java.util.HashMap;

public class UserModel implements IUserModel {

    @Override
    public HttpRequest userLogin(String param) {
        // Example: userLogin(p) yields path user/login with the form body param=p.
        return request("user/login", param);
    }

    @Override
    public HttpRequest userRegist(String param) {
        return request("user/register", param);
    }

    @Override
    public HttpRequest userGetRandomRegistAccount(String param) {
        return request("userExt/new_uname", param);
    }

    @Override
    public HttpRequest userGetRegistCode(String param) {
        return request("user/get_pin2", param);
    }

    @Override
    public HttpRequest userPhoneRegist(String param) {
        return request("user/verify_pin", param);
    }

    @Override
    public HttpRequest userPhoneSetPwd(String param) {
        return request("user/phone_register", param);
    }

    @Override
    public HttpRequest userGetUserInfo(String param) {
        return request("userExt/info", param);
    }

    @Override
    public HttpRequest userBandPhoneGetCode(String param) {
        return request("user/phone_bind2", param);
    }

    @Override
    public HttpRequest userBandPhone(String param) {
        return request("user/phone_bind_verify", param);
    }

    @Override
    public HttpRequest userGetUnBandPhoneCode(String param) {
        return request("userExt/unPhone2", param);
    }

    @Override
    public HttpRequest userUnBandPhone(String param) {
        return request("userExt/unPhoneVerify", param);
    }

    @Override
    public HttpRequest userBandEmail(String param) {
        return request("user/mail_bind", param);
    }

    @Override
    public HttpRequest userUnBandEmail(String param) {
        return request("userExt/unMail", param);
    }

    @Override
    public HttpRequest userModifyPwd(String param) {
        return request("user/pwd_change", param);
    }

    @Override
    public HttpRequest userFindPwd(String param) {
        return request("user/pwd_getback2", param);
    }

    // 所有接口都只发送一个表单字段 param
    private static HttpRequest request(String path, String param) {
        // A fresh map per call keeps the returned requests from sharing parameters.
        HashMap<String, String> params = new HashMap<>();
        params.put("param", param);
        return new HttpRequest(path, params);
    }
}
