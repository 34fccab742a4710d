/*
 * Sends a password recovery request for an account using its bound email or phone, after checking
 * that both are non-empty. It passes the server code and text for "user/pwd_getback2" on to the
 * attached view.
 */
package com.dornebex.usercenter;

import android.content.Context;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

public class FindPwdPresent extends BasePresenter<IFindPwdView> {
    private IUserModel loginModel = new UserModel();

    public void userFindPwd(Context context, String account, String bindAccount) {
        if (checkConfigParams(context)) {
            //注册账号检查
            if (account == null || account.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
                return;
            }
            //绑定邮箱或手机检查
            if (bindAccount == null || bindAccount.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_mailorphone")));
                return;
            }
            String channel;
            if (bindAccount.contains("@")) {
                channel = "mail";
            } else {
                channel = "phone";
            }
            // The channel goes in as the third array, after the game and channel ids and the two
            // user values.
            String params = RSAUtils.getRegisterAndLoginParams(new String[]{
                    SDKSettings.gameId, SDKSettings.channelId}, new String[]{
                    account, bindAccount}, new String[]{channel}, false);
            this.addRequestAsyncTask(loginModel.userFindPwd(params), context.getString(ResourceUtil.getStringId(context, "shsdk_find_pwd_ing")));
        }
    }

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int code, String response, String other) {
        if (requestID.equals("user/pwd_getback2")) {
            if (getView() != null) {
                getView().receiveUserFindPwd(code, response);
            }
        }
    }
}
