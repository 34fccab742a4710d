package com.dornebex.login;

import com.dornebex.util.HttpRequest;

/**
 * 用户相关接口：每个方法接收参数串，返回要发送的请求
 */
public interface IUserModel {

    /** 用户登录（user/login） */
    HttpRequest userLogin(String param);

    /** 用户注册（user/register） */
    HttpRequest userRegist(String param);

    /** 获取随机注册账号（userExt/new_uname） */
    HttpRequest userGetRandomRegistAccount(String param);

    /** 获取手机注册验证码（user/get_pin2） */
    HttpRequest userGetRegistCode(String param);

    /** 校验手机注册验证码（user/verify_pin） */
    HttpRequest userPhoneRegist(String param);

    /** 手机注册设置密码（user/phone_register） */
    HttpRequest userPhoneSetPwd(String param);

    /** 获取用户信息（userExt/info） */
    HttpRequest userGetUserInfo(String param);

    /** 绑定手机获取验证码（user/phone_bind2） */
    HttpRequest userBandPhoneGetCode(String param);

    /** 绑定手机（user/phone_bind_verify） */
    HttpRequest userBandPhone(String param);

    /** 解绑手机获取验证码（userExt/unPhone2） */
    HttpRequest userGetUnBandPhoneCode(String param);

    /** 解绑手机（userExt/unPhoneVerify） */
    HttpRequest userUnBandPhone(String param);

    /** 绑定邮箱（user/mail_bind） */
    HttpRequest userBandEmail(String param);

    /** 解绑邮箱（userExt/unMail） */
    HttpRequest userUnBandEmail(String param);

    /** 修改密码（user/pwd_change） */
    HttpRequest userModifyPwd(String param);

    /** 找回密码（user/pwd_getback2） */
    HttpRequest userFindPwd(String param);
}
