/*
 * Asks the server whether a uid is under a play-time limit and acts on the answer. A limited reply
 * queues a message to a main-thread Handler that shows UnderAgeDialog. A reply without a limit
 * reports "not limited" to the caller's ILoginUnderAge. It also sets AlarmManager broadcasts for
 * the remaining online time (action underAgeDialog, code 111) and the login window
 * (underAgeSleepTime, code 333), whose receiver callbacks send further Handler messages. is_bind,
 * dialog_msg and limit_message are written by the response handler and read later by the Handler
 * and the alarm callbacks. Certification from the dialog re-runs the check.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dornebex.certification.IdCertificationBtn;
import com.dornebex.certification.IdCertificationView;
import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderAgeRequest {

    private UnderAgeDialog dialog;
    private MyHandler mHandler;
    /**
     * The last bind state from the server; it starts false and keeps its previous value when a
     * reply has no bind_idcard text. Alarm callbacks read it to choose between messages 2 and 3.
     */
    private boolean is_bind;
    private Activity activity;
    /**
     * Message text from the latest check, shown by Handler cases 0 to 3.
     */
    private String dialog_msg;
    private ILoginUnderAge iLoginUnderAge;
    private UnderAgeAliveRequest underAgeAliveRequest;
    private UnderAgeFinishAliveRequest underAgeFinishAliveRequest;
    private String is_adult; //是否实名验证status
    /**
     * Text from login_limit, shown only by Handler case 4.
     */
    private String limit_message;
    private static UnderAgeRequest underAgeRequest = null;

    /**
     * Only the first call's Activity is used; later calls return the existing instance bound to
     * it.
     */
    public static UnderAgeRequest getInstance(Activity activity) {
        if (underAgeRequest == null) {
            synchronized (UnderAgeRequest.class) {
                if (underAgeRequest == null) {
                    underAgeRequest = new UnderAgeRequest(activity);
                }
            }
        }
        return underAgeRequest;
    }

    public UnderAgeRequest(final Activity activity) {
        this.activity = activity;
        // The Handler, dialog and alive requester are created on the UI thread, so the Handler
        // uses the main looper. If the constructor runs off the main thread, these fields stay
        // null until the posted runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler = new MyHandler();
                dialog = new UnderAgeDialog(activity);
                underAgeAliveRequest = new UnderAgeAliveRequest(activity);
            }
        });
    }

    /**
     * Stores the callback for later use by a certification re-check. isNeedLoginCallBack decides
     * whether a reply without a limit calls isLoginLimit(false).
     */
    public void requestShowUnderAgeView(final String uid, final ILoginUnderAge iLoginUnderAge, final boolean isNeedLoginCallBack) {
        this.iLoginUnderAge = iLoginUnderAge;
        final String package_code = SDKSettings.package_code;
        final String channel_code = SDKSettings.channelId;
        HashMap<String, String> params = new HashMap<>();
        params.put("package_code", package_code);
        params.put("channel_code", channel_code);
        params.put("uid", uid);
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");
        AsyncHttp.doPostAsync(2, "user_health/refresh_limit", params, new ShHttpResponse(null, activity.getString(ResourceUtil.getStringId(activity,"shsdk_underage_limit"))) {
            @Override
            public void onSuccess(int code, String message) {
                Log.i("SHLog", "onSuccess code=" + code + "---message= " + message);
                // Non-zero codes do nothing, so the caller gets no callback.
                if (code == 0) {
                    //计算是否有游戏时间限制，并根据游戏时间限制判断用户在线时间。
                    try {
                        JSONObject jo_msg = new JSONObject(message);
                        String limit = jo_msg.optString("limit","");
                        int online_time_limit = jo_msg.optInt("online_time_limit");
                        int today_alive = jo_msg.optInt("today_alive");
                        String message1 = jo_msg.optString("message","");
                        // The check searches the raw reply text, and bind_idcard must hold an
                        // object. Otherwise the JSONException skips everything after it, including
                        // the limit handling.
                        if (message.contains("bind_idcard")){
                            JSONObject bind_idcard = new JSONObject(jo_msg.optString("bind_idcard",""));
                            is_bind = bind_idcard.optBoolean("is_bind");
                        }
                        dialog_msg = message1;
                        // Only the exact string "true" counts as limited. This branch shows the
                        // dialog through the Handler, with the real-name variant when is_bind is
                        // true, and never calls isLoginLimit.
                        if ("true".equals(limit)){
                            if (is_bind){
                                mHandler.sendEmptyMessage(1);
                            }else {
                                mHandler.sendEmptyMessage(0);
                            }
                        }else {
                            if (iLoginUnderAge != null && isNeedLoginCallBack){
                                iLoginUnderAge.isLoginLimit(false);
                            }
                            // Clears earlier alarms before any rescheduling, so a repeated check
                            // does not leave old alarms in place.
                            cancelAlarmManager(activity);
                            // A value of 0, or a missing field, means no countdown and no alive
                            // reporting.
                            if (online_time_limit > 0){
                                getLastTime(online_time_limit, today_alive);
                            }
                        }

                        if (message.contains("login_limit")){
                            JSONObject js_login_limit = new JSONObject(jo_msg.optString("login_limit",""));
                            long c_time = System.currentTimeMillis() / 1000;
                            // A missing max defaults to now, giving last_time 0 and no alarm. If
                            // max is now plus 300, limitTime(300) fires the sleep broadcast in 300
                            // s.
                            long max = js_login_limit.optLong("max", c_time);
                            limit_message= js_login_limit.optString("message","");
                            long last_time = max - c_time;
                            long use_time = c_time - max;
                            Log.i("SHLog",use_time+"还剩"+last_time+"秒当前时间 = "+c_time+"\\n限制时间="+max);
                            if (last_time > 0){
                                limitTime(last_time);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Callbacks the alarm receiver uses. The dialog alarm sends 2 or 3 by is_bind, the alive alarm
     * reports through underAgeAliveRequest for SDKSettings.uid, and the sleep alarm sends 4.
     */
    AlarmBroadcastReceiver.IAlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver.IAlarmBroadcastReceiver() {
        @Override
        public void showUnderAgeDialog() {
            Log.i("SHLog","showUnderAgeDialog");
            if (is_bind){
                mHandler.sendEmptyMessage(2);
            }else {
                mHandler.sendEmptyMessage(3);
            }
        }
        @Override
        public void sendAlive() {
            underAgeAliveRequest.requestUnderAgeAlive("600",SDKSettings.uid);
        }
        @Override
        public void showSleepDialog() {
            mHandler.sendEmptyMessage(4);
        }
    };

    //上报在线时长计时器
    private void getLastTime(int onlineTimeLimit, int todayAlive) {
        // Starts alive reporting, then schedules the underAgeDialog broadcast at the time left
        // plus 5 s. For example, a limit of 3600 with today_alive 3000 leaves 600 s, so it fires
        // at now + 605000 ms. A negative remainder puts the trigger in the past, so it fires at
        // once.
        underAgeAliveRequest.aliveTimer("600",SDKSettings.uid, receiver);
        int lastTime = onlineTimeLimit - todayAlive;
        Log.i("SHLog","实名框剩余"+lastTime+"秒");
        AlarmBroadcastReceiver alarmBroadcastReceiver = new AlarmBroadcastReceiver();
        alarmBroadcastReceiver.setIAlarmBroadcastReceiver(receiver);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 111, intent, 0);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // From API 19, set() may be deferred by batching, so setExact keeps the trigger on time
        // there.
        if (Build.VERSION.SDK_INT >= 19) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (lastTime * 1000)+5000, pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (lastTime * 1000)+5000, pendingIntent);
        }
    }
    //主线线程handler
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity != null) {
                // Cases 0 and 1 come from a login-time check and pass isLoginShow true; 2 and 3
                // come from the dialog alarm. Cases 1, 2 and 4 use the real-name layout, and 4
                // shows limit_message without ending the alive session.
                switch (msg.what) {
                    case 0:
                        showDialog(false,activity,true,true,dialog_msg);
                        break;
                    case 1:
                        showDialog(true,activity,true,true,dialog_msg);
                        break;
                    case 2:
                        showDialog(true,activity,false,true,dialog_msg);
                        break;
                    case 3:
                        showDialog(false,activity,false,true,dialog_msg);
                        break;
                    case 4:
                        showDialog(true,activity,false,false,limit_message);
                        break;
                }
            }
        }

    }

    public void showDialog(boolean isRealName, final Activity activity, final boolean isLoginShow, final boolean isNeedFinishAlive, String msg) {
        if (underAgeAliveRequest != null){
            // Stops alive reporting first, so no report is sent while the blocking dialog is up.
            underAgeAliveRequest.cancelAlarm();
        }
        if (isRealName){
            dialog.setRealDialogView(activity);
        }
        dialog.setMessage(msg);
        // The dialog is shown only if the activity is not finishing. The click listener and the
        // finish-alive request below still run either way.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        dialog.setOnMyDialogClickListener(new UnderAgeDialog.OnMyDialogClickListener() {
            @Override
            public void onConfirmClick(Dialog dialog) {
                IdCertificationView idCertificationView = new IdCertificationView(activity);
                idCertificationView.setForceView();
                idCertificationView.setIdCertificationBtn(new IdCertificationBtn() {
                    @Override
                    public void onSuccess() {
                        // Builds a fresh instance instead of the shared one, and passes
                        // isLoginShow as the callback flag. Only dialogs from cases 0 and 1
                        // therefore lead to isLoginLimit after certification.
                        UnderAgeRequest underAgeRequest = new UnderAgeRequest(activity);
                        underAgeRequest.requestShowUnderAgeView(SDKSettings.uid,iLoginUnderAge,isLoginShow);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                // Declining ends the activity and the whole process.
                activity.finish();
                System.exit(0);
            }


        });

        // True for every Handler case except 4.
        if (isNeedFinishAlive){
            underAgeFinishAliveRequest = new UnderAgeFinishAliveRequest();
            underAgeFinishAliveRequest.finishUnderAgeAlive(activity, SDKSettings.uid);
        }
    }

    private void cancelAlarmManager(Activity activity) {
        // The rebuilt intents use the same action, component and request code as when they were
        // scheduled, so AlarmManager.cancel matches the pending alarms: 111 dialog, 222 alive, 333
        // sleep.
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(activity, 111, intent1, 0);
        Intent intent2 = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(activity, 222, intent2, 0);
        Intent intent3 = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(activity, 333, intent3, 0);
        if (null != pendingIntent1) {
            Log.i("SHLog","cancel underAgeDialog alarm");
            alarm.cancel(pendingIntent1);
        }
        if (null != pendingIntent2) {
            Log.i("SHLog","cancel underAgeAlive alarm");
            alarm.cancel(pendingIntent2);
        }
        if (null != pendingIntent3) {
            Log.i("SHLog","cancel underAgeSleepTime alarm");
            alarm.cancel(pendingIntent3);
        }
    }

    private void limitTime(long limitTime) {
        // Unlike getLastTime, this adds no extra 5 s, so the sleep broadcast fires exactly
        // limitTime seconds from now.
        AlarmBroadcastReceiver alarmBroadcastReceiver = new AlarmBroadcastReceiver();
        alarmBroadcastReceiver.setIAlarmBroadcastReceiver(receiver);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 333, intent, 0);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 19) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (limitTime * 1000), pendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (limitTime * 1000), pendingIntent);
        }
    }
}
