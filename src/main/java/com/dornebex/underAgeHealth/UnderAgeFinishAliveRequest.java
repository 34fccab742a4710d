/*
 * Tells the health server, with one asynchronous POST of the uid, that its online-time session has
 * ended; the reply is only logged.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ShHttpResponse;

import java.util.HashMap;

/**
 * 通知服务器结束本次在线计时
 */
public class UnderAgeFinishAliveRequest {

    public void finishUnderAgeAlive(Activity activity, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        AsyncHttp.doPostAsync(2, "user_health/finish_alive", params, ShHttpResponse.logOnly("finishUnderAgeAlive"));
    }
}
