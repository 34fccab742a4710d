/*
 * Dialog for binding a phone number: "get_code" asks BandPhonePresent for an SMS code, and a
 * successful reply starts a 60-second countdown on that button and arms isCanSendMsn. Commit sends
 * the account, phone and code for binding. A content observer on the SMS provider posts
 * MSG_SMS_CODE messages to a Handler, which copies the code into the code field once per arming.
 * onRelease unregisters that observer, and stopTimerTick resets the countdown whenever the dialog
 * switches away or commits. Sibling buttons open the other user-center dialogs and dismiss this
 * one.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SmsObserver;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.DensityUtil;
import com.dornebex.util.widget.SHDialogView;
import com.dornebex.util.widget.WidgetUtil;

public class BandPhoneView extends BaseDialogView<IBandPhoneView, BandPhonePresent> implements IBandPhoneView, View.OnClickListener {
    private TextView back;
    private Button modifyPwd;
    private Button findPwd;
    private Button bandEmail;
    private Button bandPhone;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText phoneEdit;
    private TextView getCode;
    private Button commit;
    private EditText codeEdit;

    /**
     * Created and registered only when the layout has a code_edit view; otherwise it stays null,
     * which onRelease checks.
     */
    private SmsObserver observer;
    /**
     * Set true by a successful code request (and by a verify response of 0 or 2). An SMS arriving
     * then fills the code field once and clears the flag.
     */
    private boolean isCanSendMsn = false;


    public BandPhoneView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected BandPhonePresent CreatePresenter() {
        return new BandPhonePresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_user_center_band_phone_dialog");
    }

    @Override
    protected void init(SHDialogView view) {
        back = view.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));

        modifyPwd = view.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
        findPwd = view.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
        bandEmail = view.getView(ResourceUtil.getId(getViewContext(), "band_email"));
        bandPhone = view.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
        commit = view.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
        modifyPwd.setOnClickListener(this);
        findPwd.setOnClickListener(this);
        bandEmail.setOnClickListener(this);
        bandPhone.setOnClickListener(this);
        back.setOnClickListener(this);
        commit.setOnClickListener(this);

        // This dialog's own button is disabled and, as in the email dialog, tinted with
        // SDKSettings.firstColor at the end of init.
        bandPhone.setEnabled(false);

        accountEdit = view.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        pwdEdit = view.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        // The phone number comes from the view named "new_pwd_edit".
        phoneEdit = view.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
        codeEdit = view.getView(ResourceUtil.getId(getViewContext(), "code_edit"));
        getCode = view.getView(ResourceUtil.getId(getViewContext(), "get_code"));
        getCode.setOnClickListener(this);

        //获取短信数据监听
        if (codeEdit != null) {
            // The no-argument Handler binds to the Looper of the thread running init, so
            // handleMessage runs on that thread and can set codeEdit directly.
            observer = new SmsObserver(getViewContext(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Only MSG_SMS_CODE messages are handled, and their obj is written into
                        // the code field.
                        case SmsObserver.MSG_SMS_CODE:
                            if (isCanSendMsn) {
                                String content = msg.obj.toString();
                                codeEdit.setText(content);
                                isCanSendMsn = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            Uri SMS_INBOX = Uri.parse("content://sms");
            getViewContext().getContentResolver().registerContentObserver(SMS_INBOX, true, observer);
        }

        // Unlike the email dialog, the stored username is set even when it is empty.
        accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea", "username"));
        bandPhone.setBackground(WidgetUtil.generateButtonShape(DensityUtil.dip2px(getViewContext(), 2), SDKSettings.firstColor));
    }

    @Override
    public void receiveUserBandPhoneGetCode(int code, String message) {
        // On code 0 the button is disabled and shows "60s" at once, until the first tick replaces
        // it with the localized prefix. Codes -1, -7, -8 and -9 each show a toast, and any other
        // code gives no feedback.
        if (code == 0) {
            isCanSendMsn = true;
            getCode.setEnabled(false);
            getCode.setText("60s");
            timer.start();

        } else if (code == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_get_phone_code_fail")));
        } else if (code == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_phone_hasband")));
        } else if (code == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_account_hasband")));
        } else if (code == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_pwd_error")));
        }
    }

    @Override
    public void receiveUserBandPhone(int code, String message) {
        // Code 0 shows a success toast, resets the countdown and closes the dialog; -1 shows a
        // failure toast; 2 only re-arms the SMS fill so another incoming code can be copied.
        if (code == 0) {
            isCanSendMsn = true;
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_phone_success")));
            stopTimerTick();
            this.dismissDiglogView();
        } else if (code == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_phone_fail")));
        } else if (code == 2) {
            isCanSendMsn = true;
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
            stopTimerTick();
            SHDialogManager.getInstance().startDialogView(getViewContext(), ModifyPwdView.class);
            this.dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "find_pwd")) {
            stopTimerTick();
            SHDialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
            this.dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "usercener_back")) {
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "band_email")) {
            stopTimerTick();
            SHDialogManager.getInstance().startDialogView(getViewContext(), BandEmailView.class);
            this.dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "get_code")) {
            // The three fields go to the presenter unchecked; its checks show a toast on bad
            // input, and nothing changes here.
            mPresenter.userBandPhoneGetCode(getViewContext(), accountEdit.getEditableText().toString(), pwdEdit.getEditableText().toString(),
                    phoneEdit.getEditableText().toString());
        } else if (id == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // The countdown is reset before the bind is sent, so the get-code button is usable
            // again whatever the reply.
            stopTimerTick();
            mPresenter.userBandPhone(getViewContext(), accountEdit.getEditableText().toString(), pwdEdit.getEditableText().toString(),
                    phoneEdit.getEditableText().toString(), codeEdit.getEditableText().toString());

        }
    }

    @Override
    protected void onRelease() {
        if (observer != null) {
            // Balances the registration in init and is skipped when no observer was created.
            getViewContext().getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * These are declared before timer so they are already set when its initializer runs; Java
     * initializes fields in textual order, and placed below timer they would still be 0.
     */
    private long millisInFuture = 60000L;
    private long countDownInterval = 1000L;
    /**
     * With these values the timer ticks once per second for 60 seconds after start().
     */
    private CountDownTimer timer = new CountDownTimer(millisInFuture, countDownInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCode != null) {
                    // Integer division drops the fraction: with 45300 ms left, the text is the
                    // prefix followed by "45s".
                    getCode.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_get_code_time"))
                            + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                // Failures in the lookup or in setText are only printed, so the countdown keeps
                // running.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCode != null) {
                    getCode.setEnabled(true);
                    // The int overload of setText loads the "sh_get_code" string resource by its
                    // id.
                    getCode.setText(ResourceUtil.getStringId(getViewContext(), "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void stopTimerTick() {
        if (timer != null) {
            // cancel() does not call onFinish, so onFinish is called directly first to re-enable
            // the button and restore its label immediately.
            timer.onFinish();
            timer.cancel();
        }
    }
}
