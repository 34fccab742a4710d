/*
 * View callbacks for the unbind-phone result and for its code request result.
 */
package com.dornebex.usercenter;

import com.dornebex.base.IBaseView;

public interface IUnBandPhoneView extends IBaseView {

	public void receiveUserUnBandPhone(int code, String response);

	public void receiveUserUnBandPhoneGetCode(int code, String response);

}
