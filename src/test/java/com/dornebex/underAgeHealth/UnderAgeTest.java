/*
 * Drives the under-age health flow through MainActivity with Robolectric: the limit dialog that
 * holds back sign-in until real-name certification, the certification checks, the alarms a
 * certified minor's sign-in schedules, and the receiver that routes alarm actions. The private
 * helpers look views up in whichever showing dialog holds them. Each step therefore acts on the
 * newest dialog, and old ones are dismissed before the next is looked for. register() must run
 * before the certification steps, since it leaves the limit dialog open. Alarms are matched by the
 * action of the intent saved in their pending intent and fired through ShadowAlarmManager instead
 * of waiting.
 */
package com.dornebex.underAgeHealth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.czy.rh.R;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.timeBroadcast.AlarmBroadcastReceiver;
import com.dornebex.util.SDKSettings;
import com.sdk.main.MainActivity;
import com.sdk.main.SdkTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class UnderAgeTest extends SdkTestSupport {

    /** Uncertified and adult branches: the limit dialog, certification, then the sign-in. */
    @Test
    public void uncertifiedSignInCertifiesThenCompletes() {
        MainActivity a = register();
        // register() stops at the limit dialog, whose message asks for real-name certification
        // (实名); the game's sign-in toast has not appeared yet.
        assertTrue(text(R.id.tv_underage_message).contains("实名"));
        assertFalse(ShadowToast.showedToast(loggedIn()));
        view(R.id.bt_underage_confirm).performClick();
        // Both fields empty: the name-null toast is already there right after the click, so no
        // wait is needed.
        certify("", "");
        assertEquals(a.getString(R.string.sh_certification_name_null), ShadowToast.getTextOfLatestToast());
        // The birth-date digits of this ID hold month 13, so it is refused; that answer arrives
        // asynchronously, hence waitFor.
        certify("张三", "11010120001301001X");
        waitFor("bad id message", () -> ShadowToast.showedToast("请输入正确的姓名和身份证号"));
        // idBorn(30) makes a 30-year-old, so certification lets the sign-in finish.
        certify("张三", idBorn(30));
        waitFor("sign-in", () -> ShadowToast.showedToast(loggedIn()));
        // An adult gets none of the minor's alarms.
        assertTrue(alarms(a).getScheduledAlarms().isEmpty());
    }

    /** A minor: play time goes out on the alive alarm; used up, the limit dialog; exit. */
    @Test
    public void minorPlayTimeIsReportedUntilUsedUp() {
        MainActivity a = signInAsMinor();
        ShadowAlarmManager am = alarms(a);
        ScheduledAlarm alive = alarm(am, "underAgeAlive");
        // The alive alarm's pending intent carries request code 222 and repeats every 600 000 ms,
        // that is 600 s.
        assertEquals(222, shadowOf(alive.operation).getRequestCode());
        assertEquals(600_000, alive.interval);
        for (int i = 0; i < 9; i++) { // 9 x 600 s: the minor's 5400 s
            am.fireAlarm(alarm(am, "underAgeAlive"));
        }
        // Each answered alive report logs one success line under SHLog, so exactly nine lines show
        // every fired alarm got a reply.
        waitFor("9 reports", () -> ShadowLog.getLogsForTag("SHLog").stream()
                .filter(l -> l.msg.startsWith("requestUnderAgeAlive onSuccess code=0")).count() == 9);
        // With the time used up, the dialog alarm shows the limit dialog with only the exit
        // button, and the alive alarm is no longer scheduled.
        am.fireAlarm(alarm(am, "underAgeDialog"));
        waitFor("limit dialog", () -> showing(R.id.bt_underage_exit) != null);
        assertEquals(View.GONE, view(R.id.bt_underage_confirm).getVisibility());
        assertNull(alarm(am, "underAgeAlive"));

        // Dismissing the open dialogs keeps showing() from finding this limit dialog again.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        a.findViewById(R.id.ll_get_code_line).performClick(); // log out
        a.findViewById(R.id.ll_get_code).performClick(); // next sign-in: quick login
        // On the next sign-in the limit dialog says the time is used up (用完), and the account
        // stays signed out.
        waitFor("used up", () -> view(R.id.tv_underage_message) != null
                && text(R.id.tv_underage_message).contains("用完"));
        assertEquals(View.GONE, view(R.id.bt_underage_confirm).getVisibility());
        assertFalse(SDKEntry.getSdkInstance().isLogined);
        UnderAgeDialog d = (UnderAgeDialog) showing(R.id.bt_underage_exit);
        boolean[] exit = new boolean[1];
        // This listener records the exit tap, so the test can check the button reaches
        // onCancelClick.
        d.setOnMyDialogClickListener(new UnderAgeDialog.OnMyDialogClickListener() {
            public void onConfirmClick(Dialog dialog) { }
            public void onCancelClick(Dialog dialog) { exit[0] = true; } // the game ends after this
        });
        view(R.id.bt_underage_exit).performClick();
        assertTrue(exit[0]);
        assertFalse(d.isShowing());
    }

    /** Curfew: a certified minor's sign-in sets the alarm for the next 22:00; it shows the limit dialog. */
    @Test
    public void minorSignInSetsTheCurfewAlarm() {
        MainActivity a = signInAsMinor();
        // Next 22:00: today's, unless it has already come; at 23:30, say, today's 22:00 is not
        // after now, so one day is added.
        LocalDateTime curfew = LocalDate.now().atTime(22, 0);
        if (!curfew.isAfter(LocalDateTime.now())) {
            curfew = curfew.plusDays(1);
        }
        ShadowAlarmManager am = alarms(a);
        ScheduledAlarm sleep = alarm(am, "underAgeSleepTime");
        assertEquals(333, shadowOf(sleep.operation).getRequestCode());
        // The SDK reads its own clock when it schedules, so its trigger may differ from this one
        // by up to 2000 ms.
        assertEquals(curfew.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000, sleep.getTriggerAtMs(), 2000);
        // Dismiss the sign-in dialogs so the curfew dialog is the one showing() finds.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        am.fireAlarm(sleep);
        waitFor("curfew dialog", () -> showing(R.id.bt_underage_exit) != null);
        // The message names the window from 22:00 to 08:00 the next day (22时至次日8时); like the
        // time-up dialog, it offers only exit.
        assertTrue(text(R.id.tv_underage_message).contains("22时至次日8时"));
        assertEquals(View.GONE, view(R.id.bt_underage_confirm).getVisibility());
    }

    /** Rule: each alarm action reaches its handler. */
    @Test
    public void alarmActionsReachTheirHandlers() {
        StringBuilder calls = new StringBuilder();
        // The receiver's listener is static, so it is set back to null at the end to keep it out
        // of later tests.
        AlarmBroadcastReceiver.setIAlarmBroadcastReceiver(new AlarmBroadcastReceiver.IAlarmBroadcastReceiver() {
            public void showUnderAgeDialog() { calls.append("dialog "); }
            public void sendAlive() { calls.append("alive "); }
            public void showSleepDialog() { calls.append("sleep "); }
        });
        Context c = RuntimeEnvironment.getApplication();
        // The actions are sent in this order and the expected string keeps it; other adds nothing
        // because no handler matches it.
        for (String action : new String[]{"underAgeAlive", "underAgeSleepTime", "underAgeDialog", "other"}) {
            c.sendBroadcast(new Intent(c, AlarmBroadcastReceiver.class).setAction(action));
        }
        // Broadcasts are handled on the main looper, so the test waits for the first call before
        // checking them.
        waitFor("broadcasts", () -> calls.length() > 0);
        assertEquals("alive sleep dialog ", calls.toString());
        AlarmBroadcastReceiver.setIAlarmBroadcastReceiver(null);
    }

    /**
     * Opens the one-tap register dialog from the game's login button, ticks the terms box,
     * completes registration and returns once the limit dialog is showing.
     */
    private MainActivity register() {
        MainActivity a = launch();
        a.findViewById(R.id.ll_get_code).performClick();
        TextView pwd = (TextView) view(R.id.reg_pwd_edit);
        // The generated password is filled in asynchronously.
        waitFor("password", () -> pwd.length() > 0);
        ((CheckBox) view(R.id.checkbox)).setChecked(true);
        view(R.id.reg_compete_btn).performClick();
        waitFor("limit dialog", () -> showing(R.id.tv_underage_message) != null);
        return a;
    }

    /** Registers, certifies as a minor, and waits for the sign-in to complete. */
    private MainActivity signInAsMinor() {
        MainActivity a = register();
        view(R.id.bt_underage_confirm).performClick();
        // idBorn(10) makes a ten-year-old, which brings in the minor's alarms the callers check.
        certify("李四", idBorn(10));
        waitFor("sign-in", () -> ShadowToast.showedToast(loggedIn()));
        return a;
    }

    /**
     * Fills the certification dialog the confirm button opened and submits it; callers wait for
     * the outcome.
     */
    private void certify(String name, String id) {
        ((TextView) view(R.id.et_certification_name)).setText(name);
        ((TextView) view(R.id.et_certification_idcard)).setText(id);
        view(R.id.bt_certification_commit).performClick();
    }

    private static String idBorn(int yearsAgo) {
        // Builds an 18-character ID: six area digits, the birth date as yyyyMMdd from
        // BASIC_ISO_DATE, then four characters; the date is yearsAgo years before today, so
        // idBorn(30) is a 30-year-old born on today's month and day.
        return "110101" + LocalDate.now().minusYears(yearsAgo).format(DateTimeFormatter.BASIC_ISO_DATE) + "0012";
    }

    private static String loggedIn() {
        // Reads SDKSettings.uid on each call, so inside a waitFor lambda it picks up the uid set
        // by the sign-in being waited for.
        return "LoginSuccessed:uid=" + SDKSettings.uid;
    }

    private static ShadowAlarmManager alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The first scheduled alarm whose saved intent has the action, or null when none does, which
     * lets assertNull check a cancelled alarm.
     */
    private static ScheduledAlarm alarm(ShadowAlarmManager am, String action) {
        return am.getScheduledAlarms().stream()
                .filter(s -> action.equals(shadowOf(s.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }

    /** The latest showing dialog that holds the view. */
    private static Dialog showing(int id) {
        // Later dialogs in the shown list replace earlier matches, so the last one still showing
        // wins.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                found = d;
            }
        }
        return found;
    }

    private static View view(int id) {
        Dialog d = showing(id);
        // Null when no showing dialog holds the id; the waitFor conditions check this before
        // calling text().
        return d == null ? null : d.findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
