/*
 * Confirmation screen for removing the bound email. init shows the stored mail address and the
 * user name. The commit click sends only the session token to UnBandEmailPresent. On code 0 the
 * reply shows a toast and returns to the user center with status "usercenter"; any other code is
 * dropped without a message.
 */
package com.dornebex.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.IUnBandEmailView;
import com.dornebex.usercenter.UnBandEmailPresent;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class UserCenterUnbandEmailActivity extends BaseActivity<IUnBandEmailView, UnBandEmailPresent> implements IUnBandEmailView, View.OnClickListener {
    private TextView tvEmail;
    private TextView tvAccount;
    private TextView ivCommit;

    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this, "sh_user_unbind_email");
    }

    @Override
    protected UnBandEmailPresent CreatePresenter() {
        return new UnBandEmailPresent();
    }

    protected void init() {
        baseSetContentView(null);
        getRightButton().setVisibility(View.INVISIBLE);
        tvEmail= findViewById(ResourceUtil.getId(this, "tv_unband_phone_number"));
        tvAccount=findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
        ivCommit=findViewById(ResourceUtil.getId(this, "usercenter_unband_email_commit"));

        tvEmail.setText(SDKSettings.mail);
        // The account label is a prefix string followed by the stored user name.
        tvAccount.setText(getString(ResourceUtil.getStringId(this,"sh_your_account_number"))+SDKSettings.uname);

        ivCommit.setOnClickListener(this);

        getTitleView().setText(getString(ResourceUtil.getStringId(this, "shsdk_sure_unband_email")));
    }

    @Override
    public void receiveUserUnBandEmail(int code, String response) {
        if (code == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "sh_unband_email_tip")));
            Bundle b = new Bundle();
            b.putString("status", "usercenter");
            Utils.startActivity(this, UserCenterActivity.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "usercenter_unband_email_commit")) {
            // Only the session token is sent; this screen asks for no password or code.
            mPresenter.userUnBandEmail(UserCenterUnbandEmailActivity.this, SDKSettings.token);
        }
    }
}
