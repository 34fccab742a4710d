/*
 * Tests the user-center activity that the game's welcome tip opens: the account it shows, the
 * pages its icons start, the mail icon switching from bind to unbind, and the JavaScript bridge of
 * its web view. open() taps the tip, keeps the intent the game asked for and builds the activity
 * from it. returnToGame() hands the finished activity's result back to main, as the system would,
 * so the game shows the view the page asked for. main must be launched and signed in before
 * open().
 */
package com.dornebex.usercenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.czy.rh.R;
import com.dornebex.login.LoginView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.usercenter.activity.*;
import com.dornebex.util.SDKSettings;
import com.sdk.main.GameScreenTest;
import com.sdk.main.MainActivity;
import com.sdk.main.SdkTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class UserCenterTest extends SdkTestSupport {

    private MainActivity main;
    /**
     * Kept by open() so returnToGame() can answer the same request.
     */
    private Intent centerIntent;

    /** The game's user center button, then the activity it asks for, once the account info is in. */
    private UserCenterActivity open() {
        main.findViewById(R.id.tv_welcome_tip).performClick();
        centerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The game asks for the user center with status usercenter.
        assertEquals("usercenter", centerIntent.getStringExtra("status"));
        // Cleared so its return to non-null marks the account info as loaded.
        SDKSettings.mail = null;
        UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, centerIntent).setup().get();
        waitFor("user info", () -> SDKSettings.mail != null);
        return uc;
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The intent the click started, taken off the shadow's queue.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String opened(Activity a, int id) {
        return click(a, id).getComponent().getClassName();
    }

    private void returnToGame(Activity uc) {
        assertTrue(uc.isFinishing());
        // Delivers the user center's result code and intent to main, which then shows the
        // requested view.
        shadowOf(main).receiveResult(centerIntent, shadowOf(uc).getResultCode(), shadowOf(uc).getResultIntent());
    }

    @Test
    public void userCenterShowsAccountAndOpensItsPages() {
        main = launch();
        GameScreenTest.signIn(main);
        UserCenterActivity uc = open();
        WebView web = uc.findViewById(R.id.wb_user_info);
        assertEquals("http://127.0.0.1:18921/page/usercenter", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("SHJSObject") instanceof SHFloatViewJSObject);
        // The id and name lines end with the signed-in account's values.
        assertTrue(((TextView) uc.findViewById(R.id.tv_user_id)).getText().toString().endsWith(SDKSettings.uid));
        assertTrue(((TextView) uc.findViewById(R.id.tv_user_name)).getText().toString().endsWith(SDKSettings.uname));
        assertEquals(UserCenterModifyPwdActivity.class.getName(), opened(uc, R.id.iv_modify_pwd));
        assertEquals(UserCenterBandPhoneActivity.class.getName(), opened(uc, R.id.iv_band_phone));
        // The custody page opens with hidetop=1 in its URL.
        assertTrue(click(uc, R.id.iv_custody).getStringExtra("url").contains("/parent/?hidetop=1"));
        Intent cert = click(uc, R.id.iv_certification);
        assertTrue(cert.getStringExtra("url").contains("userExt/act_realname?param="));
        WebView page = Robolectric.buildActivity(UserCertificationActivity.class, cert).setup().get()
                .findViewById(R.id.wb_user_info);
        // The certification page loads the URL from its intent.
        assertEquals(cert.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

        // no mail yet: the icon opens the bind page; after binding it shows and opens unbind
        Intent bind = click(uc, R.id.iv_band_email);
        // The password comes from the preferences saved at sign-in.
        Activity b = Robolectric.buildActivity(UserCenterBandEmailActivity.class, bind).setup().get();
        ((EditText) b.findViewById(R.id.et_email_input)).setText("p@example.com");
        ((EditText) b.findViewById(R.id.et_email_pwd_input))
                .setText(b.getSharedPreferences("deepsea", 0).getString("password", ""));
        b.findViewById(R.id.iv_email_band_commit).performClick();
        waitFor("mail bound", () -> ShadowDialog.getLatestDialog() instanceof UserCenterTipDialog);
        // Reopened so the icons reflect the bound mail.
        uc = open();
        assertEquals(R.drawable.sh_unband_email, shadowOf(uc.findViewById(R.id.iv_band_email).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.sh_user_band_phone, shadowOf(uc.findViewById(R.id.iv_band_phone).getBackground()).getCreatedFromResId());
        assertEquals(UserCenterUnbandEmailActivity.class.getName(), opened(uc, R.id.iv_band_email));
    }

    @Test
    public void pageBridgeClosesSwitchesViewsAndCopies() {
        main = launch();
        GameScreenTest.signIn(main);
        UserCenterActivity uc = open();
        SHFloatViewJSObject js = (SHFloatViewJSObject) shadowOf((WebView) uc.findViewById(R.id.wb_user_info))
                .getJavascriptInterface("SHJSObject");
        js.copyTextToClipboard("GIFT-42");
        assertEquals("GIFT-42", uc.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // With the second argument the view opens while the user center stays open.
        js.switchSHAnyView(LbContentView.class.getName(), "1");
        assertTrue(SHDialogManager.getInstance().getLastDialogView() instanceof LbContentView);
        assertFalse(uc.isFinishing());
        // Switching to the login view finishes the user center; the view appears once its result
        // reaches the game.
        js.switchSHLoginView();
        returnToGame(uc);
        assertTrue(SHDialogManager.getInstance().getLastDialogView() instanceof LoginView);

        uc = open();
        ((SHFloatViewJSObject) shadowOf((WebView) uc.findViewById(R.id.wb_user_info)).getJavascriptInterface("SHJSObject"))
                .switchSHAnyView(KFServiceView.class.getName());
        returnToGame(uc);
        assertTrue(SHDialogManager.getInstance().getLastDialogView() instanceof KFServiceView);

        uc = open();
        ((SHFloatViewJSObject) shadowOf((WebView) uc.findViewById(R.id.wb_user_info)).getJavascriptInterface("SHJSObject"))
                .closeFloatH5Activity();
        assertTrue(uc.isFinishing());
    }
}
