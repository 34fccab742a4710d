/*
 * Shows the registration terms from the sh_regist_item layout as a dialog, hiding the logo when
 * SDKSettings.isShowLogo is false. Its only action is the back button, which dismisses this dialog
 * and leaves whichever dialog opened it in place.
 */
package com.dornebex.register;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dornebex.base.BaseDialogView;
import com.dornebex.base.BasePresenter;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.widget.SHDialogView;

public class RegisterTermsView extends BaseDialogView  implements
        View.OnClickListener {
    private Button registItemBack;

    public RegisterTermsView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
    }

    @Override
    protected BasePresenter CreatePresenter() {
        // The view makes no requests, so it hands the base class no presenter.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_regist_item");
    }

    @Override
    protected void init(SHDialogView shDialogView) {
        if(!SDKSettings.isShowLogo){
            shDialogView.setInVisible(ResourceUtil.getId(getViewContext(),"iv_logo"));
        }
        registItemBack = shDialogView.getView(ResourceUtil.getId(getViewContext(), "reg_item_back_btn"));
        registItemBack.setOnClickListener(this);
        shDialogView.getView(ResourceUtil.getId(getViewContext(), "regist_item_text"));
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The id is resolved by name exactly as in init, so it matches the bound back button.
        if (id == ResourceUtil.getId(getViewContext(), "reg_item_back_btn")) {
            dismissDiglogView();
        }
    }
}
