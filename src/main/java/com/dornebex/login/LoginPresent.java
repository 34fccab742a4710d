/*
 * Validates account and password, builds the login request parameters and queues the request, then
 * hands the result to the attached ILoginView. userLogin does nothing unless checkConfigParams
 * passes, and shows a toast instead of sending when either field is empty.
 * onResponseAsyncTaskRender forwards only the response tagged user/login.
 */
package com.dornebex.login;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class LoginPresent extends BasePresenter<ILoginView> {

    private UserModel userModel = new UserModel();

    /**
     * 用户登录
     *
     * @param context  上下文
     * @param account  账户
     * @param password 密码
     */
    public void userLogin(Context context, String account, String password) {
        if (checkConfigParams(context)) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_account_pwd_login_null")));
                return;
            }
            // The device IMEI is refreshed into the shared SDKSettings before it is packed into
            // the request parameters.
            SDKSettings.imei = Utils.getImei(context);
            String url = RSAUtils.getRegisterAndLoginParams(null,
                    new String[]{account, password},
                    new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version}, true);
            addRequestAsyncTask(userModel.userLogin(url), context.getString(ResourceUtil.getStringId(context, "shsdk_login_ing")));
        }
    }

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int code, String response, String message) {
        // The null check drops results that arrive after the view is detached.
        if (requestID.equals("user/login") && getView() != null) {
            getView().receiveUserLogin(code, response);
        }
    }
}
