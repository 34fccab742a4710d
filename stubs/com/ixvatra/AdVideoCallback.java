package com.ixvatra;

/**
 * 广告网络 SDK 替身的回调：广告请求的结果（替身没有广告网络，只会报加载失败）。
 * Callback of the ad network stand-in (see AdVideoManager): the outcome of an ad request.
 */
public interface AdVideoCallback {

    /** 广告加载失败 */
    void onAdLoadFailed(String slotId, String reason);
}
