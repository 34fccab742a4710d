/*
 * Callbacks through which the phone-registration presenter passes each server step's result code
 * and raw response to its view.
 */
package com.dornebex.register;

import com.dornebex.base.IBaseView;

public interface IPhoneRegistView extends IBaseView {
	public void receiveUserGetRegistCode(int code, String response);

	public void receiveUserPhoneRegist(int code, String response);

	public void receiveUserPhoneSetPwd(int code, String response);

	public void receiveUserLogin(int code, String response);

}
