/*
 * Fetches the current user's profile and hands the raw answer to IUserCenterView. requestUserInfo
 * checks the SDK config, encodes SDKSettings.token with RSAUtils and queues an async request with
 * a progress message. The response callback forwards only the "userExt/info" request, and only
 * while a view is attached.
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

/**
 * 用户中心Presenter
 */

public class UserCenterPresent extends BasePresenter<IUserCenterView> {
    private IUserModel userModel = new UserModel();

    public UserCenterPresent() {}

    /**
     * 获取用户信息
     * @param context
     * @param params
     */
    public void requestUserInfo(Context context,String params){
        if (!this.checkConfigParams(context)) {
            return;
        }
        // The params argument only has to be non-empty; the token sent is always the one in
        // SDKSettings.
        if (TextUtils.isEmpty(params)) {
            return;
        }
        String url = RSAUtils.getDecodeParams(new String[]{SDKSettings.token});
        this.addRequestAsyncTask(userModel.userGetUserInfo(url), context.getString(ResourceUtil.getStringId(context, "shsdk_get_user_info_ing")));
    }

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int responseStatusCode, String responseInfo, String url) {
        if (requestID.equals("userExt/info")) {//获取用户信息
            if (this.getView() != null)
                this.getView().receiveGetUserInfo(responseStatusCode, responseInfo);
        }
    }
}
