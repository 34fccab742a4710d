/*
 * Shows a dialog built from the static layout "sh_underage_item" with no presenter. init can hide
 * the logo and hooks up the back button, and clicking that button just dismisses the dialog.
 */
package com.dornebex.underAgeHealth;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dornebex.base.BaseDialogView;
import com.dornebex.base.BasePresenter;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.widget.SHDialogView;

public class UnderAgeTermsView extends BaseDialogView implements View.OnClickListener {

    private Button registItemBack;

    public UnderAgeTermsView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected BasePresenter CreatePresenter() {
        // No presenter is created, since the dialog only shows layout content and closes itself.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_underage_item");
    }

    @Override
    protected void init(SHDialogView view) {
        //是否显示sdk标识
        if (!SDKSettings.isShowLogo) {
            // The logo stays as the layout defines it unless SDKSettings turns it off.
            view.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        registItemBack = view.getView(ResourceUtil.getId(getViewContext(), "reg_item_back_btn"));
        registItemBack.setOnClickListener(this);

        view.getView(ResourceUtil.getId(getViewContext(), "regist_item_text"));

    }

    public void onClick(View view) {
        // View ids are looked up by resource name at runtime through ResourceUtil, so the clicked
        // id is compared against the same name that init used to find the button.
        int id = view.getId();
        //返回
        if (id == ResourceUtil.getId(getViewContext(), "reg_item_back_btn")) {
            dismissDiglogView();
        }
    }
}
