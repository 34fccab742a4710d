package com.dornebex.certification;

/**
 * 实名认证框的按钮回调
 */
public interface IdCertificationBtn {

    //实名认证成功
    void onSuccess();

    //点击取消
    void onCancelClick();
}
