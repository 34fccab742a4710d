package com.sdk.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.hotfix.HotFix;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.underAgeHealth.UnderAgeRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Runs the demo game screen under Robolectric against the server stand-in started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        SdkServer.start(SdkServer.DEFAULT_PORT);
    }

    @Before
    public void resetSingletons() throws Exception {
        SdkServer.reset();
        // the SDK's singletons keep the first activity they saw; each test starts its own
        setStatic(UnderAgeRequest.class, "underAgeRequest", null);
        setStatic(HotFix.class, "fix", null);
        setStatic(SHDialogManager.class, "shDialogManager", null);
        ListBean.setURLLIST(new ArrayList<String>());
    }

    @After
    public void closeGame() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens MainActivity and waits until the SDK's init answer is applied. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("init", () -> !ListBean.getURLLIST().isEmpty());
        return controller.get();
    }

    /** Runs the main looper until the condition holds, giving background requests time to answer. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
