/*
 * Dialog screen for changing a password. init looks up the widgets, wires every button to this
 * listener and prefills the saved account. onClick either swaps to a sibling dialog through
 * SHDialogManager or passes the four text fields to ModifyPwdPresent, which validates and sends
 * them. The presenter answers through receiveUserModifyPwd, and on success the new password is
 * written to both the "deepsea" preferences and the local user table before the dialog closes. The
 * account and newPwd fields carry the submitted values from the click to that callback.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.DensityUtil;
import com.dornebex.util.widget.SHDialogView;
import com.dornebex.util.widget.WidgetUtil;

public class ModifyPwdView extends BaseDialogView<IModifyPwdView, ModifyPwdPresent> implements IModifyPwdView,
		View.OnClickListener {
	private TextView back;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private Button modifyPwd;
	private Button findPwd;
	private Button bandEmail;
	private Button bandPhone;
	private Button commit;
	private EditText accountEdit;
	private EditText confirmEdit;
	private TextView backView;
	/**
	 * Values as submitted on the last commit; receiveUserModifyPwd reuses them, so later edits to
	 * the boxes do not change what is saved.
	 */
	private String newPwd;
	private String account;

	public ModifyPwdView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "sh_user_center_modify_pwd_dialog");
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

		// Disabled to mark this screen's own entry; onClick has no branch for modify_pwd.
		modifyPwd.setEnabled(false);

		// Looks up the same id as back, so the listener is set on the same view again.
		backView = shDialogView.getView(ResourceUtil.getId(getViewContext(), "usercener_back"));
		backView.setOnClickListener(this);

		accountEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
		oldPwdEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "old_pwd_edit"));
		newPwdEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "new_pwd_edit"));
		confirmEdit = shDialogView.getView(ResourceUtil.getId(getViewContext(), "confirm_pwd_edit"));
		String name = Utils.getSharedPreferences(getViewContext(), "deepsea", "username");
		// An empty saved name leaves the account box with its layout default instead of
		// overwriting it.
		if (!TextUtils.isEmpty(name)) {
			accountEdit.setText(name);
		}

		// 动态生成按钮的setBackground
		modifyPwd.setBackground(WidgetUtil.generateButtonShape(DensityUtil.dip2px(getViewContext(), 2.0F),
				SDKSettings.firstColor));
	}

	@Override
	protected ModifyPwdPresent CreatePresenter() {
		return new ModifyPwdPresent();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(getViewContext(), "find_pwd")) {
			SHDialogManager.getInstance().startDialogView(getViewContext(), FindPwdView.class);
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "usercener_back")) {
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "band_email")) {
			// With email turned off in SDKSettings, only a notice toast appears and this dialog
			// stays open.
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

			// Captured before the presenter call because the reply arrives asynchronously and
			// needs exactly the values that were sent.
			account = accountEdit.getEditableText().toString();
			newPwd = newPwdEdit.getEditableText().toString();
			mPresenter.userModifyPwd(getViewContext(), account, oldPwdEdit.getEditableText().toString(),
					newPwd, confirmEdit.getEditableText().toString());
		}
	}

	@Override
	public void receiveUserModifyPwd(int code, String response) {
		// Codes 0, -1, -2 and -9 each map to a toast; any other code shows nothing and leaves the
		// dialog open.
		if (code == 0) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_modify_pwd_success")));
			// 修改成功后，保存新密码
			SharedPreferences sp = getViewContext().getSharedPreferences("deepsea", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("password", newPwd);
			// commit writes synchronously, so the stored password is updated before the dialog is
			// dismissed.
			editor.commit();
			// 更新本地数据库中该账户的密码和时间（单引号转义）
			DatabaseHelper adHelper = new DatabaseHelper(getViewContext());
			// Single quotes are doubled so they stay inside the SQL literals: an account a'b
			// becomes 'a''b' in the where clause. The time column gets the current epoch
			// milliseconds.
			String update_sql = "update user set time = '" + System.currentTimeMillis() + "',pwd = '"
					+ newPwd.replace("'", "''") + "' where name = '" + account.replace("'", "''")
					+ "'";
			adHelper.excuteSql(update_sql);
			// The dialog closes only on success; on errors it stays open for correction.
			dismissDiglogView();
		} else if (code == -1) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_modify_pwd_fail")));
		} else if (code == -2) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_http_param_error")));
		} else if (code == -9) {
			ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_input_wrong_pwd")));
		}
	}
}
