/*
 * View callbacks for the bind-phone result and for its code request result.
 */
package com.dornebex.usercenter;

import com.dornebex.base.IBaseView;

public interface IBandPhoneView extends IBaseView {

	public void receiveUserBandPhone(int code, String response);

	public void receiveUserBandPhoneGetCode(int code, String response);

}
