/*
 * Lets the user bind an email to the account shown by SDKSettings.uname. init fills the title and
 * the account label and wires the commit button. A click sends the account, the password and the
 * email to BandEmailPresent.userBandEmail. The result arrives in receiveUserBandEmail. Status 0
 * opens a tip dialog whose confirm button returns to the user center. Known failure statuses each
 * show their own toast, and any other status shows a generic failure toast.
 */
package com.dornebex.usercenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.BandEmailPresent;
import com.dornebex.usercenter.IBandEmailView;
import com.dornebex.usercenter.UserCenterTipDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

/**
 * 绑定邮箱
 */
public class UserCenterBandEmailActivity extends BaseActivity<IBandEmailView, BandEmailPresent> implements IBandEmailView, View.OnClickListener {

    private TextView tv_account;
    private EditText et_email_number;
    private EditText et_email_pwd;
    private TextView iv_email_commit;

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this, "sh_user_band_email");
    }

    @Override
    protected BandEmailPresent CreatePresenter() {
        return new BandEmailPresent();
    }

    @Override
    protected void init() {
        // The right title button is hidden, because this screen's only actions are back and
        // commit.
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "sh_band_email")));
        baseSetContentView(null);

        tv_account = findViewById(ResourceUtil.getId(this, "tv_band_account_email"));
        tv_account.setText(SDKSettings.uname);
        et_email_number = findViewById(ResourceUtil.getId(this, "et_email_input"));
        et_email_pwd = findViewById(ResourceUtil.getId(this, "et_email_pwd_input"));
        iv_email_commit = findViewById(ResourceUtil.getId(this, "iv_email_band_commit"));
        iv_email_commit.setOnClickListener(this);
    }

    @Override
    public void receiveUserBandEmail(int responseStatusCode, String responseInfo) {

        if (responseStatusCode == 0) {
            UserCenterTipDialog.Builder builder = new UserCenterTipDialog.Builder(this);
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle=new Bundle();
                    bundle.putString("status","usercenter");
                    // A new UserCenterActivity runs init again, which requests user info once
                    // more, so the email icon can switch to its bound state; the clear-top flag
                    // removes activities stacked above an existing user center.
                    Utils.startActivity(UserCenterBandEmailActivity.this, UserCenterActivity.class,bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
            // The dialog is not dismissed before the activity switch; its confirm listener only
            // starts the user center.
            builder.Create().show();
        } else if (responseStatusCode == 1) {
            // Statuses 1, -7, -8 and -9 each have their own message; any other non-zero status,
            // such as -3, falls through to the generic "fu1" message.
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_1")));
        } else if (responseStatusCode == -7) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_7")));
        } else if (responseStatusCode == -8) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_8")));
        } else if (responseStatusCode == -9) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_9")));
        } else {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_email_fail_fu1")));
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The base class sees every click first; this method then handles back and commit by
        // resource id.
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "iv_email_band_commit")) {
            // The argument order is account, password, then email, and the fields are read as
            // typed at click time, with no local check for empty input.
            mPresenter.userBandEmail(this, SDKSettings.uname, et_email_pwd.getEditableText().toString(), et_email_number.getEditableText().toString());
        }
    }
}
