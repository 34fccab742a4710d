/*
 * Support contact dialog that fills four text views from SDKSettings, each behind a fixed Chinese
 * label, and needs no presenter. Clicking the back button dismisses it. Clicking the chat account
 * line opens a chat with that account in the installed chat app, and shows a toast instead when
 * the app is missing.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.base.BasePresenter;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;
import com.dornebex.util.widget.SHDialogView;

/**
 * 玩家客服
 */
public class KFServiceView extends BaseDialogView implements View.OnClickListener {
	private TextView tvPhone;
	private TextView tvQQ;
	private TextView tvWX;
	private TextView tvTime;
	private Button btBack;

	public KFServiceView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "sh_kf_dialog");
	}

	@Override
	protected BasePresenter CreatePresenter() {
		// No presenter is created, because this dialog makes no requests.
		return null;
	}

	@Override
	protected void init(SHDialogView shDialogView) {
		tvPhone = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_kf_phone"));
		tvPhone.setText("玩家Q 群：" + SDKSettings.kf_qqun);
		tvQQ = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_kf_QQ"));
		tvQQ.setText("客服Q Q：" + SDKSettings.kf_qq);
		tvQQ.setOnClickListener(this);
		tvWX = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_kf_WX"));
		tvWX.setText("客服微信：" + SDKSettings.kf_weixin);
		tvTime = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_kf_time"));
		tvTime.setText("服务时间：" + SDKSettings.kf_time);
		btBack = shDialogView.getView(ResourceUtil.getId(getViewContext(), "bt_back"));
		btBack.setOnClickListener(this);
		
		// The logo view is hidden only when SDKSettings turns the logo off.
		if (!SDKSettings.isShowLogo) {
			shDialogView.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getId(getViewContext(), "bt_back")) {
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "tv_kf_QQ")) {
			// The chat URI is launched only when the app package is installed; otherwise
			// startActivity would find no handler for the custom scheme.
			if (Utils.checkApkExist(getViewContext(), "com.tencent.mobileqq")) {
				getViewContext().startActivity(
						new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + SDKSettings.kf_qq
										+ "&version=1")));
			} else {
				ToastUtil.show(getViewContext(),
						getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_uninstall_qq")));
			}
		}
	}
}
