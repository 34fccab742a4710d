/*
 * Login dialog that prefills the last saved credentials, offers a dropdown of past accounts
 * through AccountHistorydapter, and sends the typed account and password through LoginPresent when
 * enter is clicked. The presenter calls back receiveUserLogin. On code 0 it stores uid and token
 * in SDKSettings and runs the under-age check. Inside that check's callback it saves the
 * credentials to preferences and to the local user table, closes the dialog and reports success to
 * the SDK callback. Other buttons open the register, password, customer-service and notice
 * dialogs, and the back key asks the SDK whether to exit the game instead of closing the dialog.
 */
package com.dornebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.NXBAdvertise.AdvertiseManager;
import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.register.PhoneRegistView;
import com.dornebex.register.RegistView;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.underAgeHealth.ILoginUnderAge;
import com.dornebex.underAgeHealth.UnderAgeRequest;
import com.dornebex.usercenter.FindPwdView;
import com.dornebex.usercenter.KFServiceView;
import com.dornebex.usercenter.LbContentView;
import com.dornebex.usercenter.ModifyPwdView;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.MarqueTextView;
import com.dornebex.util.widget.SHDialogView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends BaseDialogView<ILoginView, LoginPresent> implements ILoginView, View.OnClickListener {
    /**
     * 登陆失败次数
     */
    private int loginFailCount = 0;
    private EditText accountEdit, pwdEdit;
    /**
     * Set from the edit fields on each enter click; receiveUserLogin later saves this pwd, so it
     * holds the password typed at the last enter click.
     */
    private String account, pwd;
    private ListView listView;

    private AccountHistorydapter adapter;
    private ImageView showListView;
    /**
     * Whether the account dropdown is open; toggled by down_btn and cleared when an account is
     * picked.
     */
    private boolean isShowList = false;
    private TextView listTextView;
    private UnderAgeRequest underAgeRequest;
    private ImageView showPwd;
    private EditText etLoginPwd;
    /**
     * True while the password is shown as plain text.
     */
    private boolean isShowPwd = false;
    private AdvertiseManager advertiseManager = null;

    public LoginView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected LoginPresent CreatePresenter() {
        return new LoginPresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_login_dialog");
    }

    @Override
    protected void init(SHDialogView shDialogView) {
        Button registButton = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_btn"));
        accountEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "user_edit"));
        listView = shDialogView.getView(ResourceUtil.getId(getViewContext(), "account_listview"));
        showListView = shDialogView.getView(ResourceUtil.getId(getViewContext(), "down_btn"));
        pwdEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
        Button forgotPwd = shDialogView.getView(ResourceUtil.getId(getViewContext(), "forget_text"));
        Button tvTouch = shDialogView.getView(ResourceUtil.getId(getViewContext(), "bt_customer_service"));
        listTextView = shDialogView.getView(ResourceUtil.getId(getViewContext(), "list_text"));
        MarqueTextView mtv_lb = shDialogView.getView(ResourceUtil.getId(getViewContext(), "mtv_lb"));

        showPwd = shDialogView.getView(ResourceUtil.getId(getViewContext(), "down_btn1"));
        // Uses the same id as pwdEdit, so the show-password toggle acts on the password box.
        etLoginPwd = shDialogView.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));

        // With phone registration the register button gets a different label and background, and
        // its click opens PhoneRegistView.
        if (SDKSettings.isPhoneRegister) {
            registButton.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_phone_register")));
            registButton.setBackgroundResource(ResourceUtil.getDrawableId(getViewContext(), "sh_radius_rect_btn"));
        }

        if (!SDKSettings.isShowLogo) {
            shDialogView.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        // An empty notice title hides the marquee; otherwise it shows the notice content and opens
        // LbContentView on click.
        if (SDKSettings.lb_title.equals("")) {
            mtv_lb.setVisibility(View.GONE);
        } else {
            mtv_lb.setText(SDKSettings.lb_content);
            mtv_lb.setOnClickListener(this);
        }
        if (!SDKSettings.isShowKF) {
            tvTouch.setVisibility(View.GONE);
        }
        //设置字体下划线
        forgotPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        forgotPwd.getPaint().setAntiAlias(true);
        tvTouch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvTouch.getPaint().setAntiAlias(true);

        // Prefill from the credentials saved by the last successful login; both default to empty
        // strings when nothing was saved. This local pwd shadows the field, which stays unset
        // until enter is clicked.
        SharedPreferences sp = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);
        String name = sp.getString("username", "");
        String pwd = sp.getString("password", "");
        accountEdit.setText(name);
        pwdEdit.setText(pwd);

        // The adapter loads the account history in its constructor and shows listTextView itself
        // when the last entry is deleted.
        adapter = new AccountHistorydapter(listTextView, getViewContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an account fills both fields with its stored name and password, closes
                // the dropdown and resets the arrow icon and isShowList.
                accountEdit.setText(adapter.list.get(position).uname);
                pwdEdit.setText(adapter.list.get(position).pwd);
                listView.setVisibility(View.GONE);
                listTextView.setVisibility(View.GONE);
                isShowList = false;
                showListView.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "sh_down_account"));
            }
        });

        shDialogView.setOnClickListener(ResourceUtil.getId(getViewContext(), "enter_btn"), this);
        shDialogView.setOnClickListener(ResourceUtil.getId(getViewContext(), "usercenter_btn"), this);
        showPwd.setOnClickListener(this);
        showListView.setOnClickListener(this);
        registButton.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);
        tvTouch.setOnClickListener(this);
        // The dialog cannot be dismissed by back or outside touches; the key listener below
        // handles back instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key-up of back is acted on, so one press opens one exit prompt;
                // returning true consumes it, while other keys and the key-down pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {

                    //显示退出对话框
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {

                        @Override
                        public void onExit(boolean isExit) {
                            // Nothing happens if the player declines; confirming closes the dialog
                            // and ends the process.
                            if (isExit){
                                dismissDiglogView();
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

        underAgeRequest = UnderAgeRequest.getInstance((Activity) getViewContext());
    }

    @Override
    public void receiveUserLogin(int code, String response) {
        SHLog.i("receiveUserLogin==code==" + code);
        // Code 0 is success; any other code shows the response text as a toast and reports failure
        // to the SDK with that same text.
        if (code == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException if uid, tokenid or uname is absent, which lands
                // in the catch below, so no callback is sent; is_register uses optBoolean and
                // defaults to false.
                final String uid = jsonObject.getString("uid");
                // Captured when the response arrives, not when the under-age check finishes, and
                // stored as the history row's time.
                final String timeStamp = System.currentTimeMillis() + "";
                final String token = jsonObject.getString("tokenid");
                final String uname = jsonObject.getString("uname");
                Boolean isRegister = jsonObject.optBoolean("is_register", false);
                SDKSettings.uid = uid;
                SDKSettings.token = token;

                underAgeRequest = UnderAgeRequest.getInstance((Activity) getViewContext());
                // Everything that completes the login runs in this callback, so the dialog stays
                // open and the SDK is not told until the under-age check answers.
                underAgeRequest.requestShowUnderAgeView(SDKSettings.uid, new ILoginUnderAge() {
                    @Override
                    public void isLoginLimit(boolean isLimit) {

                        SDKEntry.getSdkInstance().isLogined = true;
                        SharedPreferences sp = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // 将用户的账号和密码保存到本地储存中，便于自动登录
                        editor.putString("username", uname);
                        // pwd is the field set at the last enter click, paired with the uname
                        // returned by the server.
                        editor.putString("password", pwd);
                        editor.putString("isPush", "true");
                        editor.commit();
                        // realname is always stored as 1 on this path.
                        excuteSql(uname, pwd, timeStamp, "1");
                        dismissDiglogView();
                        advertiseManager= AdvertiseManager.defaultManager(getViewContext());
                        advertiseManager.login((Activity) getViewContext());

                        JSONObject json = new JSONObject();
                        try {
                            json.put("uid", uid);
                            json.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The success payload is a JSON object with keys uid and token; for
                        // example uid 1001 and token abc give an object holding exactly those two
                        // values.
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, json.toString());
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(getViewContext(), response);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
            SDKEntry.getSdkInstance().isLogined = false;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids come from ResourceUtil by name at runtime, so the branches are an if chain rather
        // than a switch on constants.
        if (id == ResourceUtil.getId(getViewContext(), "enter_btn")) {
            account = accountEdit.getText().toString();
            pwd = pwdEdit.getText().toString();
            // Values are read into the fields first so receiveUserLogin can save the same password
            // later.
            mPresenter.userLogin(getViewContext(), account, pwd);
        } else if (id == ResourceUtil.getId(getViewContext(), "reg_btn")) {
            if (SDKSettings.isPhoneRegister) {
                SHDialogManager.getInstance().startDialogView(getViewContext(), PhoneRegistView.class);
                // Registration replaces this dialog, while the user-center, forgot-password,
                // service and notice dialogs open without dismissing it.
                dismissDiglogView();
            } else {
                SHDialogManager.getInstance().startDialogView(getViewContext(), RegistView.class);
                dismissDiglogView();
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "usercenter_btn")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), ModifyPwdView.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "down_btn")) {
            if (!isShowList) {
                showListView.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "sh_account_up"));
                // An empty history shows the hint text instead of the list.
                if (adapter.list.size() == 0) {
                    listTextView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    listTextView.setVisibility(View.GONE);
                }
                isShowList = true;
            } else {
                showListView.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "sh_down_account"));
                listView.setVisibility(View.GONE);
                listTextView.setVisibility(View.GONE);
                isShowList = false;
                showListView.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "sh_down_account"));
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "forget_text")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "bt_customer_service")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), KFServiceView.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "down_btn1")) {
            // Toggles between plain and masked password text, swapping the icon to match.
            if (!isShowPwd) {
                isShowPwd = true;
                etLoginPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwd.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "sh_show_pwd"));
            } else {
                isShowPwd = false;
                etLoginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwd.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "sh_hide_pwd"));
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "mtv_lb")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), LbContentView.class);
        }
    }

    // 用新的登录信息替换本地数据库中该用户的记录
    private void excuteSql(String uname, String pwd, String timeStamp, String realname) {
        DatabaseHelper dbhelper = new DatabaseHelper(getViewContext());
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String delete_sql = "delete from user where name = ?";
        String insert_sql = "insert into " + "user(name,pwd,time,realname) values(?,?,?,?)";
        // Deleting first keeps one row per name, so a repeat login moves the account to the top of
        // the time-ordered history instead of duplicating it.
        db.execSQL(delete_sql, new Object[]{uname});
        db.execSQL(insert_sql, new Object[]{uname, pwd, timeStamp, realname});
        db.close();
    }
}
