/*
 * Watches the SMS provider and, on each change, reads the newest message body. It looks in the
 * inbox first, then in all messages. The first standalone run of 4 to 6 digits is sent to the
 * handler as message MSG_SMS_CODE. The same handler is passed to the superclass, so onChange runs
 * on that handler's thread. Nothing is sent when no message can be read or none has a code.
 */
package com.dornebex.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库：有新短信时取最新一条中的验证码（第一段 4~6 位数字），
 * 以 what=10000、obj=验证码 发给 handler
 */
public class SmsObserver extends ContentObserver {

    public static final int MSG_SMS_CODE = 10000;
    /**
     * The lookarounds forbid a digit on either side: in "code 123456, ref 98765432" the match is
     * 123456, and the 8-digit run never matches.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private final Context context;
    private final Handler handler;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The inbox is tried first; the wider provider is queried only when the inbox gives no row
        // or the query failed.
        String body = readNewestBody(Uri.parse("content://sms/inbox"));
        if (body == null) {
            body = readNewestBody(Uri.parse("content://sms"));
        }
        if (body == null) {
            return;
        }
        Matcher matcher = CODE_PATTERN.matcher(body);
        if (matcher.find()) {
            // Only the first match is sent, as a String in obj.
            handler.obtainMessage(MSG_SMS_CODE, matcher.group()).sendToTarget();
        }
    }

    // 最新一条短信的内容；没有短信库或没有权限时为 null
    private String readNewestBody(Uri uri) {
        Cursor cursor = null;
        try {
            // The projection holds only body, so column 0 is the text, and "date desc" puts the
            // newest message first for moveToFirst.
            cursor = context.getContentResolver().query(uri, new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // A missing permission or provider ends up here and yields null.
            SHLog.e("read sms failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
