/*
 * Dialog for binding an email to the account: it reads the account, password and email fields and
 * passes them to BandEmailPresent on commit. It shows the result code as a tip dialog or a toast.
 * Its tab-like buttons open the sibling user-center dialogs through SHDialogManager and then
 * dismiss this one, so only the new dialog stays open after a switch. The account field is
 * prefilled from the stored username.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.DensityUtil;
import com.dornebex.util.widget.SHDialogView;
import com.dornebex.util.widget.WidgetUtil;

public class BandEmailView extends BaseDialogView<IBandEmailView, BandEmailPresent> implements IBandEmailView, View.OnClickListener {
    private TextView back;
    private Button modifyPwd;
    private Button findPwd;
    private Button bandEmail;
    private Button bandPhone;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText emailEdit;
    private Button commit;

    public BandEmailView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected BandEmailPresent CreatePresenter() {
        return new BandEmailPresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_user_center_band_email_dialog");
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

        // The band_email button stands for this dialog itself, so it is disabled here, has no
        // branch in onClick and is painted with SDKSettings.firstColor at the end of init.
        bandEmail.setEnabled(false);

        accountEdit = view.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        pwdEdit = view.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
        // The email is read from the view whose resource name is "new_pwd_edit", and the password
        // from "old_pwd_edit"; keep these names in step with the layout.
        emailEdit = view.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));

        String userName = Utils.getSharedPreferences(getViewContext(), "deepsea", "username");
        // The field is prefilled only when the "username" entry in the "deepsea" preferences is
        // non-empty, so an absent value leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(userName)) {
            accountEdit.setText(userName);
        }
        bandEmail.setBackground(WidgetUtil.generateButtonShape(DensityUtil.dip2px(getViewContext(), 2), SDKSettings.firstColor));
    }

    @Override
    public void receiveUserBandEmail(int code, String message) {
        // Code 0 means success and opens a tip dialog; 1, -7, -8 and -9 each map to their own fail
        // string, and any other code, for example -3, falls through to
        // "shsdk_band_email_fail_fu1".
        if (code == 0) {
            final UserCenterTipDialog.Builder builder = new UserCenterTipDialog.Builder(getViewContext());
            // builder is final so the listener can close the same dialog; confirming also clears
            // the password and email fields while the account stays filled.
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.dialogDismiss();
                    pwdEdit.setText(null);
                    emailEdit.setText(null);
                }
            });
            builder.Create().show();
        } else if (code == 1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_email_fail_1")));
        } else if (code == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_email_fail_7")));
        } else if (code == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_email_fail_8")));
        } else if (code == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_email_fail_9")));
        } else {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_email_fail_fu1")));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Switching screens starts the new dialog before dismissing this one.
        if (id == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), ModifyPwdView.class);
            this.dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "find_pwd")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
            this.dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "usercener_back")) {
            // Back only dismisses, without opening another dialog.
            dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "band_phone")) {
            SHDialogManager.getInstance().startDialogView(getViewContext(), BandPhoneView.class);
            this.dismissDiglogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            // Raw field text is passed unchecked; BandEmailPresent does the empty checks and shows
            // the toasts.
            mPresenter.userBandEmail(getViewContext(), accountEdit.getEditableText().toString(), pwdEdit.getEditableText().toString(),
                    emailEdit.getEditableText().toString());

        }
    }
}
