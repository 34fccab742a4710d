/*
 * Checks input for a two-step phone binding and sends each step through UserModel as an async
 * task: first a request for a verification code, then the bind using that code. Replies are routed
 * by request id, "user/phone_bind2" to the code callback and "user/phone_bind_verify" to the bind
 * callback. They are dropped when no view is attached.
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

public class BandPhonePresent extends BasePresenter<IBandPhoneView> {
    private IUserModel userModel = new UserModel();

    //绑定手机获取验证码
    public void userBandPhoneGetCode(Context context, String account, String pwd, String phoneNo) {
        // Each check shows its own toast and returns at the first failure, so no request is sent
        // unless the account, password and phone all pass.
        if (checkConfigParams(context)) {
            //注册账号检查
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
                return;
            }
            //密码检查
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_pwd")));
                return;
            } else {
                // Password length must be 6 to 15 inclusive: 5 characters is rejected, 15 is
                // accepted.
                if (pwd.length() < 6 || pwd.length() > 15) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
                    return;
                }
            }
            if (TextUtils.isEmpty(phoneNo)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
                return;
            } else {
                // Only the length is checked, exactly 11 characters, not whether they are digits;
                // for example "1380000000", with 10 characters, is rejected.
                if (phoneNo.length() != 11) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_right_pwd_tip")));
                    return;
                }
            }
            // The code request adds SDKSettings.gameId and channelId as the first array and passes
            // true as the last argument, while the email bind passes null and false.
            String params = RSAUtils.getRegisterAndLoginParams(new String[]{
                    SDKSettings.gameId, SDKSettings.channelId}, new String[]{
                    account, pwd, phoneNo}, null, true);
            this.addRequestAsyncTask(userModel.userBandPhoneGetCode(params), context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code")));
        }
    }

    //绑定手机
    public void userBandPhone(Context context, String account, String pwd, String phoneNo, String bindCode) {
        if (checkConfigParams(context)) {
            //注册账号检查
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
                return;
            }
            //密码检查
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_pwd")));
                return;
            }
            if (TextUtils.isEmpty(phoneNo)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_phone")));
                return;
            }
            if (phoneNo.length() != 11) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_input_right_pwd_tip")));
                return;
            }
            // The code, whether typed by the user or filled from SMS, must be non-empty; its
            // format is not checked.
            if (TextUtils.isEmpty(bindCode)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_code")));
                return;
            }
            // The bind sends the account, phone and code; the password must be non-empty above but
            // is not among the values passed.
            String params = RSAUtils.getRegisterAndLoginParams(null, new String[]{
                    account, phoneNo, bindCode}, null, true);
            this.addRequestAsyncTask(userModel.userBandPhone(params), context.getString(ResourceUtil.getStringId(context, "shsdk_band_phone")));
        }

    }

    @Override
    protected void onResponseAsyncTaskRender(String requestID, int code, String response, String other) {
        // Request ids that match neither path are ignored.
        if (requestID.equals("user/phone_bind2")) {
            if (getView() != null) {
                getView().receiveUserBandPhoneGetCode(code, response);
            }
        } else if (requestID.equals("user/phone_bind_verify")) {
            if (getView() != null) {
                getView().receiveUserBandPhone(code, response);
            }
        }
    }
}
