/*
 * Tests the game screen's calls into the SDK: init applying server settings or failing on missing
 * metadata, the customer-service switch bits, config checks, paying, role-info upload, logging
 * out, and the ad activity. signIn() is public and static so other tests can run the one-tap
 * register and adult certification on any launched MainActivity. SDKSettings is static and shared
 * between tests, so tests set its fields to known values before acting and put back the server URL
 * they change.
 */
package com.sdk.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.czy.rh.R;
import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.init.InitUtil;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.PayCallback;
import com.dornebex.underAgeHealth.UnderAgeDialog;
import com.dornebex.usercenter.UserCenterPresent;
import com.dornebex.util.SDKSettings;
import com.ixvatra.AdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

public class GameScreenTest extends SdkTestSupport {

    /** Login button on a fresh device: one-tap register, certify as an adult, wait for the game's toast. */
    public static void signIn(MainActivity a) {
        // Cleared so the wait below ends only on the sign-in this call makes.
        SDKEntry.getSdkInstance().isLogined = false;
        a.findViewById(R.id.ll_get_code).performClick();
        Dialog d = SHDialogManager.getInstance().getLastDialogView().getDialogView();
        EditText pwd = d.findViewById(R.id.reg_pwd_edit);
        // The one-tap register dialog fills in a generated password asynchronously.
        waitFor("password", () -> pwd.length() > 0);
        ((CheckBox) d.findViewById(R.id.checkbox)).setChecked(true);
        d.findViewById(R.id.reg_compete_btn).performClick();
        waitFor("limit dialog", () -> ShadowDialog.getLatestDialog() instanceof UnderAgeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_underage_confirm).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        ((EditText) c.findViewById(R.id.et_certification_name)).setText("\u5f20\u4e09");
        ((EditText) c.findViewById(R.id.et_certification_idcard)).setText("110101199001011234");
        // An adult's ID, so the sign-in goes through without the minor's limits.
        c.findViewById(R.id.bt_certification_commit).performClick();
        waitFor("sign-in", () -> ShadowToast.showedToast("LoginSuccessed:uid=" + SDKSettings.uid));
    }

    private static boolean logged(String tag, String text) {
        // True when any log under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void initAppliesServerSettings() {
        // Flags start opposite to what init should set, so the asserts prove init changed them.
        SDKSettings.isShowEmail = SDKSettings.isShowUserPro = SDKSettings.isShowKF = SDKSettings.isShowLogo = false;
        SDKSettings.isPhoneRegister = true;
        SDKSettings.lb_title = SDKSettings.kf_qq = SDKSettings.kf_weixin = SDKSettings.kf_time = "";
        launch();
        assertTrue(SDKSettings.isShowEmail && SDKSettings.isShowUserPro && SDKSettings.isShowKF && SDKSettings.isShowLogo);
        assertFalse(SDKSettings.isPhoneRegister);
        assertEquals("\u65b0\u670d\u5f00\u542f\u516c\u544a", SDKSettings.lb_title);
        assertEquals("800012345 sh_kefu 9:00-22:00", SDKSettings.kf_qq + " " + SDKSettings.kf_weixin + " " + SDKSettings.kf_time);
        // Init leaves five URL entries; the first is the user-center page.
        assertEquals(5, ListBean.getURLLIST().size());
        assertEquals("http://127.0.0.1:18921/page/usercenter", ListBean.getJsonData(ListBean.getURLLIST().get(0)).get("url"));
    }

    @Test
    public void initFailsWithoutGameIdAndErrsWithoutServer() {
        // A bare activity whose package metadata the test edits before each init.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName())
                .applicationInfo.metaData;
        String url = SDKSettings.serverUrl;
        String[] got = new String[1];
        InitCallback cb = new InitCallback() {
            public void onInitSuccess(int code, String msg) { got[0] = "ok"; }
            public void onInitFailed(int code, String msg) { got[0] = "failed " + code; }
            public void onInitError(String msg) { got[0] = "error " + msg; }
        };
        // Without SH_GAME_ID, init answers onInitFailed with code -1.
        meta.remove("SH_GAME_ID");
        SDKEntry.getSdkInstance().initSdk(a, true, cb, true);
        waitFor("init answer", () -> got[0] != null);
        assertEquals("failed -1", got[0]);
        meta.putString("SH_GAME_ID", "1001");
        // With the game id back but no server URL, init answers onInitError and loads no URL list.
        meta.remove("SH_SERVER_URL");
        got[0] = null;
        SDKEntry.getSdkInstance().initSdk(a, true, cb, true);
        waitFor("init error", () -> got[0] != null);
        assertEquals("error server url not set", got[0]);
        assertTrue(ListBean.getURLLIST().isEmpty());
        // serverUrl is static, so the saved value is put back for later tests.
        SDKSettings.serverUrl = url;
    }

    @Test
    public void kfSwitchSetsOneFlagPerBit() {
        SDKSettings.isShowEmail = SDKSettings.isShowUserPro = SDKSettings.isShowKF = SDKSettings.isShowLogo = false;
        // 0b10100 is 20, bits 2 and 4; only isShowKF turns on, so neither bit sets the other three
        // flags.
        InitUtil.ControlKFSwitch(0b10100);
        assertTrue(SDKSettings.isShowKF);
        assertFalse(SDKSettings.isShowEmail || SDKSettings.isShowUserPro || SDKSettings.isShowLogo);
        // 0b1011 is 11, bits 0, 1 and 3, which turn on the other three flags.
        InitUtil.ControlKFSwitch(0b1011);
        assertTrue(SDKSettings.isShowEmail && SDKSettings.isShowUserPro && SDKSettings.isShowLogo);
    }

    @Test
    public void checkConfigParamsNeedsGameAndChannelId() {
        UserCenterPresent p = new UserCenterPresent();
        SDKSettings.gameId = "1001";
        // An empty channel id fails and shows a toast; a null game id fails too; with both set it
        // passes.
        SDKSettings.channelId = "";
        assertFalse(p.checkConfigParams(RuntimeEnvironment.getApplication()));
        assertNotNull(ShadowToast.getTextOfLatestToast());
        SDKSettings.gameId = null;
        SDKSettings.channelId = "1";
        assertFalse(p.checkConfigParams(RuntimeEnvironment.getApplication()));
        SDKSettings.gameId = "1001";
        assertTrue(p.checkConfigParams(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void payUnpaidOrderEndsInOnPayFailed() {
        MainActivity a = launch();
        HashMap<String, Object> order = new HashMap<>();
        order.put("game_no", "1");
        // An order with no payment made ends in onPayFailed with -1.
        order.put("pay_money", "600");
        String[] got = new String[1];
        SDKEntry.getSdkInstance().pay(order, new PayCallback() {
            public void onPaySuccess(int code, String msg) { got[0] = "paid"; }
            public void onPayFailed(int code, String msg) { got[0] = "failed " + code; }
            public void onPayError(String msg) { got[0] = "error " + msg; }
        }, a);
        waitFor("pay answer", () -> got[0] != null);
        assertEquals("failed -1", got[0]);
    }

    @Test
    public void uploadRoleInfoReachesServer() {
        MainActivity a = launch();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // The request parameters are printed to standard output, so it is captured and put back in
        // finally, even if the wait fails.
        System.setOut(new PrintStream(out, true));
        try {
            // The game's name line starts the role-info upload.
            a.findViewById(R.id.tv_user_name).performClick();
            waitFor("upload answer", () -> logged("SHLog", "uploadUserInfo onSuccess code=0"));
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().contains("role_name=abc"));
    }

    @Test
    public void logOutClearsSignedInState() {
        MainActivity a = launch();
        signIn(a);
        assertTrue(SDKEntry.getSdkInstance().isLogined);
        assertNotNull(SDKSettings.uname);
        // Logging out clears the signed-in flag and the uid, token and name.
        a.findViewById(R.id.ll_get_code_line).performClick();
        assertFalse(SDKEntry.getSdkInstance().isLogined);
        assertNull(SDKSettings.uid);
        assertNull(SDKSettings.token);
        assertNull(SDKSettings.uname);
    }

    @Test
    public void adActivityLoadsSlotAndFinishesWhenHidden() {
        // Each case pairs the intent action and extra key with the ad type named in the log.
        String[][] cases = {{"banner", "banner"}, {"insert", "interaction"}};
        for (String[] c : cases) {
            ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class,
                    new Intent(c[0]).putExtra(c[0], "slot-" + c[0])).setup();
            assertTrue(logged("AdVideoManager", "load " + c[1] + " ad, slot=slot-" + c[0]));
            assertFalse(ad.get().isFinishing());
            // Pausing and stopping, as when the activity is hidden, finishes it.
            ad.pause().stop();
            assertTrue(ad.get().isFinishing());
        }
    }
}
