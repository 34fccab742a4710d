package com.ixvatra;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 广告网络 SDK 的替身：这里没有可用的广告网络，请求只写日志，并把结果（加载失败）报给回调。
 * Stand-in for the ad network SDK (banner / interaction ads), which cannot be had here.
 */
public class AdVideoManager {

    private static final String TAG = "AdVideoManager";
    private static final String NO_NETWORK = "no ad network here";
    private static AdVideoManager manager = null;

    private AdVideoManager() {
    }

    public static synchronized AdVideoManager defaultManager(Context context) {
        if (manager == null) {
            manager = new AdVideoManager();
        }
        return manager;
    }

    /** 横幅广告 */
    public void loadBannerExpressAd(Activity activity, String slotId, AdVideoCallback callback) {
        load("banner", slotId, callback);
    }

    /** 插屏广告 */
    public void loadInteractionExpressAd(Activity activity, String slotId, AdVideoCallback callback) {
        load("interaction", slotId, callback);
    }

    private void load(String type, String slotId, AdVideoCallback callback) {
        String reason = TextUtils.isEmpty(slotId) ? "empty slot id" : NO_NETWORK;
        Log.i(TAG, "load " + type + " ad, slot=" + slotId + ": " + reason);
        if (callback != null) {
            callback.onAdLoadFailed(slotId, reason);
        }
    }
}
