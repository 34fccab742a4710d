package com.sdk.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.util.SDKSettings;

import org.junit.Test;

/**
 * The start: `mvn -B test -Dtest=Start` opens the demo game screen under Robolectric against the
 * server stand-in, lets init run and prints its result and the screen's buttons.
 */
public class Start extends SdkTestSupport {

    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("init: gameId=" + SDKSettings.gameId + " channelId=" + SDKSettings.channelId
                + " server=" + SDKSettings.serverUrl + " showKF=" + SDKSettings.isShowKF
                + " showEmail=" + SDKSettings.isShowEmail + " notice=" + SDKSettings.lb_title
                + " urls=" + ListBean.getURLLIST());
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        printButtons(root);
    }

    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printButtons(group.getChildAt(i));
            }
        }
    }
}
