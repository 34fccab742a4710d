/*
 * Sends the request that unbinds the user's email and passes its answer back to the attached
 * IUnBandEmailView. userUnBandEmail checks the SDK config and the params, encodes them with
 * RSAUtils, and queues an async request with a "sending email" progress message. The base
 * presenter then calls onResponseAsyncTaskRender, which forwards only the "userExt/unMail"
 * response.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;

public class UnBandEmailPresent extends BasePresenter<IUnBandEmailView> {

    private IUserModel userModel = new UserModel();

    public UnBandEmailPresent() {
    }

    /**
     * 用户解绑发送到绑定邮箱
     *
     * @param context
     * @param params
     */
    public void userUnBandEmail(Context context, String params) {

        if (!this.checkConfigParams(context)) {
            return;
        }
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(params)) {
            return;
        }
        // Only the caller's params string is encoded, wrapped as a one-element array.
        String url = RSAUtils.getDecodeParams(new String[]{params});
        this.addRequestAsyncTask(userModel.userUnBandEmail(url), context.getString(ResourceUtil.getStringId(context, "sh_sending_email_tip")));
    }

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int responseStatusCode, String responseInfo, String url) {
        if (requestID.equals("userExt/unMail")) {
            // If the view has detached, the response is dropped.
            if (this.getView() != null) {
                this.getView().receiveUserUnBandEmail(responseStatusCode, responseInfo);
            }
        }
    }
}
