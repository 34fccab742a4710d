/*
 * Routes the under-age alarm broadcasts to one listener kept in a static field, using the action
 * to choose between showing the under-age dialog, reporting online time and showing the curfew
 * dialog. The listener must be set before an alarm fires, as aliveTimer does.
 */
package com.dornebex.timeBroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornebex.util.SHLog;

/**
 * 防沉迷闹钟广播：到时弹出防沉迷框、上报在线时长、弹出宵禁框。
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public interface IAlarmBroadcastReceiver {
        void showUnderAgeDialog();

        void sendAlive();

        void showSleepDialog();
    }

    // 系统每次广播都会新建一个接收器实例，所以监听者放在静态字段里
    private static IAlarmBroadcastReceiver iAlarmBroadcastReceiver;

    public static void setIAlarmBroadcastReceiver(IAlarmBroadcastReceiver receiver) {
        iAlarmBroadcastReceiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SHLog.i("AlarmBroadcastReceiver action=" + action);
        // The field is read once into a local. With no listener (as after a process restart clears
        // static fields) or with no action, the broadcast is dropped.
        IAlarmBroadcastReceiver listener = iAlarmBroadcastReceiver;
        if (listener == null || action == null) {
            return;
        }
        if ("underAgeDialog".equals(action)) {
            listener.showUnderAgeDialog();
        } else if ("underAgeAlive".equals(action)) {
            listener.sendAlive();
        } else if ("underAgeSleepTime".equals(action)) {
            listener.showSleepDialog();
        }
    }
}
