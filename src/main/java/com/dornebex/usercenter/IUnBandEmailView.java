/*
 * View callback that receives the result code and response of unbinding an email.
 */
package com.dornebex.usercenter;

import com.dornebex.base.IBaseView;

public interface IUnBandEmailView extends IBaseView {

	public void receiveUserUnBandEmail(int code, String response);

}
