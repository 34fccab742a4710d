/*
 * Runs the two steps for unbinding a phone. userUnBandPhoneGetCode asks the server to send a code
 * to the bound phone, and userUnBandPhone then submits that code. Both check the SDK config first,
 * encode their fields with RSAUtils and queue an async request with a progress message.
 * onResponseAsyncTaskRender tells the two answers apart by request ID and forwards each to its own
 * IUnBandPhoneView callback, dropping it if no view is attached.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

public class UnBandPhonePresent extends BasePresenter<IUnBandPhoneView> {

    private IUserModel userModel = new UserModel();

    public UnBandPhonePresent() {
    }

    /**
     * 向绑定的手机获取验证码
     *
     * @param context
     * @param params
     */
    public void userUnBandPhoneGetCode(Context context, String params) {

        if (!this.checkConfigParams(context)) {
            return;
        }
        // Here params only decides whether the request goes out; its value is not sent.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        // The encoded fields are game ID, channel ID and token, in that order, all read from
        // SDKSettings when the call is made.
        String url = RSAUtils.getDecodeParams(new String[]{SDKSettings.gameId, SDKSettings.channelId,
                SDKSettings.token});
        this.addRequestAsyncTask(userModel.userGetUnBandPhoneCode(url), context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code")));
    }

    /**
     * 解绑绑定的手机
     *
     * @param context
     * @param params
     */
    public void userUnBandPhone(Context context, String params,String unBindCode) {

        if (!this.checkConfigParams(context)) {
            return;
        }
        // A missing code shows a toast and sends nothing, so the server never sees an empty code.
        if (TextUtils.isEmpty(unBindCode)) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_code")));
            return;
        }
        // Encodes params followed by the code; params itself is not checked for emptiness here.
        String url = RSAUtils.getDecodeParams(new String[]{params, unBindCode});
        this.addRequestAsyncTask(userModel.userUnBandPhone(url), context.getString(ResourceUtil.getStringId(context, "shsdk_band_unphone")));
    }

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int responseStatusCode, String responseInfo, String url) {
        if (requestID.equals("userExt/unPhone2")) {//用户解绑手机获取验证码
            if (this.getView() != null)
                this.getView().receiveUserUnBandPhoneGetCode(responseStatusCode, responseInfo);
        } else if (requestID.equals("userExt/unPhoneVerify")) {//用户解绑手机
            if (this.getView() != null)
                this.getView().receiveUserUnBandPhone(responseStatusCode, responseInfo);
        }
    }

}
