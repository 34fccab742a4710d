/*
 * Shows a modal under-age notice with a message and two buttons, confirm and exit. The constructor
 * inflates the layout by resource name and makes the dialog non-cancelable, so the back key and
 * outside touches do nothing and only the buttons close it. setRealDialogView hides the confirm
 * button, leaving only exit. Each click dismisses the dialog, then forwards to the listener as
 * onConfirmClick or onCancelClick.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * 防沉迷提示框：未实名显示“去实名认证”和“退出游戏”，已实名只显示“退出游戏”。
 */
public class UnderAgeDialog extends Dialog implements View.OnClickListener {

    public interface OnMyDialogClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    private Activity activity;
    private TextView tvMessage;
    private Button btConfirm;
    private Button btExit;
    private OnMyDialogClickListener onMyDialogClickListener;

    public UnderAgeDialog(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "sh_dialog"));
        this.activity = activity;
        // Resources are found by name in the host app's package; a missing id resolves to 0, and
        // findViewById then returns null.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "sh_underage_dialog"), null);
        setContentView(view);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvMessage = view.findViewById(ResourceUtil.getId(activity, "tv_underage_message"));
        btConfirm = view.findViewById(ResourceUtil.getId(activity, "bt_underage_confirm"));
        btExit = view.findViewById(ResourceUtil.getId(activity, "bt_underage_exit"));
        btConfirm.setOnClickListener(this);
        btExit.setOnClickListener(this);
    }

    //已实名的玩家：没有认证入口，只能退出游戏
    public void setRealDialogView(Activity activity) {
        btConfirm.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnMyDialogClickListener(OnMyDialogClickListener listener) {
        this.onMyDialogClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed before the listener runs, so it closes even when no listener is
        // set, and callbacks receive an already dismissed dialog.
        dismiss();
        if (onMyDialogClickListener == null) {
            return;
        }
        if (id == ResourceUtil.getId(activity, "bt_underage_confirm")) {
            onMyDialogClickListener.onConfirmClick(this);
        } else if (id == ResourceUtil.getId(activity, "bt_underage_exit")) {
            onMyDialogClickListener.onCancelClick(this);
        }
    }
}
