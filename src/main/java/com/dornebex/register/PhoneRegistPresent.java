/*
 * Checks phone-registration input, builds encrypted request parameters and queues a server call
 * for each step: requesting an SMS code, verifying it, setting the password and logging in. Each
 * public method returns early when checkConfigParams fails or shows a toast when an input is
 * rejected, and in those cases no request is queued. Responses come back through
 * onResponseAsyncTaskRender, which picks the view callback by request ID. The view chains the
 * steps by calling the next method from each successful callback.
 */
package com.dornebex.register;

import android.content.Context;
import android.text.TextUtils;

import com.dornebex.base.BasePresenter;
import com.dornebex.login.IUserModel;
import com.dornebex.login.UserModel;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistPresent extends BasePresenter<IPhoneRegistView> {

	/**
	 * A single model instance per presenter supplies the request tasks that addRequestAsyncTask
	 * queues.
	 */
	private IUserModel userModel = new UserModel();

	public PhoneRegistPresent() {
		super();
	}

	public void userGetRegistCode(Context context, String phoneNum) {
		if (!checkConfigParams(context)) {
			return;
		} else {
			if (!Utils.isPhoneNumber(phoneNum)) {
				ToastUtil.show(context,
						context.getString(ResourceUtil.getStringId(context, "sh_input_your_number")));
				return;
			}
			// The game and channel IDs, the phone number and the literal "register" are passed to
			// RSAUtils as three separate groups.
			String request_param = RSAUtils.getRegisterAndLoginParams(
					new String[] { SDKSettings.gameId, SDKSettings.channelId },
					new String[] { phoneNum },
					new String[] { "register" },
					false);
			addRequestAsyncTask(userModel.userGetRegistCode(request_param),
					context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code")));
		}
	}

	public void userPhoneRegist(Context context, String phoneNum, String pin) {
		if (!checkConfigParams(context)) {
			return;
		} else {
			if (!Utils.isPhoneNumber(phoneNum)) {
				ToastUtil.show(context, "请输入11位手机号码");
				return;
			}

			// The trim check also rejects a code made only of spaces, such as "   ".
			if (pin.equals("") || pin.trim().length() == 0) {
				ToastUtil.show(context, "请输入验证码");
				return;
			}

			// Unlike the code request, no game or channel group is sent here; the entered code
			// travels beside "register".
			String request_param = RSAUtils.getRegisterAndLoginParams(
					null,
					new String[] { phoneNum },
					new String[] { "register", pin },
					false);
			addRequestAsyncTask(userModel.userPhoneRegist(request_param),
					context.getString(ResourceUtil.getStringId(context, "shsdk_get_phone_code")));
		}
	}

	public void userPhoneFinishRegist(Context context, String phone, String password, String token) {
		if (!checkConfigParams(context)) {
			return;
		} else {
			if (!Utils.isPhoneNumber(phone)) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_phone_miss")));
				return;
			}
			// An accepted password has 6 to 15 characters and must pass Utils.isLetterOrDigit;
			// "abc12" fails on length alone.
			if (password == null || password.equals("") || password.length() < 6 || password.length() > 15||!Utils.isLetterOrDigit(password)) {
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_regist_pwd_error")));
				return;
			}
			if(TextUtils.isEmpty(token)){
				ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "shsdk_phone_miss_token")));
				return;
			}
			
			// token is the raw JSON response of the verification step, and only its "token" field
			// is sent. If parsing fails, the trace is printed and strToken stays null for the
			// request below.
			String strToken = null;
					
					try {
						JSONObject json = new JSONObject(token);
						strToken = json.getString("token");
					
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
			String request_param = RSAUtils.getPhoneRegistParams(
					new String[] { phone, password },
					new String[] { SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android",
							SDKSettings.version },
					strToken, false);
			addRequestAsyncTask(userModel.userPhoneSetPwd(request_param),
					context.getString(ResourceUtil.getStringId(context, "shsdk_init_regist_ing")));
		}
	}

	public void userLogin(Context context, String username, String password) {
		if (!checkConfigParams(context)) {
			return;
		} else {
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				ToastUtil.show(context,
						context.getString(ResourceUtil.getStringId(context, "shsdk_account_pwd_login_null")));
				return;
			}
			// Credentials form the second group and device details the third, the same layout
			// RegistPresent.userRegist uses.
			String request_param = RSAUtils.getRegisterAndLoginParams(
					null,
					new String[] { username, password },
					new String[] { SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android",
							SDKSettings.version },
					true);
			addRequestAsyncTask(userModel.userLogin(request_param),
					context.getString(ResourceUtil.getStringId(context, "shsdk_login_ing")));
		}
	}

	/**
	 * Maps each finished request's ID to the matching view callback. IDs not listed are ignored,
	 * and nothing is delivered when getView returns null.
	 */
	@Override
	protected void onResponseAsyncTaskRender(String requestID, int code, String response, String message) {
		if (requestID.equals("user/get_pin2")) {
			if (getView() != null)
				getView().receiveUserGetRegistCode(code, response);
		} else if (requestID.equals("user/verify_pin")) {
			if (getView() != null)
				getView().receiveUserPhoneRegist(code, response);
		} else if (requestID.equals("user/phone_register")) {
			if (getView() != null)
				getView().receiveUserPhoneSetPwd(code, response);
		} else if (requestID.equals("user/login")) {
			if (getView() != null)
				getView().receiveUserLogin(code, response);
		}
	}
}
