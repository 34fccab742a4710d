package com.NXBAdvertise;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 广告归因 SDK 的替身：真实的归因服务在这里拿不到，本类只把上报的事件写进日志。
 * Stand-in for the ad attribution SDK (login / registration events), which cannot be had here.
 */
public class AdvertiseManager {

    private static final String TAG = "AdvertiseManager";
    private static AdvertiseManager manager = null;

    private final Context context;

    private AdvertiseManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AdvertiseManager defaultManager(Context context) {
        if (manager == null) {
            manager = new AdvertiseManager(context);
        }
        return manager;
    }

    /** 登录事件 */
    public void login(Activity activity) {
        Log.i(TAG, "event login from " + activity.getClass().getName() + " (" + context.getPackageName() + ")");
    }

    /** 注册事件 */
    public void registration(Activity activity) {
        Log.i(TAG, "event registration from " + activity.getClass().getName() + " (" + context.getPackageName() + ")");
    }
}
