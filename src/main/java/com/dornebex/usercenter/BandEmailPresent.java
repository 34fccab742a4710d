/*
 * Checks a bind-email request, then sends it through UserModel as an asynchronous task. It passes
 * the server code and response text for the "user/mail_bind" request on to the attached view.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;

public class BandEmailPresent extends BasePresenter<IBandEmailView> {
    private IUserModel userModel = new UserModel();

    //绑定邮箱
    public void userBandEmail(Context context, String account, String pwd, String email) {
        if (checkConfigParams(context)) {
            // Only pwd and email must be non-empty here; account is sent as given.
            if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(email)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_account_pwd_email_null")));
                return;
            }
            String params = RSAUtils.getRegisterAndLoginParams(null, new String[]{
                    account, pwd, email}, null, false);
            this.addRequestAsyncTask(userModel.userBandEmail(params), context.getString(ResourceUtil.getStringId(context, "shsdk_band_email")));
        }
    }

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int code, String response, String other) {
        if (requestID.equals("user/mail_bind")) {
            // The view may already be detached when the async reply arrives, so the callback is
            // skipped when getView() returns null.
            if (getView() != null) {
                getView().receiveUserBandEmail(code, response);
            }
        }
    }
}
