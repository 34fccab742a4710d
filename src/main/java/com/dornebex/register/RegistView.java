/*
 * Drives the account-and-password sign-up dialog. On init it asks the presenter for a random
 * account, fills the password box and wires the buttons for back-to-login, phone sign-up, terms,
 * password visibility and submit. Submitting sends the typed password to the presenter, and
 * receiveUserRegist handles the result. On success it stores the uid and token in SDKSettings,
 * then waits for the under-age check to call back. Only then does it save the credentials to
 * SharedPreferences and the local user table, report the login to the game and close. The pwd
 * field carries the submitted password from onClick to that callback.
 */
package com.dornebex.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.NXBAdvertise.AdvertiseManager;
import com.dornebex.base.BaseDialogView;
import com.dornebex.login.LoginView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.underAgeHealth.ILoginUnderAge;
import com.dornebex.underAgeHealth.UnderAgeRequest;
import com.dornebex.usercenter.LbContentView;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ScreenShotUtil;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.SHDialogView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistView extends BaseDialogView<IRegistView, RegistPresent> implements IRegistView,
        View.OnClickListener {

    private Button backToLogin, registByPhone, registComplete;
    private EditText registPwdEdit;
    /**
     * Starts true, so the first tap on the eye button masks the password.
     */
    private boolean isShowPwd = true;
    private ImageView showPwd;
    private CheckBox checkBox;
    private TextView agreeText;
    /**
     * The password as submitted in onClick; the success path saves this value, not whatever the
     * box holds later.
     */
    private String pwd;
    private UnderAgeRequest underAgeRequest;

    public RegistView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_regist_dialog");
    }

    @Override
    protected RegistPresent CreatePresenter() {
        return new RegistPresent();
    }

    @Override
    protected void init(SHDialogView shDialogView) {
        backToLogin = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_back_btn"));
        registByPhone = shDialogView.getView(ResourceUtil.getId(getViewContext(), "phone_reg_btn"));
        registComplete = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_compete_btn"));
        registPwdEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_pwd_edit"));

        showPwd = shDialogView.getView(ResourceUtil.getId(getViewContext(), "show_pwd_btn"));
        // Hiding the agreement row does not lift the check in onClick, which still requires the
        // checkbox to be ticked before submitting.
        if(!SDKSettings.isShowUserPro){
            shDialogView.setInVisible(ResourceUtil.getId(getViewContext(),"rl_register_agree"));
        }
        if(!SDKSettings.isShowLogo){
            shDialogView.setInVisible(ResourceUtil.getId(getViewContext(),"iv_logo"));
        }
        backToLogin.setOnClickListener(this);
        registByPhone.setOnClickListener(this);
        registComplete.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        agreeText = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_agree"));
        agreeText.setOnClickListener(this);
        checkBox = shDialogView.getView(ResourceUtil.getId(getViewContext(), "checkbox"));
        String text = agreeText.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        agreeText.setText(style);


        // Asks the presenter for a random account; receiveUserGetRandomRegistAccount is the view
        // method that fills the password box from such a reply.
        mPresenter.userGetRandomRegistAccount(getViewContext());
        // Back and outside touches cannot dismiss the dialog; the key listener below handles back
        // instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on key-up, so one press opens one exit prompt; returning true marks it
                // handled, while key-down and other keys return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                        .ACTION_UP) {
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {
                        @Override
                        public void onExit(boolean exit) {
                            // The process ends only when the exit callback confirms; otherwise the
                            // dialog stays open.
                            if (exit) {
                                dismissDiglogView();
                                System.exit(0);

                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // getInstance returns a shared instance, so this Activity is used only if no instance
        // exists yet.
        underAgeRequest = UnderAgeRequest.getInstance((Activity) getViewContext());
    }

    @Override
    public void receiveUserRegist(int code, String response) {
        SHLog.i("receiveUserRegist==code==" + code);
        Log.i("SHTest", "{\"action\":\"注册成功\"}");
        if (code == 0) {
            try {
                // getString throws if uid, tokenid or uname is missing; the catch below then only
                // logs, leaving the dialog open with no message.
                JSONObject jsonObject = new JSONObject(response);
                String uid = jsonObject.getString("uid");
                // Taken now, so the local user row records the time of the server reply rather
                // than the later under-age callback.
                String timeStamp = System.currentTimeMillis() + "";
                final String token = jsonObject.getString("tokenid");
                final String uname = jsonObject.getString("uname");
                Boolean is_register = jsonObject.optBoolean("is_register", false);
                SDKSettings.uid = uid;
                SDKSettings.token = token;

                //登陆成功打开礼包页
                if (!SDKSettings.lb_title.equals("")) {
                    SHDialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
                }
                // Saving, the login callback and closing happen only inside isLoginLimit. With the
                // UnderAgeRequest shown, that call comes only when the server's limit flag is not
                // "true" or after a later certification re-check, and never on a request error.
                // Passing true requests that callback.
                underAgeRequest.requestShowUnderAgeView(SDKSettings.uid, new ILoginUnderAge() {
                    @Override
                    public void isLoginLimit(boolean limit) {
                        SDKEntry.getSdkInstance().isLogined = true;
                        // The "deepsea" preferences hold the last username, password and push flag
                        // as strings; commit writes them synchronously before the dialog closes.
                        SharedPreferences sp = getViewContext().getSharedPreferences("deepsea", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("username", uname);
                        editor.putString("password", pwd);
                        editor.putString("isPush", "true");
                        editor.commit();
                        // The time is the one captured before the under-age check; realname is
                        // always "1" on this path.
                        excuteSql(uname, pwd, timeStamp, "1");
                        dismissDiglogView();
                        AdvertiseManager advertiseManager = AdvertiseManager.defaultManager(getViewContext());
                        advertiseManager.registration((Activity) getViewContext());
                        // 返回参数
                        JSONObject json = new JSONObject();
                        try {
                            json.put("uid", uid);
                            json.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The game receives a JSON string with only uid and token.
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, json.toString());
                        // A true result from shotByDialog selects the toast that mentions the
                        // saved screenshot; false shows the plain success toast.
                        if (ScreenShotUtil.shotByDialog(getViewContext(), getDialogView())) {
                            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.
                                    getStringId(getViewContext(), "shsdk_regist_suc_screen")));
                        } else {
                            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.
                                    getStringId(getViewContext(), "shsdk_regist_suc")));
                        }
                        dismissDiglogView();
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == -4) {
            if (response.equals("USER_EXISTS")) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.
                        getStringId(getViewContext(), "sh_user_existed")));
            } else {
                ToastUtil.show(getViewContext(), response);
            }
        } else if (code == -99) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.
                    getStringId(getViewContext(), "sh_register_fail_tip")));
        } else {
            ToastUtil.show(getViewContext(), response);
        }
    }

    @Override
    public void receiveUserGetRandomRegistAccount(int code, String response) {
        try {
            new JSONObject(response);
            registPwdEdit.setText(Utils.getRandomInt(7));

        } catch (JSONException js) {
            SHLog.e("Constant.INIT_FAILED : " + js.toString());
        }

    }

    @Override
    public void onClick(View view) {
        // Each id is resolved by name through ResourceUtil on every click, so it matches the views
        // bound in init.
        int id = view.getId();
        if (id == ResourceUtil.getId(getViewContext(), "reg_back_btn")) {
            // Opens the next dialog before dismissing this one.
            SHDialogManager.getInstance().startDialogView(getViewContext(), LoginView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "phone_reg_btn")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), PhoneRegistView.class);
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "reg_compete_btn")) {
            // Submission stops here with a toast until the terms checkbox is ticked.
            if (!checkBox.isChecked()) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(
                        getViewContext(), "shsdk_should_agree_regist_terms")));
                return;
            }
            pwd = registPwdEdit.getEditableText().toString();
            // The account argument is empty; the name saved afterwards is uname from the success
            // response.
            mPresenter.userRegist(getViewContext(), "", pwd);

        } else if (id == ResourceUtil.getId(getViewContext(), "reg_agree")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), RegisterTermsView.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "show_pwd_btn")) {
            // Tapping while masked switches to plain text via HideReturnsTransformationMethod;
            // tapping while shown masks again, and the icon follows the state.
            if (!isShowPwd) {
                isShowPwd = true;
                registPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                showPwd.setImageResource(ResourceUtil.getDrawableId(getViewContext(),
                        "sh_show_pwd"));
            } else {
                isShowPwd = false;
                registPwdEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                showPwd.setImageResource(ResourceUtil.getDrawableId(getViewContext(),
                        "sh_hide_pwd"));

            }
        }
    }

    /**
     * Delete-then-insert keeps one row per name: registering "alice" twice leaves a single row
     * with the newest pwd and time. Reversing the order would delete the fresh row too.
     */
    private void excuteSql(String name, String pwd, String time, String realname) {
        DatabaseHelper dh = new DatabaseHelper(getViewContext());
        String sql = "delete from user where name = '" + escapeSql(name) + "'";
        // For example, a name ab'c is written as 'ab''c' inside the statement.
        String sql1 = "insert into user(name,pwd,time,realname) values('" + escapeSql(name) + "','" + escapeSql(pwd) + "','" + escapeSql(time) + "','" + escapeSql(realname) + "')";
        dh.excuteSql(sql);
        dh.excuteSql(sql1);
    }

    // Doubles single quotes so values stay inside their SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
