/*
 * Builds and queues two account requests: one fetches a suggested random account name and the
 * other registers a username with a password. Their responses are routed to the view by request
 * ID. Both methods stop when checkConfigParams fails.
 */
package com.dornebex.register;

import android.content.Context;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.MD5;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class RegistPresent extends BasePresenter<IRegistView> {

	private IUserModel userModel = new UserModel();

	public RegistPresent() {
		super();
	}

	public void userGetRandomRegistAccount(Context context) {
		if (!checkConfigParams(context)) {
			return;
		} else {

			// Device and game fields are URL-encoded and joined by commas. The MD5 of that string
			// plus the fixed key is appended as a last field, so the request reads
			// gameId,channelId,imei,system,version,sign.
			String request_param = Utils.toURLEncoded(SDKSettings.gameId) + ","
					+ Utils.toURLEncoded(SDKSettings.channelId) + ","
					+ Utils.toURLEncoded(SDKSettings.imei) + ","
					+ Utils.toURLEncoded(SDKSettings.system) + ","
					+ Utils.toURLEncoded(SDKSettings.version);
			String sign = MD5.getMD5(request_param + "YOUR_SIGN_KEY");

			request_param = request_param + "," + sign;

			addRequestAsyncTask(userModel.userGetRandomRegistAccount(request_param),
					context.getString(ResourceUtil.getStringId(context, "shsdk_get_regist_account")));
		}
	}

	public void userRegist(Context context, String username, String password) {
		if (!checkConfigParams(context)) {
			return;
		} else {
			// Only the length is checked here, 6 to 15 characters; a 16-character password is
			// rejected with the same message the phone flow uses.
			if (password.length() < 6 || password.length() > 15) {
				ToastUtil.show(context,
						context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
				return;
			}

			// The IMEI is refreshed before it goes into the device group of the parameters.
			SDKSettings.imei = Utils.getImei(context);
			String request_param = RSAUtils.getRegisterAndLoginParams(
					null,
					new String[] { username, password },
					new String[] { SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android",
							SDKSettings.version },
					true);
			addRequestAsyncTask(userModel.userRegist(request_param),
					context.getString(ResourceUtil.getStringId(context, "shsdk_init_regist_ing")));
		}
	}

	/**
	 * Unknown request IDs are ignored, and a null view receives nothing.
	 */
	@Override
	protected void onResponseAsyncTaskRender(String requestID, int code, String response, String message) {
		if (requestID.equals("user/register")) {
			if (getView() != null)
				getView().receiveUserRegist(code, response);
		} else if (requestID.equals("userExt/new_uname")) {
			if (getView() != null)
				getView().receiveUserGetRandomRegistAccount(code, response);
		}
	}

}
