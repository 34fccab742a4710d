/*
 * Shows a small dialog with the saved username and, after 1.5 seconds, logs in on its own with the
 * username and password stored in the "deepsea" preferences, unless the user taps switch-user
 * first. Tapping switch-user cancels the timer and opens a register or login dialog instead.
 * receiveUserLogin takes the result code and response text. On success it sets the uid and token
 * in SDKSettings, then defers the rest of the work to the under-age check callback. That callback
 * saves the credentials, starts the ad login and reports success to the SDK callback. On failure
 * it shows a toast and reports failure.
 */
package com.dornebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.NXBAdvertise.AdvertiseManager;
import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.register.PhoneRegistView;
import com.dornebex.register.RegistView;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.underAgeHealth.ILoginUnderAge;
import com.dornebex.underAgeHealth.UnderAgeRequest;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.SHDialogView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginView extends BaseDialogView<IQuickLoginView, QuickLoginPresent> implements IQuickLoginView {

    private String name;
    private String pwd;
    private static int loginFailCount = 0;

    private TextView tvSwitchUser,tvLogining;
    private Timer timer;
    /**
     * True from init until switch-user is tapped; while true, the first back-key press is
     * consumed, so the dialog cannot be closed with the back key during the countdown.
     */
    private boolean isInQuickLoginLayout = false;
    private AdvertiseManager advertiseManager = null;

    private UnderAgeRequest underAgeRequest;

    public QuickLoginView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }
    @Override
    protected QuickLoginPresent CreatePresenter() {
        return new QuickLoginPresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_quick_login_auto921_dialog");
    }

    @Override
    protected void init(SHDialogView dialogView) {
        Window window = getDialogView().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        WindowManager windowManager = ((Activity) getViewContext()).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Offsets the window by 38% of the display height; a 1920 px display gives -(int)729.6 =
        // -729.
        lp.y = -(int)(display.getHeight() * 0.38);
        window.setAttributes(lp);
        // 账号切换
        tvSwitchUser = dialogView.getView(ResourceUtil.getId(getViewContext(), "tv_swtich_user"));
        tvLogining = dialogView.getView(ResourceUtil.getId(getViewContext(), "tv_account_logining_tip"));

        // Missing keys read as empty strings, so the timed login then runs with an empty name and
        // password.
        SharedPreferences sp = getViewContext().getSharedPreferences("deepsea", Activity.MODE_PRIVATE);
        name = sp.getString("username", "");
        pwd = sp.getString("password", "");
        isInQuickLoginLayout = true;

        tvLogining.setText(name);
        // 快速登录界面中屏蔽返回键
        getDialogView().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the event; repeats while the key is held, or any back
                // press after switch-user, fall through to the dialog's default handling.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0 && isInQuickLoginLayout;
            }
        });

        timer = new Timer();
        // Runs once, 1500 ms after init, on the Timer's own background thread rather than the UI
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Gives the timer thread a Looper so that code reached from userLogin which needs
                // one on the current thread can run there.
                Looper.prepare();
                mPresenter.userLogin(getViewContext(), name, pwd);
                hideDiglogView();
                // Quit is requested before loop(), so loop() only delivers messages already due
                // and then returns, instead of blocking the timer thread forever.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }, 1500);

        if (null != tvSwitchUser) {
            tvSwitchUser.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops the pending login if it has not started; a task already running is not
                    // interrupted by cancel().
                    timer.cancel();// 不进行登录,取消当前的定时任务
                    isInQuickLoginLayout = false;
                    selectLoginUi();
                    dismissDiglogView();
                }
            });
        }
    }

    /**
     * Code 0 means success, and returnContent must then be JSON with uid, tokenid and uname. A
     * missing field throws JSONException, which is only printed, so no login callback is sent in
     * that case.
     */
    public void receiveUserLogin(int code, String returnContent) {
        SHLog.i("receiveUserLogin==code==" + code + "===response==" + returnContent);
        if (code == 0) {
            try {
                JSONObject jsonObject = new JSONObject(returnContent);

                final String uid = jsonObject.getString("uid");
                // Login time is the current epoch milliseconds, stored as text.
                final String loginTime = System.currentTimeMillis() + "";
                final String token = jsonObject.getString("tokenid");
                final String uname = jsonObject.getString("uname");
                final Boolean is_register = jsonObject.optBoolean("is_register",false);
                SDKSettings.uid = uid;
                SDKSettings.token = token;

                underAgeRequest = UnderAgeRequest.getInstance((Activity) getViewContext());
                // Everything after the uid and token assignment waits for this callback; nothing
                // marks the SDK logged in until it fires.
                underAgeRequest.requestShowUnderAgeView(SDKSettings.uid,new ILoginUnderAge() {
                    @Override
                    public void isLoginLimit(boolean isSpecial) {
                        SDKEntry.getSdkInstance().isLogined = true;

                        SharedPreferences sp = getViewContext().getSharedPreferences("deepsea", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Preferences get the uname returned by the server, while the database row
                        // below uses the name read from preferences in init.
                        editor.putString("username", uname);
                        editor.putString("password", pwd);
                        editor.putString("isPush", "true");
                        // commit() writes synchronously, so the values are stored before the
                        // database row and callback follow.
                        editor.commit();

                        excuteSql(name, pwd, loginTime, "1");

                        dismissDiglogView();

                        advertiseManager = AdvertiseManager.defaultManager(getViewContext());
                        advertiseManager.login((Activity) getViewContext());

                        JSONObject temp = new JSONObject();
                        try {
                            temp.put("uid", uid);
                            temp.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The SDK callback receives a JSON text holding only uid and token.
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, temp.toString());
                    }
                },true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //登陆失败的情况
            ToastUtil.show(getViewContext(), returnContent);
            // The raw response text is both shown in the toast and passed to the failure callback.
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, returnContent);

            SDKEntry.getSdkInstance().isLogined = false;
        }
    }

    /**
     * Deleting by name before inserting leaves one row per name with the latest password and time;
     * the fixed realname argument is "1".
     */
    private void excuteSql(String uname, String pwd, String time, String realname) {
        DatabaseHelper openHelper = new DatabaseHelper(getViewContext());
        String delSql = "delete from user where name = '" + escapeSql(uname) + "'";
        String sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(uname) + "','" + escapeSql(pwd) + "','" + escapeSql(time) + "','"
                + escapeSql(realname) + "')";
        openHelper.excuteSql(delSql);
        openHelper.excuteSql(sql);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so a value stays inside its SQL literal; for example, O'Neil
        // becomes O''Neil and is written as 'O''Neil'.
        return value == null ? null : value.replace("'", "''");
    }

    private void selectLoginUi() {
        // 无保存账号时显示注册界面，否则显示登录界面
        String name = Utils.getSharedPreferences(getViewContext(), "deepsea", "username");
        // No saved username opens a register dialog, phone-based when SDKSettings.isPhoneRegister
        // is set; otherwise the login dialog opens.
        if (name.equals("")) {
            if(SDKSettings.isPhoneRegister){
                SHDialogManager.getInstance().startDialogView(getViewContext(), PhoneRegistView.class);
            }else {
                SHDialogManager.getInstance().startDialogView(getViewContext(), RegistView.class);
            }
        } else {
            SHDialogManager.getInstance().startDialogView(getViewContext(), LoginView.class);
        }
    }
}
