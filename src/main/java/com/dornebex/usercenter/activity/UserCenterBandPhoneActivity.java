/*
 * Binds a phone number to the current account in two server round trips. The get-code click sends
 * the stored user name, the typed password and the phone number to the presenter. A code 0 reply
 * in receiveUserBandPhoneGetCode starts a 60-second countdown and arms SMS autofill. The commit
 * click resets the countdown and sends the same fields plus the code; on success it returns to the
 * user center. The SMS content observer registered in init fills the code field at most once per
 * request, gated by isCanSendMsn, and onDestroy releases both the observer and the timer.
 */
package com.dornebex.usercenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.usercenter.BandPhonePresent;
import com.dornebex.usercenter.IBandPhoneView;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SmsObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterBandPhoneActivity extends BaseActivity<IBandPhoneView, BandPhonePresent> implements IBandPhoneView, View.OnClickListener {
    private String token;
    /**
     * Gate for SMS autofill: set only after a successful code request and cleared after one fill,
     * so any SMS change before the first request is ignored.
     */
    private boolean isCanSendMsn;
    /**
     * Kept so that onDestroy can unregister the same observer instance that init registered.
     */
    private SmsObserver observer;

    EditText etPhoneInput;
    EditText etCodeInput;
    EditText etPwdInput;
    Button tvGetCode;
    TextView tvUserName;
    TextView ivPhoneCommit;

    public UserCenterBandPhoneActivity() {
        isCanSendMsn = false;

    }

    protected BandPhonePresent CreatePresenter() {
        return new BandPhonePresent();
    }

    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this, "sh_user_band_phone");
    }

    /**
     * Looks up the views by resource name, shows the stored user name, registers the SMS observer
     * and wires both buttons; the title bar's right button is hidden.
     */
    protected void init() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this, "sh_band_phone")));
        baseSetContentView(null);

        etPhoneInput = findViewById(ResourceUtil.getId(this, "et_phone_input"));
        etCodeInput = findViewById(ResourceUtil.getId(this, "et_code_input"));
        etPwdInput=findViewById(ResourceUtil.getId(this,"et_pwd_input"));
        tvGetCode = findViewById(ResourceUtil.getId(this, "tv_get_code"));
        tvUserName = findViewById(ResourceUtil.getId(this, "tv_band_account_number"));
        ivPhoneCommit = findViewById(ResourceUtil.getId(this, "iv_phone_band_commit"));
        tvUserName.setText(SDKSettings.uname);

        // The observer is registered only when the layout has a code field, so without that field
        // no SMS changes are watched.
        if (etCodeInput != null) {
            observer = new SmsObserver(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // MSG_SMS_CODE carries the code read from the SMS. The flag is cleared after
                    // one fill, so later SMS changes don't overwrite the field while the user
                    // edits it.
                    if (msg.what == SmsObserver.MSG_SMS_CODE && isCanSendMsn) {
                        String msn = msg.obj.toString();
                        etCodeInput.setText(msn);
                        isCanSendMsn = false;
                    }
                }
            });
            // notifyForDescendants is true, so changes under any sub-URI of the SMS provider also
            // reach the observer.
            Uri uri = Uri.parse("content://sms");
            getContentResolver().registerContentObserver(uri, true, observer);
        }

        tvGetCode.setOnClickListener(this);
        ivPhoneCommit.setOnClickListener(this);
    }

    @Override
    public void receiveUserBandPhoneGetCode(int code, String response) {
        // Code 0 means the code was sent: the token from the JSON reply is stored, autofill is
        // armed, and the button is disabled with "60s" until the first tick replaces the label. A
        // malformed reply only prints a stack trace, and the countdown still starts. Codes -1, -7,
        // -8 and -9 each show their own toast; any other code does nothing.
        if (code == 0) {
            try {
                token = new JSONObject(response).getString("token");
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
            isCanSendMsn = true;
            tvGetCode.setEnabled(false);
            tvGetCode.setText("60s");
            timer.start();
        } else if (code == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_get_phone_code_fail")));
        } else if (code == -7) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_phone_hasband")));
        }else if (code == -8){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_account_hasband")));
        }else if (code == -9){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_pwd_error")));
        }
    }

    @Override
    public void receiveUserBandPhone(int code, String response) {
        // Success opens UserCenterActivity with status "usercenter" and FLAG_ACTIVITY_CLEAR_TOP.
        // Only -1 gets a failure toast; other codes are silent.
        if (code == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_phone_success")));
            Bundle b = new Bundle();
            b.putString("status", "usercenter");
            Utils.startActivity(this, UserCenterActivity.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (code == -1) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "shsdk_band_phone_fail")));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Ids are looked up by name through ResourceUtil on every click and compared with the
        // clicked view's id.
        if (id == ResourceUtil.getId(this, "ib_center_back")){
            finish();
        }else if (id==ResourceUtil.getId(this, "tv_get_code")){
            mPresenter.userBandPhoneGetCode(this,SDKSettings.uname,etPwdInput.getEditableText().toString(),etPhoneInput.getEditableText().toString());
        }else if (id == ResourceUtil.getId(this, "iv_phone_band_commit")){
            // Resets the countdown before submitting: onFinish re-enables the button and restores
            // its label, and cancel stops later ticks, so the user can ask for a new code if
            // binding fails.
            if (timer != null) {
                timer.onFinish();
                timer.cancel();
            }
            mPresenter.userBandPhone(UserCenterBandPhoneActivity.this, SDKSettings.uname, etPwdInput.getEditableText().toString(),etPhoneInput.getEditableText().toString(), etCodeInput.getEditableText().toString());
        }
    }

    //获取验证码后倒计时60s
    private long millisInFuture = 60000;
    private long countDownInterval = 1000;
    /**
     * The countdown runs 60000 ms in 1000 ms steps. The two fields above are declared first, so
     * their values are already set when this initializer runs.
     */
    private CountDownTimer timer = new CountDownTimer(millisInFuture,
            countDownInterval) {

        @Override
        public void onTick(long millisUntilFinished) {
            // The label is a prefix string plus the whole seconds left. For example, 42500 ms left
            // gives 42500 / 1000 = 42 by integer division, so it shows the prefix and "42s".
            // Exceptions are only printed.
            try {
                if (null != tvGetCode) {
                    tvGetCode.setText(getString(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this, "sh_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Also called directly by the commit click and by onDestroy. setText with an int loads
            // the string resource that the id names.
            try {
                if (null != tvGetCode) {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setText(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this, "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Resets the button, then stops the timer so no tick touches the views after the activity
        // is torn down, and stops watching SMS.
        if (timer != null) {
            timer.onFinish();
            timer.cancel();
        }
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }
}
