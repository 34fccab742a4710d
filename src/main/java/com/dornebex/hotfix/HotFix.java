/*
 * Asks a server for a dex patch, downloads it as a zip, unpacks it and checks each dex against the
 * MD5 stored beside it. hotFixRequest must run first: it sets the preferences, the editor and both
 * directory paths, which judge and onDownloadResult read. The POST reply fills fix_ver, mix_ver
 * and dex_url, then judge decides whether to download, keep or delete the patch directory.
 * FixDexUtil performs the download and reports back through onDownloadResult on this object, which
 * unzips, verifies hashes and retries after failures.
 */
package com.dornebex.hotfix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.SHLog;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class HotFix implements FixDexDownloadCallback {
    /**
     * Shared instance; the Activity passed on the first getInstance call is the one kept, and
     * later arguments are ignored.
     */
    private static HotFix fix = null;
    /**
     * Name of the downloaded zip inside pri_path.
     */
    private String name = "dex.zip";
    /**
     * Counts failed attempts over the whole life of this instance and is never reset; a retry
     * starts only while it is below 5, so at most four retries ever happen.
     */
    private int downtime = 0;
    private String dex_url;
    private String fix_ver;
    private String mix_ver;
    private FixDexUtil util;
    private String pri_path;
    private String dex_path;//合成dex目录
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Activity activity;


    public HotFix(Activity activity) {
        this.activity = activity;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static HotFix getInstance(Activity activity) {
        if (fix == null) {
            synchronized (HotFix.class) {
                if (fix == null) {
                    fix = new HotFix(activity);
                }
            }
        }
        return fix;
    }

    /**
     * Initialises the shared state that judge and onDownloadResult depend on, then posts the
     * device model and versions to the hot update endpoint.
     */
    public void hotFixRequest() {
        sharedPreferences = activity.getSharedPreferences("hotfix", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pri_path = externalFilesDir.getAbsolutePath();
        // The trailing slash matters because dex file names are appended directly to this path
        // later.
        dex_path = pri_path + "/dex/";
        HashMap<String, String> map = new HashMap<>();
        map.put("model", Utils.toURLEncoded(SDKSettings.model));
        map.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        map.put("version", Utils.toURLEncoded(SDKSettings.version));
        AsyncHttp.doPostAsync(1, "index/hot_update", map, new ShHttpResponse(null, activity.getString(ResourceUtil.getStringId(activity, "shsdk_upload_applist"))) {
            @Override
            public void onSuccess(int resultCode, String message) {
                SHLog.i("onSuccess code=" + resultCode + " message=" + message);
                //解析返回的json字符串
                try {
                    JSONObject jo_msg = new JSONObject(message);
                    // A missing version defaults to "1.0.0", so the comparisons in judge always
                    // get a non-null string.
                    fix_ver = jo_msg.optString("fix_ver", "1.0.0");
                    mix_ver = jo_msg.optString("mix_ver", "1.0.0");
                    // With no default, a missing URL becomes an empty string and judge then does
                    // nothing at all.
                    dex_url = jo_msg.optString("hot_update_url");
                    judge();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                SHLog.i("onError code=" + resultCode + "message=" + msg);
            }
        });
    }

    /**
     * Public, but relies on fields set by hotFixRequest and its reply, so it must only run after
     * them.
     */
    public void judge() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "sh_miss_per")));
                return;
            }
        }
        // The fix_ver saved after the last successful unzip, or null if none was saved; a null
        // never equals fix_ver, so an existing directory is then downloaded again.
        String match_ver = sharedPreferences.getString("fix_ver", null);
        if (!TextUtils.isEmpty(dex_url)) {
            // The patch is kept or fetched only when compareVersions(fix_ver, SDK_VERSION) holds
            // and either compareVersions(SDK_VERSION, mix_ver) holds or mix_ver equals
            // SDK_VERSION; otherwise the patch files are removed.
            if (FixDexUtil.compareVersions(fix_ver, SDKSettings.SDK_VERSION) && (FixDexUtil.compareVersions(SDKSettings.SDK_VERSION, mix_ver) || mix_ver.equals(SDKSettings.SDK_VERSION))) {
                //如果目录不存在下载热修dex
                File f = new File(dex_path);
                if (!f.exists()) {
                    SHLog.i("dex文件夹不存在，开始下载");
                    util = FixDexUtil.getInstance();
                    util.downLoad(pri_path, name, dex_url, this);
                } else {
                    //如果目录存在，则判断是否match_sdk有变化如果有变更，替换这些文件
                    if (!fix_ver.equals(match_ver)) {
                        SHLog.i("dex文件夹存在，fix_sdk变了，重新下载");
                        // Removes pri_path itself, the parent of both the dex folder and the old
                        // zip, before fetching the new patch.
                        FixDexUtil.deleteDirectory(pri_path);
                        util = FixDexUtil.getInstance();
                        util.downLoad(pri_path, name, dex_url, this);
                    } else {
                        //什么也不用做
                        SHLog.i("dex文件夹存在，fix_sdk没变，不下载");
                    }
                }
            } else {
                //如果现版本比修复版本大，总目录删除
                SHLog.i("现版本大于热修复版本，删除整个目录");
                FixDexUtil.deleteDirectory(pri_path);
            }
        }
    }

    @Override
    public void onDownloadResult(boolean result) {
        if (result) {
            SHLog.i("dex下载成功");
            File f = new File(pri_path + "/" + name);
            //解压，如果解压不成功，则重新下载
            try {
                if (f.exists()) {
                    FixDexUtil.unZipFile(f, dex_path);
                    SHLog.i("解压成功");
                    // Only staged here; it reaches storage when the commit inside the loop runs,
                    // so with no .dex files it is not written.
                    editor.putString("fix_ver", fix_ver);
                    // The returned names are concatenated onto dex_path below, so they are bare
                    // file names, not full paths.
                    List<String> list = FixDexUtil.GetFiles(dex_path, "dex");
                    for (int i = 0; i < list.size(); i++) {
                        File f_dex = new File(dex_path + list.get(i));//dex
                        String dex_md5 = FixDexUtil.getFileMD5s(f_dex);
                        File f_txt = new File(dex_path + FixDexUtil.getFileNameNoEx(list.get(i)) + ".txt");//txt
                        String txt_md5 = FixDexUtil.readFileContent(f_txt);

                        SHLog.i("f_dex存在 = " + f_dex.exists());
                        SHLog.i("f_txt存在 = " + f_txt.exists());
                        SHLog.i("dex_md5 = " + dex_md5);
                        SHLog.i("txt_md5 = " + txt_md5);

                        // Keyed by the dex file's full path, so each patch file gets its own
                        // stored hash.
                        editor.putString(dex_path + list.get(i), dex_md5);
                        // On the first mismatch the whole directory is deleted and the loop stops;
                        // hashes committed for earlier files in this loop remain stored.
                        if (!dex_md5.equals(txt_md5)) {
                            SHLog.i("md5校验失败，删除整个目录");
                            FixDexUtil.deleteDirectory(pri_path);
                            break;
                        } else {
                            // Each commit also persists the staged fix_ver, which is what makes
                            // judge skip the download next time.
                            editor.commit();
                        }
                    }
                }
            } catch (ZipException e) {
                e.printStackTrace();
                try {
                    // Pauses the calling thread for two seconds before downloading again.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                SHLog.i("解压失败,重新下载");
                downtime++;
                if (downtime < 5) {
                    util = FixDexUtil.getInstance();
                    util.downLoad(pri_path, name, dex_url, this);
                }

            } catch (IOException e) {
                e.printStackTrace();
                SHLog.i("解压失败,重新下载");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                downtime++;
                if (downtime < 5) {
                    util = FixDexUtil.getInstance();
                    util.downLoad(pri_path, name, dex_url, this);
                }
            }
        } else {
            SHLog.i("dex下载失败");
            downtime++;
            if (downtime < 5) {
                util = FixDexUtil.getInstance();
                util.downLoad(pri_path, name, dex_url, this);
            }
        }
    }
}
