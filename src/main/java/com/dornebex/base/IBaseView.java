package com.dornebex.base;

/**
 * 所有界面（对话框、用户中心页面）的标记接口
 */
public interface IBaseView {
}
