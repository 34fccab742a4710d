/*
 * Dialog screen for recovering a password through a bound email or phone. init looks up the
 * widgets, registers this class as the click listener for each button and prefills the account
 * from the "deepsea" preferences. onClick either swaps to a sibling dialog through SHDialogManager
 * or, on commit, hands the account and the bound value to the presenter. The presenter reports
 * back through receiveUserFindPwd with a result code, which picks a toast and closes the dialog
 * only on success. findBindAccount carries the submitted value from the click to that callback.
 */
package com.dornebex.usercenter;

import android.content.Context;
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

public class FindPwdView extends BaseDialogView<IFindPwdView, FindPwdPresent> implements IFindPwdView, View.OnClickListener {
	private TextView back;
	private Button modifyPwd;
	private Button findPwd;
	private Button bandEmail;
	private Button bandPhone;
	private Button commit;
	private EditText accountEdit;
	private EditText findEdit;
	private TextView tvPhonetext;
	private TextView tvFindpwdTip;
	/**
	 * Bound email or phone as submitted on the last commit; receiveUserFindPwd reads it to choose
	 * the mail or phone message, so it is only set once commit has been clicked.
	 */
	private String findBindAccount;

	public FindPwdView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "sh_user_center_find_pwd_dialog");
	}

	@Override
	protected void init(SHDialogView shDialogView) {
		back = shDialogView.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
		modifyPwd = shDialogView.getView(ResourceUtil.getId(getViewContext(), "modify_pwd"));
		findPwd = shDialogView.getView(ResourceUtil.getId(getViewContext(), "find_pwd"));
		bandEmail = shDialogView.getView(ResourceUtil.getId(getViewContext(), "band_email"));
		bandPhone = shDialogView.getView(ResourceUtil.getId(getViewContext(), "band_phone"));
		commit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit"));
		modifyPwd.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		bandEmail.setOnClickListener(this);
		bandPhone.setOnClickListener(this);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);

		// Disabled to mark this screen's own entry among the four navigation buttons; onClick has
		// no branch for find_pwd anyway.
		findPwd.setEnabled(false);

		accountEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
		findEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));

		tvPhonetext = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_phone_text"));
		tvFindpwdTip = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_findpwd_tip"));
		// With email turned off, the label, hint and tip switch to phone wording; otherwise the
		// layout's default email text stays.
		if (!SDKSettings.isShowEmail) {
			tvPhonetext.setText(ResourceUtil.getStringId(getViewContext(), "shsdk_phone"));
			findEdit.setHint(ResourceUtil.getStringId(getViewContext(), "shsdk_phone_input"));
			tvFindpwdTip.setText(ResourceUtil.getStringId(getViewContext(), "sh_tip_find_pwd_tip"));
		}

		// Prefills the account with the name saved under "username" in the "deepsea" preferences,
		// the same store ModifyPwdView writes the password to.
		accountEdit.setText(Utils.getSharedPreferences(getViewContext(), "deepsea", "username"));

		// 动态生成按钮的setBackground
		findPwd.setBackground(WidgetUtil.generateButtonShape(DensityUtil.dip2px(getViewContext(), 2.0F), SDKSettings
				.firstColor));
	}

	@Override
	protected FindPwdPresent CreatePresenter() {
		return new FindPwdPresent();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(getViewContext(), "modify_pwd")) {
			SHDialogManager.getInstance().startDialogView(getViewContext(), ModifyPwdView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "usercener_back")) {
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "band_email")) {
			// When email is turned off in SDKSettings, the dialog stays open and only a notice
			// toast is shown.
			if (SDKSettings.isShowEmail) {
				SHDialogManager.getInstance().startDialogView(getViewContext(), BandEmailView.class);
				dismissDiglogView();
			} else {
				ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_unopened_tip")));
			}

		} else if (id == ResourceUtil.getId(getViewContext(), "band_phone")) {
			SHDialogManager.getInstance().startDialogView(getViewContext(), BandPhoneView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
			// Kept in a field so the asynchronous result can still tell email from phone, even if
			// the user edits the box meanwhile.
			findBindAccount = findEdit.getEditableText().toString();
			mPresenter.userFindPwd(getViewContext(), accountEdit.getEditableText().toString(), findBindAccount);
		}
	}

	@Override
	public void receiveUserFindPwd(int code, String response) {
		// Codes 0, -1, -2, -10 and -11 each map to one toast; any other code shows nothing and
		// leaves the dialog open.
		if (code == 0) {
			// Any '@' in the submitted value picks the mail message; a value such as 12345 has
			// none and picks the phone message.
			if (findBindAccount.contains("@")) {
				ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_mail")));
			} else {
				ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_phone")));
			}

			// Only success closes the dialog; on errors it stays open so the user can correct the
			// input.
			dismissDiglogView();
		} else if (code == -1) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_fail")));
		} else if (code == -2) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_param_error")));
		} else if (code == -10) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_email_error")));
		} else if (code == -11) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_find_pwd_phone_error")));
		}
	}
}
