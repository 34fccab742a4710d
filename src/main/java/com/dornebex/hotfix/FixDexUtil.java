/*
 * File helpers for hot-fix patches: a background download into a directory, zip extraction
 * confined to a target folder, dotted-version comparison, recursive deletion, extension filtering,
 * the MD5 of a file and reading a text file. The instance exists only for downLoad; every other
 * method is static. Stream copying goes through copy, which moves data in 8 KB chunks and leaves
 * closing to the caller.
 */
package com.dornebex.hotfix;

import com.dornebex.util.MD5;
import com.dornebex.util.SHLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 热修复工具：下载补丁包、解压、版本比较与文件校验
 */
public class FixDexUtil {

    private static final int TIMEOUT = 10 * 1000;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FixDexUtil fixDexUtil = null;

    private FixDexUtil() {
    }

    public static FixDexUtil getInstance() {
        if (fixDexUtil == null) {
            synchronized (FixDexUtil.class) {
                if (fixDexUtil == null) {
                    fixDexUtil = new FixDexUtil();
                }
            }
        }
        return fixDexUtil;
    }

    /**
     * 在后台线程下载 url 保存为 dir/name，结果在该后台线程回调
     */
    public void downLoad(final String dir, final String name, final String url, final FixDexDownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Becomes true only after HTTP 200, a full copy to the .tmp file and a successful
                // rename; any other status, an IOException or a failed rename reports false.
                boolean result = false;
                HttpURLConnection conn = null;
                File folder = new File(dir);
                File target = new File(folder, name);
                // Downloading into a temporary file keeps a partial body from ever replacing the
                // target.
                File temp = new File(folder, name + ".tmp");
                try {
                    // A mkdirs failure is turned into an IOException, so it reports false like
                    // other I/O errors.
                    if (!folder.exists() && !folder.mkdirs()) {
                        throw new IOException("mkdirs failed: " + dir);
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(conn.getInputStream());
                        OutputStream out = new FileOutputStream(temp);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                            out.close();
                        }
                        if (target.exists()) {
                            // An existing target is removed first because renameTo does not
                            // overwrite on every file system.
                            target.delete();
                        }
                        result = temp.renameTo(target);
                    } else {
                        SHLog.i("download failed, http status = " + status);
                    }
                } catch (IOException e) {
                    SHLog.i("download failed: " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // After a successful rename the temp file no longer exists, so this only
                    // clears leftovers from failures.
                    if (temp.exists()) {
                        temp.delete();
                    }
                }
                // Called once, after cleanup, on the download thread.
                if (callback != null) {
                    callback.onDownloadResult(result);
                }
            }
        }).start();
    }

    /**
     * a 比 b 新（按点分数字逐段比较）时返回 true
     */
    public static boolean compareVersions(String a, String b) {
        // null or blank input becomes one empty segment, which parses as 0.
        String[] va = (a == null ? "" : a.trim()).split("\\.");
        String[] vb = (b == null ? "" : b.trim()).split("\\.");
        int length = Math.max(va.length, vb.length);
        for (int i = 0; i < length; i++) {
            long na = i < va.length ? versionPart(va[i]) : 0;
            long nb = i < vb.length ? versionPart(vb[i]) : 0;
            if (na != nb) {
                return na > nb;
            }
        }
        return false;
    }

    private static long versionPart(String part) {
        // Reads at most 18 leading digits, which always fit in a long, so parseLong cannot
        // overflow; for example, 10rc gives 10 and beta gives 0.
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /**
     * 递归删除目录及其内容
     */
    public static boolean deleteDirectory(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            // A missing path returns false, so deleting an already absent directory reports
            // failure.
            return false;
        }
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // &= keeps going after a failed child so as much as possible is removed; the
                // directory delete then fails if any child remains.
                ok &= deleteFile(child);
            }
        }
        return file.delete() && ok;
    }

    /**
     * 解压 zipFile 到 folderPath 目录
     */
    public static void unZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("mkdirs failed: " + folderPath);
        }
        // The trailing separator matters: with target /a/b, the entry ../bc/x resolves to /a/bc/x,
        // which would pass a check against /a/b but fails against /a/b/.
        String base = folder.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(folder, entry.getName());
                // 不允许解压到目标目录之外（如 ../ 开头的条目）
                if (!out.getCanonicalPath().startsWith(base)) {
                    // An escaping entry aborts the whole extraction, and files already written
                    // stay in place.
                    throw new ZipException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                // Parent folders are created on demand because a zip need not list directory
                // entries before their files.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    copy(in, os);
                } finally {
                    in.close();
                    os.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * 目录下扩展名为 ext 的文件名（不含路径）
     */
    public static List<String> GetFiles(String dir, String ext) {
        List<String> list = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                // The suffix match is case-sensitive: ext dex matches a.dex but not a.DEX, and
                // subdirectories are skipped.
                if (f.isFile() && f.getName().endsWith("." + ext)) {
                    list.add(f.getName());
                }
            }
        }
        return list;
    }

    /**
     * 文件的MD5（小写十六进制），文件不存在或读取失败时返回空串
     */
    public static String getFileMD5s(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                // Reading in chunks keeps memory flat regardless of file size.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return MD5.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 去掉扩展名的文件名
     */
    public static String getFileNameNoEx(String filename) {
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            // dot > 0 leaves names like .hidden unchanged, and a.tar.gz becomes a.tar.
            if (dot > 0) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * 读取文本文件内容（去掉首尾空白），文件不存在时返回空串
     */
    public static String readFileContent(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The whole file is decoded as UTF-8 before trimming.
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Flushes but leaves closing the streams to the caller.
        out.flush();
    }
}
