/*
 * Loads one ad when started: the intent action, "banner" or "insert", picks which AdVideoManager
 * load method runs, and the slot id is read from the extras under the same key as the action. The
 * SDK entry's ad video callback is passed to the load. Any other action loads nothing. The
 * activity finishes itself once stopped.
 */
package com.ixvatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornebex.sdk.SDKEntry;
import com.sdk.thirdproject.R;

public class AdActivity extends Activity {
    private AdVideoManager adVideoManager = null;
    private AdVideoCallback onAdVideoCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_d);
        // The callback is fetched before either branch so that both load calls receive the same
        // instance.
        onAdVideoCallBack = SDKEntry.getSdkInstance().getAdVideoCallback();
        Intent intent = getIntent();
        String action = intent.getAction();
        // The action string also serves as the extras key, so a sender must put the slot id under
        // "banner" or "insert" to match.
        if (action.equals("banner")) {
            Bundle bundle = intent.getExtras();
            String slotId = bundle.getString("banner");
            adVideoManager = AdVideoManager.defaultManager(AdActivity.this);
            adVideoManager.loadBannerExpressAd(AdActivity.this, slotId, onAdVideoCallBack);
        } else if (action.equals("insert")) {
            Bundle bundle = intent.getExtras();
            adVideoManager = AdVideoManager.defaultManager(AdActivity.this);
            String slotId = bundle.getString("insert");
            adVideoManager.loadInteractionExpressAd(AdActivity.this,slotId,onAdVideoCallBack);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means leaving the screen ends the activity rather than keeping the
        // ad around in the background.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
