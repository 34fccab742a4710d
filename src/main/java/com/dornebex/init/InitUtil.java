/*
 * Turns server switch bits into SDKSettings flags and hides login dialog views that those flags
 * turn off.
 */
package com.dornebex.init;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

public class InitUtil {

	private static final String switchState = "1";

	/**
	 * INVISIBLE hides the logo but keeps its space in the layout.
	 */
	public static void isShowLogo(Dialog loginDialog, Context context) {
		ImageView iv_show_logo = loginDialog.findViewById(ResourceUtil.getId(context, "iv_logo"));
		if (iv_show_logo != null && !SDKSettings.isShowLogo) {
			iv_show_logo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reads bits from least significant upward; for example 10 is "1010", so bit 1 sets
	 * isShowUserPro and bit 3 sets isShowLogo. Bits can only set flags to true, never clear them,
	 * and bits above 3 are ignored.
	 */
	public static void ControlKFSwitch(int switchValue) {
		String binary = Integer.toBinaryString(switchValue);
		for (int i = 0; i < binary.length(); i++) {
			String s = binary.substring(binary.length() - i - 1, binary.length() - i);
			switch (i) {
			case 0:
				if (s.equals(switchState)) {
					SDKSettings.isShowEmail = true;
				}
				break;
			case 1:
				if (s.equals(switchState)) {
					SDKSettings.isShowUserPro = true;
				}
				break;
			case 2:
				if (s.equals(switchState)) {
					SDKSettings.isShowKF = true;
				}
				break;
			case 3:
				if (s.equals(switchState)) {
					SDKSettings.isShowLogo = true;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Only hides the agreement row; when the flag is true the row is left as it is.
	 */
	public static void isShowUserPro(Dialog loginDialog, Context context) {
		if (!SDKSettings.isShowUserPro) {
			RelativeLayout rl_register_agree = loginDialog.findViewById(ResourceUtil.getId(context, "rl_register_agree"));
			rl_register_agree.setVisibility(View.INVISIBLE);
		}
	}
}
