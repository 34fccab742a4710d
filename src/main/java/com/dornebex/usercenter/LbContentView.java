/*
 * Dialog that shows a title and body text taken from SDKSettings.lb_title and lb_content, with no
 * presenter behind it. The back button and the close image both dismiss it through the same
 * onClick, so the two controls behave the same way.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.base.BasePresenter;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.widget.SHDialogView;

public class LbContentView extends BaseDialogView implements View.OnClickListener {
	private TextView tv_lb_title;
	private TextView tv_lb_content;
	private Button btBack;

	public LbContentView(Context context) {
		super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
	}

	@Override
	protected int getLayoutResId() {
		return ResourceUtil.getLayoutId(getViewContext(), "sh_lb_content_dialog");
	}

	@Override
	protected BasePresenter CreatePresenter() {
		return null;
	}

	@Override
	protected void init(SHDialogView shDialogView) {
		tv_lb_title = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_lb_title"));
		tv_lb_title.setText(SDKSettings.lb_title);
		tv_lb_content = shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_lb_content"));
		tv_lb_content.setText(SDKSettings.lb_content);
		btBack = shDialogView.getView(ResourceUtil.getId(getViewContext(), "bt_back"));
		btBack.setOnClickListener(this);
		// The close image is only needed for its listener, so it is kept as a local rather than a
		// field.
		ImageView imgBack = shDialogView.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids are compared against resource ids looked up by name at click time, since
		// ResourceUtil resolves them rather than constants.
		int id = v.getId();
		if (id == ResourceUtil.getId(getViewContext(), "bt_back")) {
			dismissDiglogView();
		} else if (id == ResourceUtil.getId(getViewContext(), "iv_close")) {
			dismissDiglogView();
		}
	}
}
