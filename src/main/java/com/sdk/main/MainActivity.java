/*
 * Runs a test screen for the SDK. onCreate binds five buttons to one click handler, takes the
 * shared SDKEntry instance and initializes it. Each button then calls login, pay, user-info
 * upload, user center or logout. A successful login stores uid, which a later pay request sends.
 * Lifecycle events, activity results and the back press are forwarded to the SDK. Configuration
 * changes are not forwarded, and sdk must be set in onCreate before any forwarding callback runs.
 */
package com.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.czy.rh.R;
import com.dornebex.login.LoginResult;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.sdk.callback.ExitCallback;
import com.dornebex.sdk.callback.InitCallback;
import com.dornebex.sdk.callback.LoginCallback;
import com.dornebex.sdk.callback.PayCallback;

import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button login_btn;
    private Button upload_btn;
    private Button pay_btn;
    private Button userCenter;
    private Button logOut;

    private SDKEntry sdk;
    /**
     * Stays null until a login succeeds with code 0, and pay puts it in the map unchanged, so
     * paying first sends a null uid.
     */
    private String uid;
    /**
     * Nothing shown reassigns this, so pay always sends an empty user name.
     */
    private String uname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_d);

        // The resource ids do not match the button roles by name. onClick switches on these same
        // ids, so a changed id must be changed in both places.
        login_btn = findViewById(R.id.ll_get_code);
        upload_btn = findViewById(R.id.tv_user_name);
        pay_btn = findViewById(R.id.new_pwd_edit);
        logOut = findViewById(R.id.ll_get_code_line);
        userCenter = findViewById(R.id.tv_welcome_tip);

        login_btn.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        pay_btn.setOnClickListener(this);
        logOut.setOnClickListener(this);
        userCenter.setOnClickListener(this);

        sdk = SDKEntry.getSdkInstance();
        // Every init callback is empty, so the screen goes on the same way whether init succeeds,
        // fails or errors.
        sdk.initSdk(this, true, new InitCallback() {
            @Override
            public void onInitSuccess(int code, String msg) {

            }

            @Override
            public void onInitFailed(int code, String msg) {

            }

            @Override
            public void onInitError(String msg) {

            }

        }, true);
        // Runs after initSdk has been called, so the create hook follows the init request.
        sdk.sdkOnCreate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_get_code:
                sdk.login(this, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(int code, LoginResult loginResult) {
                        // Only code 0 counts as success. Any other code reaching this callback
                        // leaves uid unchanged and shows no toast.
                        if (code == 0) {
                            uid = loginResult.getUid();
                            Toast.makeText(MainActivity.this, "LoginSuccessed:uid=" + uid, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                        Toast.makeText(MainActivity.this, "LoginFailed:msg=" + msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLoginError(String msg) {
                        Toast.makeText(MainActivity.this, "LoginError:msg=" + msg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.new_pwd_edit:
                HashMap<String, Object> map = new HashMap<>();
                String productId = "gtest_pay_01";
                map.put("uid", uid);
                map.put("uname", uname);
                map.put("role_id", "11");
                map.put("role_name", "solo");
                map.put("role_level", "1");
                map.put("server_id", "1");
                map.put("server_name", "1");
                // The current time in milliseconds becomes a per-click order number. For example,
                // a click at millisecond value 123456 sends "123456", so two clicks within the
                // same millisecond would share it.
                map.put("game_no", System.currentTimeMillis() + "");
                // Every value is a string except uid, which may be null. The amount and role
                // fields are fixed literals.
                map.put("pay_money", "1000000");
                map.put("order_desc", "111");
                map.put("order_name", "111");
                map.put("product_name", "钻石");
                map.put("productId", productId);
                map.put("ext", "111");
                // Only a success shows a toast, because failure and error are ignored.
                sdk.pay(map, new PayCallback() {

                    @Override
                    public void onPaySuccess(int code, String msg) {
                        Toast.makeText(MainActivity.this, "code=" + code + ",msg=" + msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onPayFailed(int code, String msg) {

                    }

                    @Override
                    public void onPayError(String msg) {

                    }
                }, this);
                break;
            case R.id.tv_user_name:

                // Sends fixed literal values that do not depend on the login state or the stored
                // uid.
                sdk.uploadUserInfo(101, MainActivity.this, "11", "abc", "1", "1", "1", "10", "1", "2", "");
                break;
            case R.id.tv_welcome_tip:
                sdk.showUserCenter(MainActivity.this);
                break;
            case R.id.ll_get_code_line:

                // Logout does not clear uid, so a later pay still sends the previous login's uid.
                sdk.logOut();

                break;
        }
    }

    @Override
    protected void onStart() {
        // The SDK hook runs before super in start, stop and destroy. It runs after super in pause,
        // restart and resume.
        sdk.sdkOnStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        sdk.sdkOnStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sdk.sdkOnDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.sdkOnPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        sdk.sdkOnRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        sdk.sdkOnResume(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK is not told about configuration changes, unlike the other lifecycle events.
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started by the SDK reach it only through this forwarding.
        sdk.handleResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself. The process ends through
        // System.exit(0) only when the SDK reports isExit true.
        sdk.exitGame(this, new ExitCallback() {
            @Override
            public void onExit(boolean isExit) {
                if (isExit){
                    System.exit(0);
                }
            }
        });
    }
}
