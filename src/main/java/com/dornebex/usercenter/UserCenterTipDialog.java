/*
 * Shows a tip dialog after a binding change. Build it through the nested Builder. Create inflates
 * the "sh_bind_tip_dialog" layout into a new dialog with the "sh_dialog" style and hides the logo
 * when SDKSettings.isShowLogo is false. It also wires the confirm button to the listener given to
 * setPositiveButton. Each Create call makes a new dialog and replaces the one dialogDismiss acts
 * on.
 */
package com.dornebex.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornebex.init.InitUtil;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.widget.ColorButton;

/**
 * 个人中心提示弹出对话框
 */

public class UserCenterTipDialog extends Dialog {

    public UserCenterTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;

        /**
         * Set by Create(); dialogDismiss() and the confirm callback act on this builder's dialog.
         */
        private UserCenterTipDialog dialog;
        private ColorButton confirm;

        /**
         * Must be set before the confirm button is clicked, because the click handler calls it
         * with no null check.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Must follow Create(); until then the dialog is null.
         */
        public void dialogDismiss(){
            dialog.dismiss();
        }

        public UserCenterTipDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new UserCenterTipDialog(context, ResourceUtil.getStyleId(context, "sh_dialog"));
            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "sh_bind_tip_dialog"), null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            confirm = layout.findViewById(ResourceUtil.getId(context, "bind_confirm_btn"));
            ImageView  ivShowLogo= layout.findViewById(ResourceUtil.getId(context, "iv_logo"));
            // INVISIBLE rather than GONE, so the logo's space in the layout is kept.
            if (ivShowLogo!=null&&!SDKSettings.isShowLogo){
                ivShowLogo.setVisibility(View.INVISIBLE);
            }
            InitUtil.isShowLogo(dialog,context);
            // If the layout has no confirm button, no click handling is attached and the dialog
            // can only close by other means.
            if (confirm != null) {
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is not dismissed here; closing it is left to the listener,
                        // which gets this dialog and BUTTON_POSITIVE.
                        positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            return dialog;
        }
    }
}
