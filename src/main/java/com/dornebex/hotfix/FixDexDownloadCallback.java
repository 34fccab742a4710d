/*
 * Callback that reports whether a patch download succeeded or failed.
 */
package com.dornebex.hotfix;

public interface FixDexDownloadCallback {

	void onDownloadResult(boolean result);

}
