/*
 * Exercises the account features against the local SdkServer: phone registration, finding and
 * changing a password, binding and unbinding mail and phone in dialogs and user-center pages,
 * customer service, and input checks that refuse locally. The field m holds the launched
 * MainActivity; v, s and pref resolve ids, strings and preferences through it, so each test
 * launches first. Dialogs come from SHDialogManager's last dialog view or open directly through
 * view(Class); activities are built from the intent the previous one started. tap() clears toasts
 * and runs the main looper, so each toast check sees only the latest click.
 */
package com.dornebex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dornebex.login.LoginView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.register.PhoneRegistView;
import com.dornebex.register.RegistView;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.underAgeHealth.UnderAgeDialog;
import com.dornebex.usercenter.activity.UserCenterActivity;
import com.dornebex.usercenter.activity.UserCenterBandPhoneActivity;
import com.dornebex.usercenter.activity.UserCenterUnbandPhoneActivity;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.sdk.main.MainActivity;
import com.sdk.main.SdkTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sdkserver.SdkServer;

/** Phone register, find and change password, bind mail and phone, customer service. */
public class AccountTest extends SdkTestSupport {
    /**
     * P1 and P2 are eleven-digit phone numbers; PWD has six characters, and the input checks below
     * refuse a five-character password.
     */
    static final String P1 = "13800000001", P2 = "13800000002", PWD = "abc123", MAIL = "a@b.cn";
    /**
     * Set by start() or launch() in each test; every id, string and preference lookup goes through
     * it.
     */
    MainActivity m;

    @Test
    public void phoneRegisterSignsInTheNewUid() {
        Dialog d = start();
        set(d, "reg_phone_edit", "1380000");
        // A seven-digit number is refused locally, with no request.
        refused(d, "get_regist_code", s("sh_input_your_number"));
        SDKSettings.uid = "stale"; // the under-age check must ask for the new uid, or no dialog comes
        regist(d, P1);
        assertNotEquals("stale", SDKSettings.uid);
        assertTrue(ShadowToast.showedToast("LoginSuccessed:uid=" + SDKSettings.uid));
        // Registration saves the phone and password in the deepsea preferences that quick login
        // reads.
        assertEquals(P1, pref("username"));
        assertEquals(PWD, pref("password"));
    }

    @Test
    public void phoneRegisterAnswers() {
        regist(start(), P1);
        // A second phone-register dialog, opened directly, to try numbers once P1 is registered.
        Dialog d = view(PhoneRegistView.class);
        set(d, "reg_phone_edit", P1);
        answer(d, "get_regist_code", "该手机号已注册，请直接登录"); // -4: the server's message
        set(d, "reg_phone_edit", P2);
        tap(d, "get_regist_code");
        // The server records the code sent to P2; the wait ends once it exists.
        waitFor("code", () -> SdkServer.lastCode(P2) != null);
        ((CheckBox) v(d, "checkbox")).setChecked(true);
        set(d, "reg_code_edit", "x");
        // A wrong code is refused before the password is judged.
        answer(d, "enter_btn", s("shsdk_input_phone_code_fail"));
        set(d, "reg_code_edit", SdkServer.lastCode(P2));
        set(d, "reg_pwd_edit", "12");
        // With the right code, a two-character password is refused.
        answer(d, "enter_btn", s("shsdk_regist_pwd_error"));
    }

    @Test
    public void findPasswordByBoundPhoneOrMail() { // and the bind mail dialog
        regist(start(), P1);
        // The login view's forgotten-password link opens the find-password dialog.
        tap(view(LoginView.class), "forget_text");
        Dialog f = top();
        set(f, "confirm_pwd_edit", MAIL);
        answer(f, "usercenter_commit", s("shsdk_find_pwd_email_error")); // -10
        set(f, "confirm_pwd_edit", P2);
        answer(f, "usercenter_commit", s("shsdk_find_pwd_phone_error")); // -11
        set(f, "usercenter_account_edit", "nobody");
        answer(f, "usercenter_commit", s("shsdk_find_pwd_fail")); // -1
        set(f, "usercenter_account_edit", P1);
        set(f, "confirm_pwd_edit", P1);
        // Account and bound phone match, so the password is sent to the phone: lastCode(P1) then
        // holds the password itself, and the dialog closes.
        answer(f, "usercenter_commit", s("shsdk_find_pwd_phone"));
        assertEquals(PWD, SdkServer.lastCode(P1));
        assertFalse(f.isShowing());
        Dialog b = bindMail(P1, PWD, MAIL);
        waitFor("tip", () -> ShadowDialog.getLatestDialog() instanceof UserCenterTipDialog);
        // The bind-mail tip's find-password button reopens the find-password dialog, where the
        // mail just bound now works.
        tap(b, "find_pwd");
        f = top();
        set(f, "confirm_pwd_edit", MAIL);
        answer(f, "usercenter_commit", s("shsdk_find_pwd_mail"));
        assertEquals(PWD, SdkServer.lastCode(MAIL));
    }

    @Test
    public void changedPasswordServesQuickLogin() throws Exception {
        regist(start(), P1);
        // The login view's user-center button opens the change-password dialog with the signed-in
        // account already filled in.
        tap(view(LoginView.class), "usercenter_btn");
        Dialog d = top();
        set(d, "old_pwd_edit", "wrong1");
        set(d, "new_pwd_edit", "newpw1");
        set(d, "confirm_pwd_edit", "newpw1");
        answer(d, "usercenter_commit", s("shsdk_input_wrong_pwd")); // -9
        set(d, "usercenter_account_edit", "nobody");
        // An unknown account fails before the old password matters.
        answer(d, "usercenter_commit", s("shsdk_modify_pwd_fail")); // -1
        set(d, "usercenter_account_edit", P1);
        set(d, "old_pwd_edit", PWD);
        answer(d, "usercenter_commit", s("shsdk_modify_pwd_success"));
        // A successful change also saves the new password, which quick login uses later.
        assertEquals("newpw1", pref("password"));
        // From the game's welcome tip to the user center, then on to its change-password page.
        Activity a = open(open(m, "tv_welcome_tip"), "iv_modify_pwd");
        set(a, "et_pwd_input", "newpw1");
        set(a, "et_new_pwd_input", "newpw2");
        set(a, "et_confirm_new_pwd_input", "newpw2");
        answer(a, "iv_usercenter_commit", s("shsdk_modify_pwd_success"));
        // After success the page starts the user center again.
        assertTrue(next(a) instanceof UserCenterActivity);
        // Cleared so the wait below ends only on the quick login made with the saved password.
        SDKEntry.getSdkInstance().isLogined = false;
        tap(m, "ll_get_code"); // quick login with the saved password
        waitFor("quick login with the new password", () -> SDKEntry.getSdkInstance().isLogined);
    }

    @Test
    public void bindAndUnbindMailInUserCenter() throws Exception {
        regist(start(), P1);
        Activity uc = open(m, "tv_welcome_tip");
        // The user center loads the account info asynchronously; SDKSettings.phone matching P1
        // marks it done.
        waitFor("user info", () -> P1.equals(SDKSettings.phone));
        Activity a = open(uc, "iv_band_email");
        set(a, "et_email_input", MAIL);
        set(a, "et_email_pwd_input", PWD);
        tap(a, "iv_email_band_commit");
        waitFor("tip", () -> ShadowDialog.getLatestDialog() instanceof UserCenterTipDialog);
        // Confirming the tip sends the page back to the user center.
        tap(ShadowDialog.getLatestDialog(), "bind_confirm_btn");
        uc = next(a);
        waitFor("mail bound", () -> MAIL.equals(SDKSettings.mail));
        a = open(uc, "iv_band_email");
        // With a mail bound, the same icon opens the unbind page, which shows that mail.
        assertEquals(MAIL, ((TextView) v(a, "tv_unband_phone_number")).getText().toString());
        answer(a, "usercenter_unband_email_commit", s("sh_unband_email_tip"));
        next(a);
        waitFor("mail unbound", () -> !SDKSettings.bMailBind);
    }

    @Test
    public void bindMailAnswers() {
        regist(start(), P1);
        Dialog b = bindMail(P1, "wrong1", MAIL);
        toast(s("shsdk_band_email_fail_9"));
        set(b, "old_pwd_edit", PWD);
        tap(b, "usercenter_commit");
        waitFor("tip", () -> ShadowDialog.getLatestDialog() instanceof UserCenterTipDialog);
        set(b, "new_pwd_edit", "c@d.cn");
        answer(b, "usercenter_commit", s("shsdk_band_email_fail_8"));
        regist(view(PhoneRegistView.class), P2);
        bindMail(P2, PWD, MAIL);
        toast(s("shsdk_band_email_fail_7"));
    }

    @Test
    public void unbindAndBindPhoneInUserCenter() throws Exception {
        regist(start(), P1);
        Activity uc = open(m, "tv_welcome_tip");
        waitFor("user info", () -> P1.equals(SDKSettings.phone));
        Activity u = open(uc, "iv_band_phone");
        tap(u, "tv_unband_get_code");
        // The get-code button goes disabled once a code is sent, while its countdown runs.
        waitFor("code", () -> !v(u, "tv_unband_get_code").isEnabled());
        set(u, "et_unband_code_input", "x");
        answer(u, "usercenter_unband_commit", s("sh_your_send_code_error"));
        set(u, "et_unband_code_input", SdkServer.lastCode(P1));
        answer(u, "usercenter_unband_commit", s("sh_unband_success_tip"));
        uc = next(u);
        waitFor("phone unbound", () -> !SDKSettings.bPhoneBind);
        Activity b = open(uc, "iv_band_phone");
        set(b, "et_pwd_input", PWD);
        set(b, "et_phone_input", P2);
        tap(b, "tv_get_code");
        View get = v(b, "tv_get_code");
        waitFor("code", () -> !get.isEnabled());
        // The countdown lasts 60 s: after 59 s of main-looper time the button is still disabled,
        // and one second later it is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse("counting down at 59 s", get.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("get-code again after 60 s", get.isEnabled());
        set(b, "et_code_input", SdkServer.lastCode(P2));
        answer(b, "iv_phone_band_commit", s("shsdk_band_phone_success"));
        assertTrue(next(b) instanceof UserCenterActivity);
        // Building and destroying a bind-phone page must leave the number of SMS content observers
        // where it was.
        int watching = smsObservers();
        Robolectric.buildActivity(UserCenterBandPhoneActivity.class).setup().destroy();
        assertEquals("a closed bind page stops watching SMS", watching, smsObservers());
    }

    @Test
    public void bindPhoneDialogAnswers() {
        regist(start(), P1);
        // A one-tap account has no phone, so the bind-phone dialog can be tried on it.
        Dialog r = view(RegistView.class); // a one-tap account, without phone
        waitFor("password", () -> ((TextView) v(r, "reg_pwd_edit")).length() > 0);
        ((CheckBox) v(r, "checkbox")).setChecked(true);
        tap(r, "reg_compete_btn");
        // Certifying signs in the new account; its generated password is in the preferences.
        certify();
        Dialog d = view(BandPhoneView.class);
        set(d, "old_pwd_edit", "wrong1");
        set(d, "new_pwd_edit", P2);
        // In this dialog old_pwd_edit holds the password and new_pwd_edit the phone number.
        answer(d, "get_code", s("shsdk_band_pwd_error")); // -9
        set(d, "old_pwd_edit", pref("password"));
        set(d, "new_pwd_edit", P1);
        // P1 already belongs to the first account.
        answer(d, "get_code", s("shsdk_band_phone_hasband")); // -7
        set(d, "new_pwd_edit", P2);
        tap(d, "get_code");
        // The disabled button shows the code was sent.
        waitFor("code", () -> !v(d, "get_code").isEnabled());
        set(d, "code_edit", "x");
        answer(d, "usercenter_commit", s("shsdk_band_phone_fail")); // -1
        set(d, "code_edit", SdkServer.lastCode(P2));
        answer(d, "usercenter_commit", s("shsdk_band_phone_success"));
        assertFalse(d.isShowing());
        // Once the dialog closes, no SMS content observer is left.
        assertEquals("closed phone dialogs stop watching SMS", 0, smsObservers());
        // A new dialog for the same account, which now has a phone.
        Dialog e = view(BandPhoneView.class);
        set(e, "old_pwd_edit", pref("password"));
        set(e, "new_pwd_edit", "13800000003");
        answer(e, "get_code", s("shsdk_band_account_hasband")); // -8
    }

    @Test
    public void customerServiceShowsInitData() {
        // Launched without sign-in; the customer-service button is on the login view.
        m = launch();
        tap(view(LoginView.class), "bt_customer_service");
        Dialog k = top();
        // The four lines show the customer-service data that init loaded.
        assertEquals("玩家Q 群：123456789", text(k, "tv_kf_phone"));
        assertEquals("客服Q Q：800012345", text(k, "tv_kf_QQ"));
        assertEquals("客服微信：sh_kefu", text(k, "tv_kf_WX"));
        assertEquals("服务时间：9:00-22:00", text(k, "tv_kf_time"));
        // Tapping the QQ line toasts that QQ is not installed, as the test device has no such app.
        answer(k, "tv_kf_QQ", s("sh_uninstall_qq"));
        // Closing through the manager also closes this dialog.
        SHDialogManager.getInstance().dismissAllDialogView();
        assertFalse(k.isShowing());
    }

    @Test
    public void inputChecksSendNoRequest() {
        Dialog d = start();
        set(d, "reg_phone_edit", P1);
        // The terms box is checked before the code; both refusals come without a request.
        refused(d, "enter_btn", s("shsdk_should_agree_regist_terms"));
        ((CheckBox) v(d, "checkbox")).setChecked(true);
        refused(d, "enter_btn", "请输入验证码");
        // Each dialog below opens directly and is refused field by field, in the order its checks
        // run.
        d = view(ModifyPwdView.class);
        set(d, "usercenter_account_edit", P1);
        refused(d, "usercenter_commit", s("shsdk_modify_pwd_old_null"));
        set(d, "old_pwd_edit", PWD);
        set(d, "new_pwd_edit", "12345");
        // Five characters is too short; six passes this check.
        refused(d, "usercenter_commit", s("shsdk_regist_pwd_error"));
        set(d, "new_pwd_edit", "123456");
        refused(d, "usercenter_commit", s("shsdk_modify_pwd_confirm_null"));
        set(d, "confirm_pwd_edit", "123457");
        refused(d, "usercenter_commit", s("shsdk_modify_pwd_confirm_err"));
        d = view(FindPwdView.class);
        refused(d, "usercenter_commit", s("shsdk_band_need_account"));
        set(d, "usercenter_account_edit", P1);
        refused(d, "usercenter_commit", s("shsdk_input_mailorphone"));
        refused(view(BandEmailView.class), "usercenter_commit", s("shsdk_account_pwd_email_null"));
        d = view(BandPhoneView.class);
        refused(d, "get_code", s("shsdk_band_need_account"));
        set(d, "usercenter_account_edit", P1);
        refused(d, "get_code", s("shsdk_band_need_pwd"));
        set(d, "old_pwd_edit", "12345");
        refused(d, "get_code", s("shsdk_regist_pwd_error"));
        set(d, "old_pwd_edit", PWD);
        refused(d, "get_code", s("shsdk_band_need_phone"));
        set(d, "new_pwd_edit", "1380000");
        refused(d, "get_code", s("shsdk_input_right_pwd_tip"));
        set(d, "new_pwd_edit", P1);
        refused(d, "usercenter_commit", s("shsdk_band_need_code"));
        // Built without an intent, the unbind page still refuses an empty code.
        Activity u = Robolectric.buildActivity(UserCenterUnbandPhoneActivity.class).setup().get();
        refused(u, "usercenter_unband_commit", s("shsdk_band_need_code"));
    }

    /** The game screen, its login button, then the register view's link to phone register. */
    Dialog start() {
        // Cleared so waits on them see values loaded for the new account.
        SDKSettings.phone = SDKSettings.mail = null;
        m = launch();
        tap(m, "ll_get_code");
        // The login button opens the register view; its phone-register link opens the dialog
        // returned here.
        tap(top(), "phone_reg_btn");
        return top();
    }

    /** Registers the phone in an open PhoneRegistView and signs in through the under-age check. */
    void regist(Dialog d, String phone) {
        set(d, "reg_phone_edit", phone);
        tap(d, "get_regist_code");
        // A disabled button means the code was sent, so the server has it.
        waitFor("code", () -> !v(d, "get_regist_code").isEnabled());
        set(d, "reg_code_edit", SdkServer.lastCode(phone));
        set(d, "reg_pwd_edit", PWD);
        ((CheckBox) v(d, "checkbox")).setChecked(true);
        tap(d, "enter_btn");
        // Registration goes on to the under-age check, which certify() passes.
        certify();
    }

    void certify() {
        // Cleared so the wait at the end ends only on this sign-in.
        SDKEntry.getSdkInstance().isLogined = false;
        waitFor("under-age dialog", () -> ShadowDialog.getLatestDialog() instanceof UnderAgeDialog
                && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), "bt_underage_confirm");
        Dialog c = ShadowDialog.getLatestDialog();
        set(c, "et_certification_name", "张三");
        set(c, "et_certification_idcard", "11010119900101123X");
        // An adult's ID, so the sign-in completes without the minor's limits.
        tap(c, "bt_certification_commit");
        waitFor("sign-in", () -> SDKEntry.getSdkInstance().isLogined);
    }

    Dialog bindMail(String account, String pwd, String mail) {
        // Fills the bind-mail dialog and submits it; callers check the answer.
        Dialog b = view(BandEmailView.class);
        set(b, "usercenter_account_edit", account);
        set(b, "old_pwd_edit", pwd);
        set(b, "new_pwd_edit", mail);
        tap(b, "usercenter_commit");
        return b;
    }

    /** Opens a dialog view as the user-center page asks the game to (result 102, anyView). */
    Dialog view(Class<?> c) {
        // Request code 921 with result 102 and the class name under anyView makes the SDK show
        // that view; top() then returns its dialog.
        SDKEntry.getSdkInstance().handleResult(921, 102, new Intent().putExtra("anyView", c.getName()));
        return top();
    }

    int smsObservers() {
        // Counts content observers registered on the SMS content URI.
        return shadowOf(m.getContentResolver()).getContentObservers(Uri.parse("content://sms")).size();
    }

    Dialog top() {
        // The dialog of the view SHDialogManager added last.
        return SHDialogManager.getInstance().getLastDialogView().getDialogView();
    }

    /** Starts the activity that {@code from} asked for, with its intent. */
    @SuppressWarnings("unchecked")
    Activity next(Activity from) throws Exception {
        // Takes the intent that from started, loads its class by name and builds that activity
        // with the intent.
        Intent i = shadowOf(from).getNextStartedActivity();
        Class<Activity> c = (Class<Activity>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    Activity open(Activity from, String id) throws Exception {
        tap(from, id);
        return next(from);
    }

    View v(Object o, String id) {
        // Ids are looked up by name through ResourceUtil against m.
        int i = ResourceUtil.getId(m, id);
        return o instanceof Dialog ? ((Dialog) o).findViewById(i) : ((Activity) o).findViewById(i);
    }

    String text(Object o, String id) {
        return ((TextView) v(o, id)).getText().toString();
    }

    void set(Object o, String id, String text) {
        ((TextView) v(o, id)).setText(text);
    }

    void tap(Object o, String id) {
        // Toasts are cleared before the click and the main looper run after it, so toast checks
        // see only this tap.
        ShadowToast.reset();
        v(o, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void answer(Object o, String id, String toast) {
        tap(o, id);
        toast(toast);
    }

    void toast(String text) {
        // Waits because server answers arrive after tap() returns.
        waitFor(text, () -> ShadowToast.showedToast(text));
    }

    /** An input check: its toast at once and no request (a request shows a progress dialog). */
    void refused(Object o, String id, String toast) {
        // The latest dialog is compared before and after the tap; the toast is checked without
        // waiting.
        Dialog last = ShadowDialog.getLatestDialog();
        tap(o, id);
        assertTrue(toast, ShadowToast.showedToast(toast));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    String s(String name) {
        // Looks the string up by name, resolved against m.
        return m.getString(ResourceUtil.getStringId(m, name));
    }

    String pref(String key) {
        // An empty string when the key is missing.
        return m.getSharedPreferences("deepsea", 0).getString(key, "");
    }
}
