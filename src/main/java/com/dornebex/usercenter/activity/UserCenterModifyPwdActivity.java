/*
 * Changes the account password. The commit click stores the user name and the new password in
 * fields, then sends the user name with the old, new and confirm inputs to ModifyPwdPresent. The
 * result returns through receiveUserModifyPwd. On success it uses those stored fields to update
 * the password in the "deepsea" shared preferences and in the local user table, then opens the
 * user center. On failure it shows a toast chosen by result code.
 */
package com.dornebex.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.IModifyPwdView;
import com.dornebex.usercenter.ModifyPwdPresent;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class UserCenterModifyPwdActivity extends BaseActivity<IModifyPwdView, ModifyPwdPresent> implements IModifyPwdView, View.OnClickListener {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmEdit;
    private TextView tv_account_number;
    private TextView iv_commit;
    /**
     * Set on each commit click and read by the success callback, so the local update uses the
     * values that were sent with the request.
     */
    private String account;
    private String newPwd;

    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this, "sh_user_modify_pwd");
    }

    @Override
    protected ModifyPwdPresent CreatePresenter() {
        return new ModifyPwdPresent();
    }

    @Override
    protected void init() {

        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "shsdk_modify_pwd_ing")));
        baseSetContentView(null);

        oldPwdEdit = findViewById(ResourceUtil.getId(this, "et_pwd_input"));
        newPwdEdit = findViewById(ResourceUtil.getId(this, "et_new_pwd_input"));
        confirmEdit = findViewById(ResourceUtil.getId(this, "et_confirm_new_pwd_input"));
        iv_commit = findViewById(ResourceUtil.getId(this, "iv_usercenter_commit"));
        tv_account_number = findViewById(ResourceUtil.getId(this, "tv_account_number"));
        tv_account_number.setText(SDKSettings.uname);
        iv_commit.setOnClickListener(this);
    }

    @Override
    public void receiveUserModifyPwd(int code, String response) {
        if (code == 0) {
            ToastUtil.show(this, getString(ResourceUtil
                    .getStringId(this, "shsdk_modify_pwd_success")));
            //更新sp中的新密码
            SharedPreferences sp = getSharedPreferences("deepsea", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("password", newPwd);
            // commit writes synchronously, so the new password is saved before the database update
            // and the screen change.
            editor.commit();
            //更新数据库中的密码
            DatabaseHelper helper = new DatabaseHelper(this);
            // Sets the row's time to the current epoch milliseconds and pwd to the new password
            // for the matching name. Both strings go through sqlEscapeString, which wraps them in
            // single quotes and doubles any inner quotes; String.valueOf turns a null into the
            // text "null".
            String sql = "update user set time = '" + System.currentTimeMillis() + "',pwd = " + DatabaseUtils.sqlEscapeString(String.valueOf(newPwd)) + " where name = " + DatabaseUtils.sqlEscapeString(String.valueOf(account));
            helper.excuteSql(sql);

            Bundle b = new Bundle();
            b.putString("status", "usercenter");
            Utils.startActivity(this, UserCenterActivity.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (code == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_modify_pwd_fail")));
        } else if (code == -2) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_http_param_error")));
        } else if (code == -9) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_input_wrong_pwd")));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "iv_usercenter_commit")) {
            // The user name is read from SDKSettings at click time, so the later database update
            // targets the name that was sent.
            account = SDKSettings.uname;
            newPwd = newPwdEdit.getEditableText().toString();
            mPresenter.userModifyPwd(UserCenterModifyPwdActivity.this, account, oldPwdEdit.getEditableText().toString(), newPwd, confirmEdit.getEditableText().toString());
        }
    }

}
