/*
 * Holds the SDK's process-wide settings in public static fields: device and game identifiers, the
 * logged-in account, announcement and support text, server base URLs, feature flags and a theme
 * color. Access is not synchronized, and AsyncHttp reads the URLs from a worker thread.
 */
package com.dornebex.util;

/**
 * SDK 的全局设置（初始化、登录时写入）
 */
public class SDKSettings {

    public static String gameId;
    public static String channelId;
    public static String package_code;
    public static String imei;
    public static String version;
    public static String system = "android";
    public static String model;
    public static String SDK_VERSION = "1.0.0";

    public static String uid;
    public static String token;
    public static String uname;
    public static String phone;
    public static String mail;

    // 公告与客服信息
    public static String lb_title = "";
    public static String lb_content = "";
    public static String kf_qq = "";
    public static String kf_qqun = "";
    public static String kf_weixin = "";
    public static String kf_time = "";

    // 服务器地址
    public static String serverUrl;
    /**
     * AsyncHttp uses healthUrl for server 2 and serverUrl otherwise; a request whose URL is unset
     * fails with "server url not set".
     */
    public static String healthUrl;

    public static boolean bPhoneBind = false;
    public static boolean bMailBind = false;
    public static boolean isShowLogo = false;
    public static boolean isShowEmail = false;
    public static boolean isShowUserPro = false;
    public static boolean isShowKF = false;
    public static boolean isPhoneRegister = false;

    // 主题色
    public static int firstColor = 0xFFFF7A00;
}
