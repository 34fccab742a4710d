/*
 * Runs the phone-number registration dialog: the user requests an SMS code, enters it with a
 * password, and the view chains verification, password setting and login through
 * PhoneRegistPresent. Each successful presenter callback starts the next presenter call, using
 * state kept in the fields phoneNo, phonePwd and phoneToken. A 60-second CountDownTimer locks the
 * code button between requests. An SMS content observer, registered in init and removed in
 * onRelease, can fill in the code once per request. After the final login, the credentials are
 * saved to shared preferences and the local user table, and the SDK login callback is invoked.
 */
package com.dornebex.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.login.LoginView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.underAgeHealth.ILoginUnderAge;
import com.dornebex.underAgeHealth.UnderAgeRequest;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.SmsObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.SHDialogView;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegistView extends BaseDialogView<IPhoneRegistView, PhoneRegistPresent>
		implements IPhoneRegistView, View.OnClickListener {
	private Button phoneRegistCode;
	private EditText phoneRegistPwdEdit, phoneRegistEdit, phoneRegistCodeEdit;
	private TextView agreeText;
	/**
	 * The number captured when enter is pressed, reused by the password step after verification
	 * succeeds.
	 */
	private String phoneNo;
	private String phoneCode;
	/**
	 * The password read when verification succeeds; it is later stored in preferences and the user
	 * table and sent with the login request.
	 */
	private String phonePwd;
	/**
	 * The raw JSON response of the code verification step, handed to userPhoneFinishRegist.
	 */
	private String phoneToken;
	/**
	 * Set when a code request succeeds and cleared after one SMS code is filled in, so later
	 * messages do not overwrite the field.
	 */
	private boolean isCanSendMsn = false;
	private CheckBox checkBox;
	private UnderAgeRequest underAgeRequest;
	private SmsObserver smsObserver;

	public PhoneRegistView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
	}

	/**
	 * These two fields are declared before timer, and Java runs field initializers in order, so
	 * the timer gets 60000 ms and 1000 ms. If they were moved below it, they would still be 0 when
	 * the timer is constructed.
	 */
	private long millisInFuture = 1000 * 60;
	private long countDownInterval = 1000;
	private int loginFailCount = 0;
	private CountDownTimer timer = new CountDownTimer(millisInFuture, countDownInterval) {
		// Shows whole seconds left: 59999 ms becomes "59s" through integer division.
		public void onTick(long millisUntilFinished) {
			try {
				if (phoneRegistCode != null)
					phoneRegistCode.setText(millisUntilFinished / 1000 + "s");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Restores the button. stopTimerTick also calls this directly because cancel() does not
		// trigger onFinish.
		public void onFinish() {
			try {
				if (phoneRegistCode != null) {
					phoneRegistCode.setEnabled(true);
					phoneRegistCode.setText(ResourceUtil.getStringId(getViewContext(), "sh_get_code"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected PhoneRegistPresent CreatePresenter() {
		return new PhoneRegistPresent();
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "sh_regist_phone_dialog");
	}

	/**
	 * Looks up widgets by resource name, sends their clicks to onClick and hides the agreement row
	 * and logo when the SDKSettings flags turn them off.
	 */
	protected void init(SHDialogView shDialogView) {

		phoneRegistPwdEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_pwd_edit"));
		phoneRegistEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_phone_edit"));
		phoneRegistCodeEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_code_edit"));
		phoneRegistCode = shDialogView.getView(ResourceUtil.getId(getViewContext(), "get_regist_code"));
		agreeText = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_agree"));
		checkBox = shDialogView.getView(ResourceUtil.getId(getViewContext(), "checkbox"));

		shDialogView.setOnClickListener(ResourceUtil.getId(getViewContext(), "reg_phone_back_btn"), this);
		shDialogView.setOnClickListener(ResourceUtil.getId(getViewContext(), "enter_btn"), this);
		agreeText.setOnClickListener(this);

		phoneRegistCode.setOnClickListener(this);
		if (!SDKSettings.isShowUserPro) {
			shDialogView.setInVisible(ResourceUtil.getId(getViewContext(), "rl_register_agree"));
		}
		if (!SDKSettings.isShowLogo) {
			shDialogView.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
		}

		String text = agreeText.getText().toString();
		SpannableStringBuilder style = new SpannableStringBuilder(text);

		agreeText.setText(style);
		// The handler acts only on MSG_SMS_CODE messages, and only while isCanSendMsn is set.
		smsObserver = new SmsObserver(getViewContext(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SmsObserver.MSG_SMS_CODE) {
					if (isCanSendMsn) {
						String code = msg.obj.toString();
						phoneRegistCodeEdit.setText(code);
						isCanSendMsn = false;
					}
				}
			}
		});
		// 监听短信数据库的变化，收到验证码后自动填入
		Uri uri = Uri.parse("content://sms");
		// Registered with descendant notifications on. onRelease unregisters this same observer,
		// so each init must be matched by a release.
		getViewContext().getContentResolver().registerContentObserver(uri, true, smsObserver);

		// 设置手机按键监听器
		setCancelable(false);
		// With cancelling disabled, back does not close the dialog by itself; the key listener
		// below turns it into an SDK exit prompt.
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Only the key-up event is handled, so one press gives one exit prompt, and
				// returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {

						@Override
						public void onExit(boolean isExit) {
							if (isExit) {
								dismissDiglogView();
								// Once exit is confirmed, the dialog is dismissed and the process
								// ends.
								System.exit(0);
							}
						}
					});
					return true;
				} else {
					return false;
				}
			}
		});

		// This instance comes from getInstance; receiveUserLogin replaces it with a newly
		// constructed one.
		underAgeRequest = UnderAgeRequest.getInstance((Activity) getViewContext());
	}

	@Override
	protected void onRelease() {
		// Pairs with the registerContentObserver call in init.
		getViewContext().getContentResolver().unregisterContentObserver(smsObserver);
	}

	@Override
	public void receiveUserGetRegistCode(int code, String response) {
		SHLog.i("receiveUserGetRegistCode==code==" + code + "===response==" + response);
		// Code 0 turns on SMS auto-fill, disables the button and starts the countdown. Code -4
		// shows the server text and -1 shows a fixed failure message; other codes show nothing.
		if (code == 0) {
			isCanSendMsn = true;

			phoneRegistCode.setEnabled(false);
			phoneRegistCode.setText("60s");
			timer.start();
		} else if (code == -4) {
			ToastUtil.show(getViewContext(), response);
		} else if (code == -1) {
			ToastUtil.show(getViewContext(),
					getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_get_phone_code_fail")));
		}
	}

	@Override
	public void receiveUserPhoneRegist(int code, String response) {
		SHLog.i("receiveUserPhoneRegist==code==" + code + "===response==" + response);
		// On success the countdown stops and the password step starts at once, with the stored
		// number and the password as it is typed at this moment.
		if (code == 0) {
			phoneToken = response;
			stopTimerTick();

			phonePwd = phoneRegistPwdEdit.getEditableText().toString();
			mPresenter.userPhoneFinishRegist(getViewContext(), phoneNo, phonePwd, phoneToken);

		} else if (code == -7) {
			ToastUtil.show(getViewContext(),
					getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_phone_has_band")));
		} else if (code == -8) {
			ToastUtil.show(getViewContext(),
					getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_account_has_band")));
		} else if (code == -4) {
			ToastUtil.show(getViewContext(), response);
		} else {
			ToastUtil.show(getViewContext(), getViewContext()
					.getString(ResourceUtil.getStringId(getViewContext(), "shsdk_input_phone_code_fail")));
		}
	}

	@Override
	public void receiveUserPhoneSetPwd(int code, String response) {
		try {
			SHLog.i("receiveUserPhoneSetPwd==code==" + code + "===response==" + response);
			if (code == 0) {
				// A response without "uname" throws JSONException, which is caught below and shown
				// as a failure toast.
				JSONObject jsonObject = new JSONObject(response);
				String username = jsonObject.getString("uname");

				// 注册成功之后执行登录请求
				SharedPreferences mySharedPreferences = getViewContext().getSharedPreferences("deepsea", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("username", username);
				editor.putString("password", phonePwd);
				editor.commit();

				String nowTime = "" + System.currentTimeMillis();
				DatabaseHelper dbhe = new DatabaseHelper(getViewContext());
				// Values from the server and the user pass through escapeSql. A later successful
				// login deletes and re-inserts this name's row through excuteSql.
				String sql_ins = "insert into user(name,pwd,time,restime,logincount) values('" + escapeSql(username) + "','"
						+ escapeSql(phonePwd) + "','" + nowTime + "','" + nowTime + "',0)";
				dbhe.excuteSql(sql_ins);

				//手机注册成功后执行账户密码登录
				mPresenter.userLogin(getViewContext(), username, phonePwd);
			} else if (code == -4) {
				ToastUtil.show(getViewContext(), response);
			} else if (code == -99) {
				ToastUtil.show(getViewContext(),
						getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_register_fail_tip")));
			}
		} catch (JSONException e) {
			ToastUtil.show(getViewContext(), "注册失败！error=" + e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void receiveUserLogin(int code, String response) {
		SHLog.i("receiveUserLogin==code==" + code + "===response==" + response);
		if (code == 0) {
			try {
				JSONObject json = new JSONObject(response);
				final String uid = json.getString("uid");
				final String timeStamp = "" + System.currentTimeMillis();
				final String token = json.getString("tokenid");

				final String name = json.getString("uname");
				boolean isregister = json.optBoolean("is_register", false);
				// uid and token are stored globally before the under-age check, which is given
				// SDKSettings.uid.
				SDKSettings.uid = uid;
				SDKSettings.token = token;

				underAgeRequest = new UnderAgeRequest((Activity) getViewContext());
				underAgeRequest.requestShowUnderAgeView(SDKSettings.uid, new ILoginUnderAge() {
					@Override
					public void isLoginLimit(boolean isLogin) {
						SDKEntry.getSdkInstance().isLogined = true;

						SharedPreferences mySharedPreferences = getViewContext().getSharedPreferences("deepsea",
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("username", name);
						editor.putString("password", phonePwd);
						editor.putString("isPush", "true");
						editor.commit();
						excuteSql(name, phonePwd, timeStamp, "1");

						dismissDiglogView();
						JSONObject json = new JSONObject();
						try {
							json.put("uid", uid);
							json.put("token", token);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, json.toString());
					}
				}, true);

			} catch (JSONException e) {
				// JSON errors here only print a trace, and no login callback reaches the game.
				e.printStackTrace();
			}
		} else {
			// On failure the server text is shown and passed to the game's login callback.
			ToastUtil.show(getViewContext(), response);
			SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
			SDKEntry.getSdkInstance().isLogined = false;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// IDs are resolved by resource name on each click. The back button stops the countdown and
		// returns to the login dialog.
		if (id == ResourceUtil.getId(getViewContext(), "reg_phone_back_btn")) {
			stopTimerTick();
			SHDialogManager.getInstance().startDialogView(getViewContext(), LoginView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "get_regist_code")) {
			mPresenter.userGetRegistCode(getViewContext(), phoneRegistEdit.getEditableText().toString());
		} else if (id == ResourceUtil.getId(getViewContext(), "enter_btn")) {
			// Verification is sent only after the terms box is ticked.
			if (!checkBox.isChecked()) {
				ToastUtil.show(getViewContext(), getViewContext().getString(
						ResourceUtil.getStringId(getViewContext(), "shsdk_should_agree_regist_terms")));
				return;
			}
			phoneNo = phoneRegistEdit.getEditableText().toString();
			phoneCode = phoneRegistCodeEdit.getEditableText().toString();
			mPresenter.userPhoneRegist(getViewContext(), phoneNo, phoneCode);
		} else if (id == ResourceUtil.getId(getViewContext(), "tv_agree")) {
			// Opening the terms dialog also stops the countdown, which re-enables the code button.
			SHDialogManager.getInstance().startDialogView(getViewContext(), RegisterTermsView.class);
			stopTimerTick();
		}
	}

	private void stopTimerTick() {
		if (timer != null) {
			// onFinish is called by hand to reset the button, and cancel then stops further ticks.
			timer.onFinish();
			timer.cancel();
		}
	}

	private void excuteSql(final String name, final String pwd, final String timeStamp, final String realname){
		// Deleting first leaves one row per name after the insert.
		DatabaseHelper dbhe = new DatabaseHelper(getViewContext());
		String delete_sql = "delete from user where name = '" + escapeSql(name) + "'";
		String insert_sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(name) + "','" + escapeSql(pwd)
				+ "','" + timeStamp + "','" + escapeSql(realname) + "')";
		dbhe.excuteSql(delete_sql);
		dbhe.excuteSql(insert_sql);
	}

	// 转义单引号，避免拼接到 SQL 字面量中的值破坏语句
	private static String escapeSql(String value) {
		// Doubling quotes turns O'Neil into O''Neil, which SQL reads back as O'Neil; null passes
		// through as null.
		return value == null ? null : value.replace("'", "''");
	}

}
