/*
 * Removes the bound phone number in two steps. The get-code click asks UnBandPhonePresent to send
 * a code for the session token; a code 0 reply disables the button and starts a 60-second
 * countdown. The commit click resets the countdown and sends the token with the typed code;
 * success returns to the user center. Both callbacks map -11, -2 and -1 to the same toasts, but
 * only the unbind callback has a catch-all timeout message. The timer is shared by the callback,
 * the commit click and onDestroy.
 */
package com.dornebex.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.IUnBandPhoneView;
import com.dornebex.usercenter.UnBandPhonePresent;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class UserCenterUnbandPhoneActivity extends BaseActivity<IUnBandPhoneView,UnBandPhonePresent> implements IUnBandPhoneView, View.OnClickListener {
    private TextView tvPhone;
    private TextView tvAccount;
    private TextView tvGetCode;
    private EditText etCode;
    private TextView ivCommit;



    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this,"sh_user_unbind_phone");
    }

    @Override
    protected UnBandPhonePresent CreatePresenter() {
        return new UnBandPhonePresent();
    }

    protected void init() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this,"shsdk_sure_unband_phone")));
        baseSetContentView(null);

        tvPhone= findViewById(ResourceUtil.getId(this,"tv_unband_phone_number"));
        tvAccount= findViewById(ResourceUtil.getId(this,"tv_unband_account_number"));
        tvGetCode=findViewById(ResourceUtil.getId(this,"tv_unband_get_code"));
        etCode=findViewById(ResourceUtil.getId(this,"et_unband_code_input"));
        ivCommit=findViewById(ResourceUtil.getId(this,"usercenter_unband_commit"));

        ivCommit.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvPhone.setText(SDKSettings.phone);
        tvAccount.setText(SDKSettings.uname);
    }

    @Override
    public void receiveUserUnBandPhoneGetCode(int code, String response) {
        // Code 0 starts the countdown; the button shows "60s" until the first tick. Codes not
        // listed here show nothing.
        if (code==0){
            tvGetCode.setEnabled(false);
            tvGetCode.setText("60s");
            timer.start();
        } else if (code==-11){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"sh_your_account_unbind_phone")));
        }else if (code==-2){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"shsdk_find_pwd_param_error")));
        }else if (code==-1){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"sh_your_send_code_error")));
        }
    }

    @Override
    public void receiveUserUnBandPhone(int code, String response) {
        if (code==0){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"sh_unband_success_tip")));
            Bundle b = new Bundle();
            b.putString("status", "usercenter");
            Utils.startActivity(UserCenterUnbandPhoneActivity.this, UserCenterActivity.class,b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else if (code==-11){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"sh_your_account_unbind_phone")));
        }else if (code==-2){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"shsdk_find_pwd_param_error")));
        }else if (code==-1){
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"sh_your_send_code_error")));
        }else {
            ToastUtil.show(this,getString(ResourceUtil.getStringId(this,"shsdk_request_time_out_tip")));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id =v.getId();
        if (id == ResourceUtil.getId(this,"ib_center_back")){
            finish();
        }else if (id == ResourceUtil.getId(this,"tv_unband_get_code")){
            mPresenter.userUnBandPhoneGetCode(UserCenterUnbandPhoneActivity.this,SDKSettings.token);
        }else if (id == ResourceUtil.getId(this,"usercenter_unband_commit")){
            // Resets the button and stops the ticks before submitting, so a new code can be
            // requested if unbinding fails.
            if (timer != null) {
                timer.onFinish();
                timer.cancel();
            }
            mPresenter.userUnBandPhone(UserCenterUnbandPhoneActivity.this,SDKSettings.token,etCode.getEditableText().toString());
        }
    }

    //获取验证码后倒计时60s
    private long millisInFuture = 60000;
    private long countDownInterval = 1000;
    /**
     * 60000 ms in 1000 ms steps; the two fields above are initialized first because field
     * initializers run in declaration order.
     */
    private CountDownTimer timer = new CountDownTimer(millisInFuture,
            countDownInterval) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows a prefix string plus whole seconds; for example, 7900 ms left gives 7900 /
            // 1000 = 7, so the label ends in "7s".
            try {
                if (null != tvGetCode) {
                    tvGetCode.setText(getString(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "sh_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Also called directly by the commit click and onDestroy; setText with an int resolves
            // that string resource.
            try {
                if (null != tvGetCode) {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setText(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this, "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Resets the button, then cancels the timer so no later tick updates the views after
        // teardown.
        if (timer != null) {
            timer.onFinish();
            timer.cancel();
        }
        super.onDestroy();
    }
}
