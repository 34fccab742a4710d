/*
 * Hosts the user center. init reads the section named by the "status" extra and fills five section
 * URLs from ListBean entries. It loads the matching URL through baseSetContentView, binds the
 * account labels and action icons, and asks the presenter for user info. receiveGetUserInfo copies
 * the answer into SDKSettings and swaps the email and phone icons. onClick later reads those same
 * SDKSettings flags to choose between the bind and unbind screens. A popup menu, anchored to the
 * left title button, switches sections and dismisses itself.
 */
package com.dornebex.usercenter.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornebex.base.BaseActivity;
import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.usercenter.IUserCenterView;
import com.dornebex.usercenter.UserCenterPresent;
import com.dornebex.util.RSAUtils;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心页面
 */

public class UserCenterActivity extends BaseActivity<IUserCenterView, UserCenterPresent> implements IUserCenterView, View.OnClickListener {

    //popIuwindow的按钮布局
    private Button userBtn;
    private Button msgBtn;
    private Button giftBtn;
    private Button forumBtn;
    private Button prefectureBtn;

    private TextView tv_userId;
    private TextView tv_userName;

    private ImageView iv_modify_pwd;
    private ImageView iv_band_email, iv_band_phone;

    private ImageView iv_certification;
    private ImageView iv_custody;

    /**
     * The URLs start empty, so a section whose id never appears in ListBean loads an empty string.
     */
    private String userCenterUrl="";
    private String giftUrl="";
    private String gameUrl="";
    private String serviceUrl="";
    private String bbsUrl="";


    private String status;
    /**
     * Holds only the most recently parsed ListBean entry.
     */
    private Map mapData;

    private PopupWindow popupWindow = null;


    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(this, "sh_user_gift");

    }

    @Override
    protected UserCenterPresent CreatePresenter() {
        return new UserCenterPresent();
    }

    @Override
    protected void init() {
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras with a "status" key, since showSelectView calls
        // equals on it.
        status = bundle.getString("status");
        bundle.getString("url");
        // URLs must be filled before showSelectView reads them.
        getUrlData(ListBean.getURLLIST());
        showSelectView(status);
        initView();
        // The token argument only passes the presenter's non-empty check, and the request is sent
        // after the views are bound so the response can update them.
        mPresenter.requestUserInfo(this, SDKSettings.token);
        // The button is hidden, yet it is still given the listener that opens the popup.
        getLeftButton().setVisibility(View.INVISIBLE);
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
    }

    /*解析获取json内容*/
    private void getUrlData(List<String> URLLIST) {
        // Each entry is parsed into a map that must hold "id" and "url". The id picks the field:
        // for example, id 2 sets gameUrl. Ids outside 0 to 4 are skipped, and a later entry with
        // the same id overwrites an earlier one.
        for (int i = 0; i < ListBean.getURLLIST().size(); i++) {
            mapData=ListBean.getJsonData(ListBean.getURLLIST().get(i));
           // A non-numeric id throws NumberFormatException, and a missing key throws on toString.
           int id=Integer.valueOf(mapData.get("id").toString());
            if (id == 0){
                userCenterUrl = mapData.get("url").toString();
            }else if (id == 1){
                giftUrl = mapData.get("url").toString();
            }else if (id == 2){
                gameUrl = mapData.get("url").toString();
            }else if (id == 3){
                serviceUrl = mapData.get("url").toString();
            }else if (id == 4){
                bbsUrl = mapData.get("url").toString();
            }
        }

    }

    /*选择界面*/
    private void showSelectView(String status) {
        this.status = status;
        // An unknown status loads nothing, but it is still stored in the status field.
        if (status.equals("usercenter")) {
            baseSetContentView(userCenterUrl);
        } else if (status.equals("gift")) {
            baseSetContentView(giftUrl);
        } else if (status.equals("game")) {
            baseSetContentView(gameUrl);
        } else if (status.equals("service")) {
            baseSetContentView(serviceUrl);
        } else if (status.equals("bbs")) {
            baseSetContentView(bbsUrl);
        }
    }

    private void initView() {
        tv_userId = findViewById(ResourceUtil.getId(this, "tv_user_id"));
        tv_userName = findViewById(ResourceUtil.getId(this, "tv_user_name"));
        // The labels use uid and uname as they stand at init; receiveGetUserInfo updates
        // SDKSettings but does not refresh these labels.
        tv_userId.setText(getString(ResourceUtil.getStringId(this, "shsdk_player921_text")) + SDKSettings.uid);
        tv_userName.setText(getString(ResourceUtil.getStringId(this, "shsdk_account_text")) + SDKSettings.uname);

        iv_modify_pwd = findViewById(ResourceUtil.getId(this, "iv_modify_pwd"));
        //切换绑定邮箱操作界面

        iv_band_email = findViewById(ResourceUtil.getId(this, "iv_band_email"));
        iv_band_phone = findViewById(ResourceUtil.getId(this, "iv_band_phone"));
        iv_certification = findViewById(ResourceUtil.getId(this, "iv_certification"));
        iv_custody= findViewById(ResourceUtil.getId(this, "iv_custody"));

        // All five icons route to onClick, which tells them apart by resource id.
        iv_modify_pwd.setOnClickListener(this);
        iv_band_email.setOnClickListener(this);
        iv_band_phone.setOnClickListener(this);
        iv_certification.setOnClickListener(this);
        iv_custody.setOnClickListener(this);


    }

    @Override
    public void receiveGetUserInfo(int responseStatusCode, String responseInfo) {
        // Only status 0 is handled; any other status leaves the icons and SDKSettings unchanged.
        if (responseStatusCode == 0) {
            try {

                JSONObject json = new JSONObject(responseInfo);

                // uid and uname keep their earlier values when the key is absent, but the bind
                // flags fall back to false and phone and mail to an empty string.
                SDKSettings.uid = json.optString("uid", SDKSettings.uid);
                SDKSettings.uname = json.optString("uname", SDKSettings.uname);
                SDKSettings.bPhoneBind = json.optBoolean("bPhoneBind");
                SDKSettings.bMailBind = json.optBoolean("bMailBind");
                SDKSettings.phone = json.optString("phone");
                SDKSettings.mail = json.optString("mail");
                // A bound email shows the unbind icon, and an unbound one shows the bind icon; the
                // phone branch below follows the same rule.
                if (SDKSettings.bMailBind) {
                    iv_band_email.setBackgroundResource(ResourceUtil.getDrawableId(this.getApplicationContext(), "sh_unband_email"));
                } else {
                    iv_band_email.setBackgroundResource(ResourceUtil.getDrawableId(this.getApplicationContext(), "sh_user_band_email"));
                }

                if (SDKSettings.bPhoneBind) {
                    iv_band_phone.setBackgroundResource(ResourceUtil.getDrawableId(this.getApplicationContext(), "sh_unband_phone"));
                } else {
                    iv_band_phone.setBackgroundResource(ResourceUtil.getDrawableId(this.getApplicationContext(), "sh_user_band_phone"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Ids are looked up by resource name on every click and compared in order; the first match
        // wins.
        if (id == ResourceUtil.getId(this, "iv_modify_pwd")) {
            //修改密码
            Utils.startActivity(this, UserCenterModifyPwdActivity.class,null);

        } else if (id == ResourceUtil.getId(this, "iv_band_email")) {
            //绑定和解绑邮箱
            if (SDKSettings.bMailBind) {
                // The choice rests on SDKSettings.bMailBind, which stays false until a user info
                // response sets it.
                Utils.startActivity(UserCenterActivity.this, UserCenterUnbandEmailActivity.class,null);
            } else {
                Utils.startActivity(UserCenterActivity.this, UserCenterBandEmailActivity.class,null);
            }
        } else if (id == ResourceUtil.getId(this, "iv_band_phone")) {
            //绑定和解绑手机
            if (SDKSettings.bPhoneBind) {
                Utils.startActivity(UserCenterActivity.this, UserCenterUnbandPhoneActivity.class,null);
            } else {
                Utils.startActivity(UserCenterActivity.this, UserCenterBandPhoneActivity.class,null);
            }
        } else if (id == ResourceUtil.getId(this, "ib_center_close")) {
            super.finish();
        } else if (id == ResourceUtil.getId(this, "bt_user")) {
            // These buttons exist only inside the popup, so popupWindow has already been created
            // whenever they are clicked.
            popupWindow.dismiss();
            showSelectView("usercenter");
        } else if (id == ResourceUtil.getId(this, "bt_msg")) {
            // The message and forum buttons only close the popup; they do not switch sections.
            popupWindow.dismiss();
        } else if (id == ResourceUtil.getId(this, "bt_gift")) {
            popupWindow.dismiss();
            showSelectView("gift");
        } else if (id == ResourceUtil.getId(this, "bt_forum")) {
            popupWindow.dismiss();
        } else if (id == ResourceUtil.getId(this, "bt_prefecture")) {
            popupWindow.dismiss();
            showSelectView("bbs");
        }
        else if (id==ResourceUtil.getId(this, "iv_certification")){
            Bundle bundle=new Bundle();
            // The fields are encoded in the order game ID, channel ID, token, and the result is
            // Base64-encoded into the param query value of the realname page URL.
            String params = RSAUtils.getDecodeParams(new String[]{SDKSettings.gameId, SDKSettings.channelId,
                    SDKSettings.token});
            String url = "https://sdk.example/userExt/act_realname?param=" + Utils.getBase64(params);
            bundle.putString("url",url);
            Utils.startActivity(UserCenterActivity.this, UserCertificationActivity.class, bundle);
        }else if (id == ResourceUtil.getId(this, "iv_custody" )){
            Bundle bundle=new Bundle();
            String url = "http://wap.example/parent/?hidetop=1";
            bundle.putString("url",url);
            Utils.startActivity(UserCenterActivity.this, UserCertificationActivity.class, bundle);
        }


    }

    /*弹窗界面*/
    private void showPopupWindow(View v) {
        // Every call inflates fresh buttons and builds a new PopupWindow, replacing the fields set
        // by any earlier call.
        View contentView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "sh_popwindow_view"), null);
        userBtn = contentView.findViewById(ResourceUtil.getId(this, "bt_user"));
        msgBtn = contentView.findViewById(ResourceUtil.getId(this, "bt_msg"));
        giftBtn = contentView.findViewById(ResourceUtil.getId(this, "bt_gift"));
        forumBtn = contentView.findViewById(ResourceUtil.getId(this, "bt_forum"));
        prefectureBtn = contentView.findViewById(ResourceUtil.getId(this, "bt_prefecture"));
        userBtn.setOnClickListener(this);
        msgBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
        forumBtn.setOnClickListener(this);
        prefectureBtn.setOnClickListener(this);

        // 设置PopupWindow的View
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // 设置点击外部区域可关闭PopupWindow
        popupWindow.setOutsideTouchable(true);
        // On older platform versions, a background drawable is needed alongside
        // setOutsideTouchable for outside taps to dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // The popup drops down below the view that was tapped, which is the left title button.
        popupWindow.showAsDropDown(v);

    }

    /* 判断跳转网页地址是否显示*/
    private void isShowButton(String Url, Button Btn) {
        // Only an empty URL hides the button; a non-empty one leaves its visibility unchanged, and
        // a null URL throws.
        if (Url.equals("")) {
            Btn.setVisibility(View.GONE);
        }

    }
}
