/*
 * Real-name verification dialog: it inflates its layout, wires the commit and cancel buttons and
 * shows itself from the constructor. Commit checks that both fields are non-empty, then posts uid,
 * name and id_card to user_health/realname. A server code of 0 closes the dialog and calls
 * onSuccess, while any other code shows the server text. Cancel closes the dialog and calls
 * onCancelClick, and setForceView removes that cancel path.
 */
package com.dornebex.certification;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;

import java.util.HashMap;

/**
 * 实名认证框：姓名和身份证号提交到健康服务器，创建后即显示。
 */
public class IdCertificationView extends Dialog implements View.OnClickListener {

    private Activity activity;
    private EditText etName;
    private EditText etIdCard;
    private Button btCommit;
    private Button btCancel;
    /**
     * Optional; every callback site checks it for null.
     */
    private IdCertificationBtn idCertificationBtn;

    public IdCertificationView(Activity activity) {
        super(activity, ResourceUtil.getStyleId(activity, "sh_dialog"));
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "sh_certification_dialog"), null);
        setContentView(view);
        // Touching outside never closes it, so closing goes through the buttons or, unless forced,
        // the back key.
        setCanceledOnTouchOutside(false);
        etName = view.findViewById(ResourceUtil.getId(activity, "et_certification_name"));
        etIdCard = view.findViewById(ResourceUtil.getId(activity, "et_certification_idcard"));
        btCommit = view.findViewById(ResourceUtil.getId(activity, "bt_certification_commit"));
        btCancel = view.findViewById(ResourceUtil.getId(activity, "bt_certification_cancel"));
        btCommit.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        show();
    }

    //强制实名：不能取消，也不能返回关闭
    public void setForceView() {
        // With the cancel button gone and back-key cancel disabled, only a successful commit
        // dismisses the dialog.
        btCancel.setVisibility(View.GONE);
        setCancelable(false);
    }

    public void setIdCertificationBtn(IdCertificationBtn idCertificationBtn) {
        this.idCertificationBtn = idCertificationBtn;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are resolved by name at runtime, so each click is compared against a fresh
        // lookup.
        if (id == ResourceUtil.getId(activity, "bt_certification_commit")) {
            commit();
        } else if (id == ResourceUtil.getId(activity, "bt_certification_cancel")) {
            // Dismissed before the callback, so the caller sees the dialog already closed.
            dismiss();
            if (idCertificationBtn != null) {
                idCertificationBtn.onCancelClick();
            }
        }
    }

    private void commit() {
        // Trimmed, so input made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_certification_name_null")));
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_certification_idcard_null")));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // SDKSettings.uid is filled by the login callback in SDKEntry and cleared by logOut.
        params.put("uid", SDKSettings.uid);
        params.put("name", name);
        params.put("id_card", idCard);
        String tip = activity.getString(ResourceUtil.getStringId(activity, "sh_certification_ing"));
        // Passes 2 as the first argument, where the other requests in this code pass 1.
        AsyncHttp.doPostAsync(2, "user_health/realname", params, new ShHttpResponse(activity, tip) {
            @Override
            public void onSuccess(int code, String data) {
                SHLog.i("realname onSuccess code=" + code + " data=" + data);
                if (code == 0) {
                    dismiss();
                    if (idCertificationBtn != null) {
                        idCertificationBtn.onSuccess();
                    }
                } else {
                    // On a non-zero code the data string is shown directly as the message, and the
                    // dialog stays open for another try.
                    ToastUtil.show(activity, data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                SHLog.i("realname onError code=" + code + " msg=" + msg);
                // Network errors show a fixed local string rather than msg.
                ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_certification_net_error")));
            }
        });
    }
}
