/*
 * Base callback for a request: subclasses supply onSuccess and onError, and the package-private
 * onStart and onFinish wrap the request in a non-cancelable progress dialog when a context was
 * given. onStart posts the dialog's creation to the main looper. onFinish dismisses whatever
 * dialog that task stored. The progressDialog field is shared between the two, so onFinish closes
 * the dialog only if it runs after the posted start task. With a null context both calls do
 * nothing.
 */
package com.dornebex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 请求的回调。context 不为空时请求期间显示带提示文字的进度框。
 * 回调总在主线程。
 */
public abstract class ShHttpResponse {

    private final Context context;
    private final String tip;
    /**
     * Bound to the main looper, so the dialog is created on the UI thread whichever thread calls
     * onStart.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    public ShHttpResponse(Context context, String tip) {
        this.context = context;
        this.tip = tip;
    }

    public abstract void onSuccess(int code, String data);

    public abstract void onError(int code, String msg);

    /**
     * 只记日志的回调：不关心回答的上报用
     */
    public static ShHttpResponse logOnly(final String name) {
        // A null context makes onStart return at once, so these requests never show a progress
        // dialog.
        return new ShHttpResponse(null, "") {
            @Override
            public void onSuccess(int code, String data) {
                SHLog.i(name + " onSuccess code=" + code + " data=" + data);
            }

            @Override
            public void onError(int code, String msg) {
                SHLog.i(name + " onError code=" + code + " msg=" + msg);
            }
        };
    }

    /**
     * 请求开始：在主线程显示进度框
     */
    void onStart() {
        if (context == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog for an activity that is finishing fails, so the dialog is
                // skipped.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(tip);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    SHLog.e("progress dialog: " + e);
                    // Cleared so onFinish does not try to dismiss a dialog that failed to show.
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * 请求结束（主线程，回调之前）：关闭进度框
     */
    void onFinish() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                SHLog.e("progress dialog: " + e);
            }
            // Reset so a second onFinish call, or one with no dialog, does nothing.
            progressDialog = null;
        }
    }
}
