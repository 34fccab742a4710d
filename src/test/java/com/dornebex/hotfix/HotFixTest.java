/*
 * Robolectric tests of patch download and crash logging. Patch tests give SdkServer a zip holding
 * classes.dex and classes.txt, whose text is the dex's MD5 or a wrong one. They launch the
 * activity, then poll until the "hotfix" preferences or the pictures folder show the result. The
 * version test changes SDKSettings.SDK_VERSION and restores it in finally, and the crash test
 * restores the default uncaught handler.
 */
package com.dornebex.hotfix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dornebex.log.LogcatHelper;
import com.dornebex.util.SDKSettings;
import com.sdk.main.MainActivity;
import com.sdk.main.SdkTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdkserver.SdkServer;

public class HotFixTest extends SdkTestSupport {

    /**
     * Bytes written as classes.dex; tests compare the unpacked file with them byte for byte and
     * hash them.
     */
    private static final byte[] DEX = "dex\n035 patch".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File pics; // HotFix works in the app's pictures folder

    @Before
    public void allowStorage() {
        app = RuntimeEnvironment.getApplication();
        // Granted so writes to external storage are allowed under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Read once; tests watch whether this folder exists to detect removal.
        pics = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** The offered patch is downloaded, unpacked and its dex checked against the MD5 text. */
    @Test
    public void offeredPatchIsDownloadedAndChecked() throws Exception {
        SdkServer.setHotUpdateZip(zip(true));
        launch();
        SharedPreferences p = app.getSharedPreferences("hotfix", Context.MODE_PRIVATE);
        // The check is async, so the test polls until fix_ver reads "1.0.1".
        waitFor("patch checked", () -> "1.0.1".equals(p.getString("fix_ver", null)));
        File dex = new File(pics, "dex/classes.dex");
        assertArrayEquals(DEX, Files.readAllBytes(dex.toPath()));
        // The verified MD5 is stored under the dex file's path as key.
        assertEquals(md5(DEX), p.getString(dex.getPath(), null));
    }

    /** Rule: a dex whose MD5 text does not match removes the whole folder. */
    @Test
    public void badMd5RemovesTheFolder() throws Exception {
        SdkServer.setHotUpdateZip(zip(false));
        launch();
        // The whole pictures folder goes, not just the dex.
        waitFor("folder removed", () -> !pics.exists());
        assertNull(app.getSharedPreferences("hotfix", Context.MODE_PRIVATE).getString("fix_ver", null));
    }

    /** Rules: no offer changes nothing; fix_ver must be newer and mix_ver not newer than the version. */
    @Test
    public void versionWindowDecidesPatchOrRemoval() throws Exception {
        String sdk = SDKSettings.SDK_VERSION;
        SDKSettings.SDK_VERSION = "1.0.9";
        try {
            File mark = new File(pics, "mark");
            // The marker file shows that a run with no offer leaves the folder untouched.
            assertTrue(mark.createNewFile());
            MainActivity a = launch();
            // The SHLog line starting "onSuccess code=0" marks that the answer came back.
            waitFor("no offer", () -> ShadowLog.getLogsForTag("SHLog").stream()
                    .anyMatch(l -> l.msg.startsWith("onSuccess code=0")));
            assertTrue(mark.exists());

            File zip = zip(true);
            // Versions compare per segment as numbers: "1.0.10" is newer than "1.0.9", though it
            // sorts lower as text.
            SdkServer.setHotUpdateZip(zip, "1.0.10", "1.0.8"); // inside: 10 > 9 as numbers
            HotFix.getInstance(a).hotFixRequest();
            waitFor("patched", () -> new File(pics, "dex/classes.dex").exists());

            // Equal to the current version counts as not newer.
            SdkServer.setHotUpdateZip(zip, "1.0.9", "1.0.0"); // fix not newer: removed
            HotFix.getInstance(a).hotFixRequest();
            waitFor("removed", () -> !pics.exists());

            // The folder is recreated so its removal can be seen again.
            assertTrue(pics.mkdirs());
            // "1.1" is newer than 1.0.9, but the mix version 1.0.10 is newer than it too, so
            // removal follows.
            SdkServer.setHotUpdateZip(zip, "1.1", "1.0.10"); // version older than mix: removed
            HotFix.getInstance(a).hotFixRequest();
            waitFor("removed again", () -> !pics.exists());
        } finally {
            SDKSettings.SDK_VERSION = sdk;
        }
    }

    /** With the SDK started, an uncaught exception is appended to LogcatHelper's file. */
    @Test
    public void uncaughtExceptionIsLogged() throws Exception {
        setStatic(LogcatHelper.class, "INSTANCE", null); // an earlier test's instance holds its own folder
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passedOn = new Throwable[1];
        // The recording handler stands where the platform's would be; the assertion below checks
        // that the SDK's handler passes the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e); // the platform's (ends the app)
        try {
            MainActivity a = launch();
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash-21");
            });
            crash.start();
            // join ensures the handler has run before the log file is read.
            crash.join();
            Field dir = LogcatHelper.class.getDeclaredField("PATH_LOGCAT");
            dir.setAccessible(true);
            // The log path is LogcatHelper's PATH_LOGCAT, read by reflection, plus "log-",
            // getFileName() and ".log".
            File log = new File((String) dir.get(null), "log-" + LogcatHelper.getInstance(a).getFileName() + ".log");
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("crash-21") && text.contains("IllegalStateException"));
            assertEquals("crash-21", passedOn[0].getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    private File zip(boolean goodMd5) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(DEX);
            out.putNextEntry(new ZipEntry("classes.txt"));
            // The wrong text is the MD5 of a single zero byte, which differs from the dex's MD5.
            out.write((goodMd5 ? md5(DEX) : md5(new byte[1])).getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    private static String md5(byte[] bytes) throws Exception {
        // Signum 1 keeps the digest positive and %032x pads leading zeros, so the result is always
        // 32 lowercase hex characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
