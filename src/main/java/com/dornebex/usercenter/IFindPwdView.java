/*
 * View callback that receives the result code and response of password recovery.
 */
package com.dornebex.usercenter;

import com.dornebex.base.IBaseView;

public interface IFindPwdView extends IBaseView {

	public void receiveUserFindPwd(int code, String response);

}
