/*
 * Single entry point the game calls into: initSdk reads manifest meta-data and device facts into
 * SDKSettings, posts index/init and applies the returned configuration before reporting through
 * InitCallback. login installs an SDKCallBack, reachable via getCallBack, that turns the login
 * JSON into SDKSettings values and a LoginResult, then opens the first login or registration
 * dialog. pay, uploadUserInfo and exitGame are one-shot requests or prompts. showUserCenter pairs
 * with handleResult, which the game feeds from onActivityResult. initSdk should run before login,
 * since login's dialog choice reads the phone-register flag that init sets.
 */
package com.dornebex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.hotfix.HotFix;
import com.dornebex.init.InitUtil;
import com.dornebex.log.LogcatHelper;
import com.dornebex.login.LoginResult;
import com.dornebex.login.QuickLoginView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.register.PhoneRegistView;
import com.dornebex.register.RegistView;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.sdk.callback.SDKCallBack;
import com.dornebex.usercenter.activity.UserCenterActivity;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;
import com.ixvatra.AdVideoCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK入口：初始化、生命周期、登录、支付、角色上报、用户中心、退出
 */
public class SDKEntry {

    /**
     * 打开用户中心的请求码
     */
    private static final int REQUEST_CODE_USER_CENTER = 921;
    /**
     * 用户中心页面要求打开某个界面时返回的结果码
     */
    public static final int RESULT_CODE_ANY_VIEW = 102;

    /**
     * volatile for the double-checked locking in getSdkInstance.
     */
    private static volatile SDKEntry sdkEntry = null;

    /**
     * Public flag that logOut resets to false.
     */
    public boolean isLogined = false;

    /**
     * Last activity handed to initSdk, login or showUserCenter; handleResult opens dialogs on it.
     */
    private Activity mActivity;
    /**
     * Read at callback time, so a later login call sends an earlier dialog's result to the newer
     * callback.
     */
    private LoginCallback mLoginCallback;
    private SDKCallBack mSDKCallBack;

    private SDKEntry() {
    }

    public static SDKEntry getSdkInstance() {
        if (sdkEntry == null) {
            synchronized (SDKEntry.class) {
                if (sdkEntry == null) {
                    sdkEntry = new SDKEntry();
                }
            }
        }
        return sdkEntry;
    }

    /**
     * isLandscape and isDebug are only logged here. A non-zero server code calls onInitFailed, a
     * bad payload or a network error calls onInitError, and otherwise onInitSuccess is called.
     */
    public void initSdk(final Activity activity, boolean isLandscape, final InitCallback initCallback, boolean isDebug) {
        SHLog.i("initSdk isLandscape=" + isLandscape + " isDebug=" + isDebug);
        mActivity = activity;
        // Must come first, since the request fields below are read from SDKSettings.
        readSettings(activity);

        HashMap<String, String> map = new HashMap<>();
        map.put("game_id", SDKSettings.gameId);
        map.put("channel_id", SDKSettings.channelId);
        map.put("package_code", SDKSettings.package_code);
        map.put("sdk_ver", SDKSettings.SDK_VERSION);
        map.put("system", SDKSettings.system);
        AsyncHttp.doPostAsync(1, "index/init", map, new ShHttpResponse(null, getString(activity, "sh_sdk_init_ing")) {
            @Override
            public void onSuccess(int code, String data) {
                SHLog.i("initSdk onSuccess code=" + code + " data=" + data);
                if (code != 0) {
                    if (initCallback != null) {
                        initCallback.onInitFailed(code, data);
                    }
                    return;
                }
                try {
                    // Applied before onInitSuccess, so the game's callback already sees the new
                    // settings and URL list.
                    applyInitData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (initCallback != null) {
                        initCallback.onInitError(e.getMessage());
                    }
                    return;
                }
                if (initCallback != null) {
                    initCallback.onInitSuccess(0, data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                SHLog.i("initSdk onError code=" + code + " msg=" + msg);
                if (initCallback != null) {
                    initCallback.onInitError(msg);
                }
            }
        });
    }

    /**
     * 读取游戏清单中的配置及设备信息
     */
    private void readSettings(Activity activity) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // Missing meta-data leaves the old SDKSettings values untouched, and a missing key
            // sets its field to null.
            if (bundle != null) {
                SDKSettings.gameId = metaValue(bundle, "SH_GAME_ID");
                SDKSettings.channelId = metaValue(bundle, "SH_CHANNEL_ID");
                SDKSettings.package_code = metaValue(bundle, "SH_PACKAGE_CODE");
                SDKSettings.serverUrl = metaValue(bundle, "SH_SERVER_URL");
                SDKSettings.healthUrl = metaValue(bundle, "SH_HEALTH_URL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = null;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Falls back to 1.0 when the package has no versionName.
        SDKSettings.version = TextUtils.isEmpty(version) ? "1.0" : version;
        SDKSettings.imei = Utils.getImei(activity);
        SDKSettings.model = Build.MODEL;
        SHLog.i("gameId=" + SDKSettings.gameId + " channelId=" + SDKSettings.channelId
                + " package_code=" + SDKSettings.package_code + " serverUrl=" + SDKSettings.serverUrl);
    }

    // 数字类型的meta-data读出来是Integer，统一转成字符串
    private static String metaValue(Bundle bundle, String key) {
        Object value = bundle.get(key);
        // A missing key yields null rather than the text null, so checkConfigParams can catch it.
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 应用初始化返回的配置
     */
    private void applyInitData(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        // An absent switch is treated as 0.
        InitUtil.ControlKFSwitch(json.optInt("switch", 0));
        Object phoneRegister = json.opt("phone_register");
        // A JSON boolean is used as it is; anything else counts as true only when its text is 1 or
        // true in any case. So the number 1 gives true, the string 0 gives false, and an absent
        // key, whose text is null, gives false.
        if (phoneRegister instanceof Boolean) {
            SDKSettings.isPhoneRegister = (Boolean) phoneRegister;
        } else {
            String value = String.valueOf(phoneRegister);
            SDKSettings.isPhoneRegister = "1".equals(value) || "true".equalsIgnoreCase(value);
        }
        // Absent text fields become empty strings, never null.
        SDKSettings.lb_title = json.optString("lb_title", "");
        SDKSettings.lb_content = json.optString("lb_content", "");
        SDKSettings.kf_qq = json.optString("kf_qq", "");
        SDKSettings.kf_qqun = json.optString("kf_qqun", "");
        SDKSettings.kf_weixin = json.optString("kf_weixin", "");
        SDKSettings.kf_time = json.optString("kf_time", "");
        List<String> urls = new ArrayList<>();
        JSONArray array = json.optJSONArray("urls");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                // toString keeps object items as their JSON text, the form ListBean expects; an
                // absent urls array yields an empty list, which clears the previous one.
                urls.add(item.toString());
            }
        }
        ListBean.setURLLIST(urls);
    }

    public void sdkOnCreate(Activity activity) {
        SHLog.i("sdkOnCreate");
        // Starts log capture and the hot-fix check on each game onCreate; sdkOnDestroy stops the
        // log capture.
        LogcatHelper.getInstance(activity).start();
        HotFix.getInstance(activity).hotFixRequest();
    }

    public void sdkOnStart(Activity activity) {
        SHLog.i("sdkOnStart");
    }

    public void sdkOnStop(Activity activity) {
        SHLog.i("sdkOnStop");
    }

    public void sdkOnDestroy(Activity activity) {
        SHLog.i("sdkOnDestroy");
        LogcatHelper.getInstance(activity).stop();
    }

    public void sdkOnPause(Activity activity) {
        SHLog.i("sdkOnPause");
    }

    public void sdkOnRestart(Activity activity) {
        SHLog.i("sdkOnRestart");
    }

    public void sdkOnResume(Activity activity) {
        SHLog.i("sdkOnResume");
    }

    public void login(final Activity activity, LoginCallback loginCallback) {
        mActivity = activity;
        mLoginCallback = loginCallback;
        // Each call replaces mSDKCallBack, and the dialog chosen below is opened only after the
        // callback is in place.
        mSDKCallBack = new SDKCallBack() {
            @Override
            public void onLoginCallback(boolean success, String json) {
                LoginCallback callback = mLoginCallback;
                if (callback == null) {
                    return;
                }
                // A failed login reports code -1 with the raw text.
                if (!success) {
                    callback.onLoginFailed(-1, json);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws when uid or token is absent, which ends in onLoginError
                    // with SDKSettings unchanged.
                    String uid = jsonObject.getString("uid");
                    String token = jsonObject.getString("token");
                    // These fields are what later requests, such as real-name verification, read.
                    SDKSettings.uid = uid;
                    SDKSettings.token = token;
                    // 登录界面在回调前已保存账号名
                    String uname = Utils.getSharedPreferences(activity, "deepsea", "username");
                    if (!TextUtils.isEmpty(uname)) {
                        SDKSettings.uname = uname;
                    }
                    // The game always receives code 0 on success.
                    callback.onLoginSuccess(0, new LoginResult(uid));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onLoginError(e.getMessage());
                }
            }
        };

        String name = Utils.getSharedPreferences(activity, "deepsea", "username");
        // A saved username opens quick login; otherwise the phone-register flag from init picks
        // phone or account registration. For example, no saved name and phone_register 1 opens
        // PhoneRegistView.
        if (!TextUtils.isEmpty(name)) {
            SHDialogManager.getInstance().startDialogView(activity, QuickLoginView.class);
        } else if (SDKSettings.isPhoneRegister) {
            SHDialogManager.getInstance().startDialogView(activity, PhoneRegistView.class);
        } else {
            SHDialogManager.getInstance().startDialogView(activity, RegistView.class);
        }
    }

    public SDKCallBack getCallBack() {
        // Null until login has run.
        return mSDKCallBack;
    }

    public void pay(HashMap<String, Object> map, final PayCallback payCallback, Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                // Every map value is turned into text: Integer 600 becomes 600, and null becomes
                // an empty string.
                params.put(entry.getKey(), value == null ? "" : String.valueOf(value));
            }
        }
        AsyncHttp.doPostAsync(1, "pay/order", params, new ShHttpResponse(activity, getString(activity, "sh_sdk_pay_ing")) {
            @Override
            public void onSuccess(int code, String data) {
                SHLog.i("pay onSuccess code=" + code + " data=" + data);
                if (payCallback == null) {
                    return;
                }
                // Only server code 0 counts as paid; other codes go to onPayFailed with the server
                // text.
                if (code == 0) {
                    payCallback.onPaySuccess(code, data);
                } else {
                    payCallback.onPayFailed(code, data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                SHLog.i("pay onError code=" + code + " msg=" + msg);
                if (payCallback != null) {
                    payCallback.onPayError(msg);
                }
            }
        });
    }

    public void uploadUserInfo(int type, Activity activity, String role_id, String role_name, String role_level,
                               String server_id, String server_name, String balance, String vip,
                               String party, String extra) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        // Null role fields are sent as empty strings, so every key is always present.
        map.put("role_id", nonNull(role_id));
        map.put("role_name", nonNull(role_name));
        map.put("role_level", nonNull(role_level));
        map.put("server_id", nonNull(server_id));
        map.put("server_name", nonNull(server_name));
        map.put("balance", nonNull(balance));
        map.put("vip", nonNull(vip));
        map.put("party", nonNull(party));
        map.put("extra", nonNull(extra));
        // Fire and forget: the response is only logged.
        AsyncHttp.doPostAsync(1, "user/role", map, ShHttpResponse.logOnly("uploadUserInfo"));
    }

    public void showUserCenter(Activity activity) {
        mActivity = activity;
        Intent intent = new Intent(activity, UserCenterActivity.class);
        intent.putExtra("status", "usercenter");
        // The game must pass onActivityResult to handleResult for the user center's choice to take
        // effect.
        activity.startActivityForResult(intent, REQUEST_CODE_USER_CENTER);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        SHLog.i("handleResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // requestCode is only logged, so any result with code 102 and an anyView extra opens that
        // dialog.
        if (resultCode == RESULT_CODE_ANY_VIEW && data != null && data.hasExtra("anyView")) {
            String viewName = data.getStringExtra("anyView");
            if (!TextUtils.isEmpty(viewName) && mActivity != null) {
                // Opened on mActivity, the activity stored by the last showUserCenter, login or
                // initSdk call.
                SHDialogManager.getInstance().startDialogViewWithViewName(mActivity, viewName);
            }
        }
    }

    public void exitGame(Activity activity, final ExitCallback exitCallback) {
        // Each of the three ways out reports once: confirm gives true, and cancel or the back key
        // gives false.
        new AlertDialog.Builder(activity)
                .setTitle(getString(activity, "sh_sdk_exit_title"))
                .setMessage(getString(activity, "sh_sdk_exit_message"))
                .setPositiveButton(getString(activity, "sh_sdk_exit_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (exitCallback != null) {
                            exitCallback.onExit(true);
                        }
                    }
                })
                .setNegativeButton(getString(activity, "sh_sdk_exit_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (exitCallback != null) {
                            exitCallback.onExit(false);
                        }
                    }
                })
                // 返回键关闭对话框等同于取消
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (exitCallback != null) {
                            exitCallback.onExit(false);
                        }
                    }
                })
                .show();
    }

    public void logOut() {
        // Only in-memory state is cleared; the saved username stays, so the next login still opens
        // quick login.
        isLogined = false;
        SDKSettings.uid = null;
        SDKSettings.token = null;
        SDKSettings.uname = null;
        SHLog.i("logOut");
    }

    public AdVideoCallback getAdVideoCallback() {
        // Returns a new callback on each call, and it only logs load failures.
        return new AdVideoCallback() {
            @Override
            public void onAdLoadFailed(String slotId, String reason) {
                SHLog.i("onAdLoadFailed slotId=" + slotId + " reason=" + reason);
            }
        };
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String getString(Activity activity, String name) {
        // Looks up a string resource by name, for example sh_sdk_exit_title.
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }
}
