/*
 * Reports an under-age player's online time to the health server and runs the repeating alarm that
 * triggers those reports. aliveTimer registers the listener and schedules an RTC_WAKEUP alarm
 * whose underAgeAlive broadcast reaches AlarmBroadcastReceiver, which calls sendAlive. cancelAlarm
 * stops the alarm by rebuilding the same PendingIntent.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;

import java.util.HashMap;

/**
 * 未成年人在线时长上报，以及定时上报的闹钟
 */
public class UnderAgeAliveRequest {

    private static final String ACTION_ALIVE = "underAgeAlive";
    /**
     * This code, together with ACTION_ALIVE and the receiver class, identifies the PendingIntent,
     * so cancelAlarm matches the one that aliveTimer scheduled.
     */
    private static final int REQUEST_CODE_ALIVE = 222;

    private Activity activity;

    public UnderAgeAliveRequest(Activity activity) {
        this.activity = activity;
    }

    //上报在线时长（秒）
    public void requestUnderAgeAlive(String seconds, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("time", seconds);
        AsyncHttp.doPostAsync(2, "user_health/alive", params, ShHttpResponse.logOnly("requestUnderAgeAlive"));
    }

    //每隔 seconds 秒发一次 underAgeAlive 广播
    public void aliveTimer(String seconds, String uid, AlarmBroadcastReceiver.IAlarmBroadcastReceiver receiver) {
        AlarmBroadcastReceiver.setIAlarmBroadcastReceiver(receiver);
        // seconds must parse as a long or NumberFormatException is thrown; for example "300" gives
        // 300000 ms, so the alarm first fires 5 minutes from now and then every 5 minutes.
        long interval = Long.parseLong(seconds) * 1000;
        SHLog.i("aliveTimer uid=" + uid + " interval=" + interval);
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, getAlivePendingIntent());
    }

    public void cancelAlarm() {
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(getAlivePendingIntent());
    }

    private PendingIntent getAlivePendingIntent() {
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction(ACTION_ALIVE);
        return PendingIntent.getBroadcast(activity, REQUEST_CODE_ALIVE, intent, 0);
    }
}
