/*
 * Static helpers for a stable device id, input checks, URL and Base64 encoding, random digit
 * strings, preference reads, installed-package checks and starting activities. Most are
 * independent. getImei keeps its fallback id in private preferences, so one generated id is reused
 * on later calls.
 */
package com.dornebex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

public class Utils {

    private static final String DEVICE_PREFS = "sh_device";
    private static final String DEVICE_KEY = "device_id";
    /**
     * One shared SecureRandom serves every getRandomInt call.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 设备标识：ANDROID_ID；取不到时生成一个 UUID 并保存，之后一直使用它
     */
    public static String getImei(Context context) {
        String id = null;
        try {
            // ANDROID_ID may be null or empty; an exception is logged and the stored id path below
            // is used.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            SHLog.e("getImei: " + e);
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        id = sp.getString(DEVICE_KEY, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            // The UUID without dashes is 32 hex characters. commit writes synchronously, so the
            // same id is read back next time.
            sp.edit().putString(DEVICE_KEY, id).commit();
        }
        return id;
    }

    /**
     * 11 位数字
     */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string, so exactly 11 ASCII digits: "1380013800" (10 digits) or
        // "+8613800138000" fail.
        return phone != null && phone.matches("\\d{11}");
    }

    /**
     * 只含字母和数字（非空）
     */
    public static boolean isLetterOrDigit(String str) {
        // The + refuses an empty string, and only ASCII letters count, so "中1" fails.
        return str != null && str.matches("[A-Za-z0-9]+");
    }

    /**
     * UTF-8 URL 编码，null 为 ""
     */
    public static String toURLEncoded(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Spaces become "+" and "," becomes "%2C", so the result can be joined with commas and
            // split again.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * n 位随机数字组成的字符串
     */
    public static String getRandomInt(int n) {
        StringBuilder sb = new StringBuilder();
        // n of zero or less gives ""; leading zeros are kept, e.g. "0071" for n = 4.
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 读取 SharedPreferences 中的字符串，不存在时为 ""
     */
    public static String getSharedPreferences(Context context, String file, String key) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // A missing file or key both give "".
        return sp.getString(key, "");
    }

    /**
     * 是否安装了某个应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is not installed; flags 0 asks for no
            // extra data.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        // Flags 0 makes addFlags add nothing.
        startActivity(activity, cls, bundle, 0);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(flags);
        activity.startActivity(intent);
    }

    /**
     * UTF-8 字节的 Base64（不换行），null 为 ""
     */
    public static String getBase64(String str) {
        if (str == null) {
            return "";
        }
        // NO_WRAP leaves out line breaks, e.g. "ab" gives "YWI=".
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
