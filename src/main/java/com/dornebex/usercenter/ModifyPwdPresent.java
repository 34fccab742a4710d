/*
 * Presenter that validates a password change and sends it as an asynchronous request through
 * UserModel. userModifyPwd checks the inputs in a fixed order and stops with a toast at the first
 * failure. It then encodes the account, old password and new password into request parameters and
 * queues the task with a progress message. onResponseAsyncTaskRender routes the reply back to the
 * attached view.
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

public class ModifyPwdPresent extends BasePresenter<IModifyPwdView> {
	
	private IUserModel userModel = new UserModel();

	public void userModifyPwd(Context context, String account, String oldPwd, String newPwd, String confirmNewPwd) {
		if (checkConfigParams(context)) {
			if (TextUtils.isEmpty(account)) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_band_need_account")));
				return;
			} else if (TextUtils.isEmpty(oldPwd)) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_old_null")));
				return;
			} else if (TextUtils.isEmpty(newPwd)) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_new_null")));
				return;
			} else if(newPwd.length()<6||newPwd.length()>15){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
				return;
			} else if (TextUtils.isEmpty(confirmNewPwd)) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_confirm_null")));
				return;
			} else if (!(confirmNewPwd.equals(newPwd))){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_confirm_err")));
				return;
			}

			// The confirmation is not sent; only the account, old password and new password go
			// into the encoded parameters.
			String url = RSAUtils.getRegisterAndLoginParams(null,
					new String[] { account, oldPwd,newPwd}, null, true);

			addRequestAsyncTask(userModel.userModifyPwd(url), context.getString(ResourceUtil.getStringId(context, "shsdk_modify_pwd_ing")));
		}
	}

	@Override
	protected void onResponseAsyncTaskRender(String requestID, int code, String response, String message) {

		// Only the "user/pwd_change" reply is forwarded, and only while a view is attached.
		if (requestID.equals("user/pwd_change")) {
			if (getView() != null) {
				getView().receiveUserModifyPwd(code, response);
			}
		}

	}

}
