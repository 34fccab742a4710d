/*
 * Callbacks that receive the result code and raw response for random-account and account
 * registration requests.
 */
package com.dornebex.register;

import com.dornebex.base.IBaseView;

public interface IRegistView extends IBaseView {
	public void receiveUserGetRandomRegistAccount(int code, String response);

	public void receiveUserRegist(int code, String response);
}
