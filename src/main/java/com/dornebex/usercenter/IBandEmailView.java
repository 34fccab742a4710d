/*
 * View callback that receives the result code and response of binding an email.
 */
package com.dornebex.usercenter;

import com.dornebex.base.IBaseView;

public interface IBandEmailView extends IBaseView {

	public void receiveUserBandEmail(int code, String response);

}
