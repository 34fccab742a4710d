/*
 * End-to-end Robolectric tests of registration, account login, quick login, account history, the
 * notice and the exit prompt. Each flow is driven by clicks on the game activity and the SDK
 * dialogs. Helpers give the latest dialog, read texts, drain the main looper and check toasts.
 * register() walks the path through the limit and certification dialogs and waits for the game's
 * success toast carrying SDKSettings.uid. The tests read saved accounts from the "deepsea"
 * preferences and the user table of DatabaseHelper. Most tests call signUp first, because a saved
 * account changes what the login button opens.
 */
package com.dornebex.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.czy.rh.R;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.register.RegistPresent;
import com.dornebex.register.RegistView;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.underAgeHealth.UnderAgeDialog;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.SDKSettings;
import com.sdk.main.MainActivity;
import com.sdk.main.SdkTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** Register, login, quick login, account history, notice and exit, and their rules. */
public class LoginTest extends SdkTestSupport {

    /**
     * Set by launch() at the start of each test.
     */
    private MainActivity game;

    private static Dialog top() {
        // The most recently shown dialog as tracked by Robolectric; the flows rely on each step
        // opening its dialog on top.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work is done before an assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The game's login button; returns the dialog it opens. */
    private Dialog loginButton() {
        game.findViewById(R.id.ll_get_code).performClick();
        return top();
    }

    private String saved(String key) {
        // Mode 0 is MODE_PRIVATE.
        return game.getSharedPreferences("deepsea", 0).getString(key, "");
    }

    /** Ticks the terms, registers, certifies as an adult in the limit dialog, waits for the game's uid. */
    private void register(Dialog reg) {
        // The view fills a 7-character random password after it opens, so the test waits for it
        // before clicking.
        waitFor("random password", () -> text(reg, R.id.reg_pwd_edit).length() == 7);
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        reg.findViewById(R.id.reg_compete_btn).performClick();
        waitFor("limit dialog", () -> top() instanceof UnderAgeDialog);
        // Confirming in the limit dialog opens the certification dialog, which becomes the top
        // one.
        top().findViewById(R.id.bt_underage_confirm).performClick();
        Dialog cert = top();
        ((EditText) cert.findViewById(R.id.et_certification_name)).setText("张三");
        ((EditText) cert.findViewById(R.id.et_certification_idcard)).setText("11010119900101123X");
        cert.findViewById(R.id.bt_certification_commit).performClick();
        // The game shows "LoginSuccessed:uid=" plus the uid when the SDK reports a sign-in.
        waitFor("sign-in", () -> toasted("LoginSuccessed:uid=" + SDKSettings.uid));
    }

    private void signUp() {
        game = launch();
        register(loginButton());
    }

    /** Saved account: the game's login button opens quick login; "switch user" opens the login view. */
    private Dialog loginView() {
        Dialog quick = loginButton();
        quick.findViewById(R.id.tv_swtich_user).performClick();
        // Switch user closes the quick login dialog before the login view opens.
        assertFalse(quick.isShowing());
        return top();
    }

    @Test
    public void oneTapRegisterSignsInAndSavesTheAccount() {
        game = launch();
        Dialog reg = loginButton();
        waitFor("random password", () -> text(reg, R.id.reg_pwd_edit).length() == 7);
        String pwd = text(reg, R.id.reg_pwd_edit);
        // reg_agree opens the terms dialog, and its back button only closes it.
        reg.findViewById(R.id.reg_agree).performClick();
        Dialog terms = top();
        assertNotNull(terms.findViewById(R.id.regist_item_text));
        terms.findViewById(R.id.reg_item_back_btn).performClick();
        assertFalse("terms closed", terms.isShowing());
        // The terms box is still unticked, so registering is refused with a toast.
        reg.findViewById(R.id.reg_compete_btn).performClick();
        assertEquals(game.getString(R.string.shsdk_should_agree_regist_terms), ShadowToast.getTextOfLatestToast());

        register(reg);
        assertFalse(reg.isShowing());
        String name = saved("username");
        // Generated names are "sh" plus seven digits, e.g. sh0123456.
        assertTrue(name, name.matches("sh\\d{7}"));
        assertEquals(pwd, saved("password"));
        // The user table row for the new name holds the same password as the preferences.
        try (Cursor c = new DatabaseHelper(game).getReadableDatabase()
                .rawQuery("select pwd from user where name=?", new String[]{name})) {
            assertTrue(c.moveToFirst());
            assertEquals(pwd, c.getString(0));
        }
        // The toast about the saved screen appears after registration, and the notice dialog
        // titled lb_title has been shown.
        assertTrue(toasted(game.getString(R.string.shsdk_regist_suc_screen)));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tv_lb_title) != null
                && text(d, R.id.tv_lb_title).equals(SDKSettings.lb_title)));
        assertTrue(SDKEntry.getSdkInstance().isLogined);
    }

    @Test
    public void registerChecksInputAndTellsTakenName() {
        game = launch();
        Dialog reg = loginButton();
        waitFor("random password", () -> text(reg, R.id.reg_pwd_edit).length() == 7);
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        // A 5-character and a 16-character password are both refused before any request; the
        // 6-character "123456" below is accepted.
        for (String bad : new String[]{"12345", "1234567890123456"}) {
            ((EditText) reg.findViewById(R.id.reg_pwd_edit)).setText(bad);
            Dialog before = top();
            reg.findViewById(R.id.reg_compete_btn).performClick();
            assertEquals(game.getString(R.string.shsdk_regist_pwd_error), ShadowToast.getTextOfLatestToast());
            idle();
            // The same top dialog means no progress dialog or new dialog opened, so no request was
            // sent.
            assertSame("no request", before, top());
        }
        // the same name twice: the server answers -4 USER_EXISTS and the view says so
        RegistPresent presenter = new RegistPresent();
        // Attached to the view of the last dialog so the taken-name toast is shown through the
        // view.
        presenter.attachView((RegistView) SHDialogManager.getInstance().getLastDialogView(), game);
        presenter.userRegist(game, "player01", "123456");
        // The first registration succeeds and reaches the limit dialog; the second uses the same
        // name.
        waitFor("limit dialog", () -> top() instanceof UnderAgeDialog);
        presenter.userRegist(game, "player01", "654321");
        waitFor("taken", () -> toasted(game.getString(R.string.sh_user_existed)));
    }

    @Test
    public void accountLoginFromSwitchUser() {
        signUp();
        String name = saved("username");
        String pwd = saved("password");
        String uid = SDKSettings.uid;
        Dialog login = loginView();
        // The login view comes filled with the saved name and password.
        assertEquals(name, text(login, R.id.user_edit));
        EditText pwdEdit = login.findViewById(R.id.pwd_edit);
        assertEquals(pwd, pwdEdit.getText().toString());
        // down_btn1 toggles the password between shown and hidden.
        login.findViewById(R.id.down_btn1).performClick();
        assertTrue(pwdEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.down_btn1).performClick();
        assertTrue(pwdEdit.getTransformationMethod() instanceof PasswordTransformationMethod);

        // An empty password is refused locally with a toast and no request.
        pwdEdit.setText("");
        Dialog before = top();
        login.findViewById(R.id.enter_btn).performClick();
        assertEquals(game.getString(R.string.shsdk_account_pwd_login_null), ShadowToast.getTextOfLatestToast());
        idle();
        assertSame("no request", before, top());

        pwdEdit.setText(pwd + "x");
        login.findViewById(R.id.enter_btn).performClick();
        // The server's message reaches both the game's failure callback and a toast, and the
        // dialog stays open.
        waitFor("refused", () -> toasted("LoginFailed:msg=账号或密码错误"));
        assertTrue("server message", toasted("账号或密码错误"));
        assertTrue(login.isShowing());

        // Cleared so the success toast from signUp cannot satisfy the wait below.
        ShadowToast.reset();
        pwdEdit.setText(pwd);
        login.findViewById(R.id.enter_btn).performClick();
        waitFor("signed in", () -> toasted("LoginSuccessed:uid=" + uid));
        assertFalse(login.isShowing());
    }

    @Test
    public void quickLoginSignsInAfterOneAndAHalfSeconds() {
        signUp();
        String uid = SDKSettings.uid;
        // Cleared for the same reason before quick login.
        ShadowToast.reset();
        long start = System.currentTimeMillis();
        Dialog quick = loginButton();
        assertEquals(saved("username"), text(quick, R.id.tv_account_logining_tip));
        waitFor("quick login", () -> toasted("LoginSuccessed:uid=" + uid));
        // Wall-clock time of at least 1500 ms shows the quick login delay.
        assertTrue("not before 1.5 s", System.currentTimeMillis() - start >= 1500);
        assertFalse(quick.isShowing());
    }

    @Test
    public void accountHistoryListsPicksAndDeletes() {
        signUp();
        String first = saved("username");
        String firstPwd = saved("password");
        // reg_btn in the login view opens registration for a second account.
        loginView().findViewById(R.id.reg_btn).performClick();
        register(top());
        String second = saved("username");
        assertNotEquals(first, second);

        Dialog login = loginView();
        ListView list = login.findViewById(R.id.account_listview);
        login.findViewById(R.id.down_btn).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The newest account is listed first, so position 1 is the first one.
        assertEquals(second, text(adapter.getView(0, null, list), R.id.history_account));
        // Picking a row fills both fields and hides the list.
        list.performItemClick(null, 1, 1);
        assertEquals(first, text(login, R.id.user_edit));
        assertEquals(firstPwd, text(login, R.id.pwd_edit));
        assertEquals(View.GONE, list.getVisibility());

        // deleting the saved account removes it from the table and from prefs
        adapter.getView(0, null, list).findViewById(R.id.item_close).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals("", saved("username"));
        try (Cursor c = new DatabaseHelper(game).getReadableDatabase().rawQuery("select name from user", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(first, c.getString(0));
            assertEquals(1, c.getCount());
        }
        login.dismiss();
        assertNotNull("no saved account: register view", loginButton().findViewById(R.id.reg_compete_btn));
    }

    @Test
    public void noticeOpensFromTheScrollingLine() {
        game = launch();
        // Back from registration opens the login view, with the notice line, even without a saved
        // account.
        loginButton().findViewById(R.id.reg_back_btn).performClick();
        Dialog login = top();
        TextView line = login.findViewById(R.id.mtv_lb);
        assertEquals(SDKSettings.lb_content, line.getText().toString());
        line.performClick();
        Dialog notice = top();
        assertEquals(SDKSettings.lb_title, text(notice, R.id.tv_lb_title));
        assertEquals(SDKSettings.lb_content, text(notice, R.id.tv_lb_content));
        notice.findViewById(R.id.bt_back).performClick();
        assertFalse(notice.isShowing());
        assertTrue(login.isShowing());
    }

    @Test
    public void backAsksToExitAndCancelKeepsTheGame() {
        game = launch();
        // Back on the game, and the back key in either SDK dialog, each show the exit prompt.
        game.onBackPressed();
        cancelExit();
        assertFalse(game.isFinishing());
        Dialog reg = loginButton();
        reg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        cancelExit();
        // Cancelling keeps the dialog open.
        assertTrue(reg.isShowing());
        reg.findViewById(R.id.reg_back_btn).performClick();
        Dialog login = top();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        cancelExit();
        assertTrue(login.isShowing());
        assertFalse(game.isFinishing());
    }

    private void cancelExit() {
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("exit dialog", exit.isShowing());
        assertEquals(game.getString(R.string.sh_sdk_exit_message), shadowOf(exit).getMessage().toString());
        // The negative button cancels; idle lets the dismissal run.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
    }

    @Test
    public void paramStringsAreUrlEncodedAndSigned() throws Exception {
        // Values are joined with commas and followed by the MD5 of the joined text plus the key:
        // "a b" gives "a+b", "中" gives "%E4%B8%AD", and "pw,1" is encrypted because of the true
        // flag.
        String p = RSAUtils.getRegisterAndLoginParams(new String[]{"a b"}, new String[]{"pw,1"}, new String[]{"中"}, true);
        // The signature follows the last comma; an MD5 hex string never contains one.
        String joined = p.substring(0, p.lastIndexOf(','));
        assertEquals(joined + "," + md5(joined + "YOUR_SIGN_KEY"), p);
        // Commas inside values are URL-encoded, so the split yields exactly the three values.
        String[] v = joined.split(",");
        assertEquals(3, v.length);
        assertEquals("a+b", v[0]);
        assertEquals("%E4%B8%AD", v[2]);
        // RSA-2048 with PKCS#1 padding: 256 bytes, Base64 without line breaks (strict decoder)
        assertEquals(256, Base64.getDecoder().decode(URLDecoder.decode(v[1], "UTF-8")).length);
        // With false nothing is encrypted: values are only URL-encoded, and the token is added
        // before the signature.
        assertEquals("pw%2C1,x,tok," + md5("pw%2C1,x,tokYOUR_SIGN_KEY"),
                RSAUtils.getPhoneRegistParams(new String[]{"pw,1"}, new String[]{"x"}, "tok", false));
        // "/" is encoded as %2F.
        assertEquals("a%2Fb," + md5("a%2FbYOUR_SIGN_KEY"), RSAUtils.getDecodeParams(new String[]{"a/b"}));
    }

    private static String md5(String s) throws Exception {
        // The same 32-character lowercase hex form as the signature in the checked strings.
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
