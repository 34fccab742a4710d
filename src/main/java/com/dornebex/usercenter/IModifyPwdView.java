/*
 * View callback that receives the result code and response of a password change.
 */
package com.dornebex.usercenter;

import com.dornebex.base.IBaseView;

public interface IModifyPwdView extends IBaseView {
	
	public void receiveUserModifyPwd(int code, String response);

}
