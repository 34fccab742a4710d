/*
 * View callback that receives the result code and response of a user info request.
 */
package com.dornebex.usercenter;

import com.dornebex.base.IBaseView;

public interface IUserCenterView extends IBaseView {

	public void receiveGetUserInfo(int code, String response);

}
