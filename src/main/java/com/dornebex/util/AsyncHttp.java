/*
 * Sends a form POST on a new thread and hands the parsed reply to a ShHttpResponse on the main
 * thread. doPostAsync calls onStart on the caller's thread. The worker then builds the URL from a
 * base in SDKSettings, post sends the URL-encoded body and returns the reply text, and the JSON
 * code and data are extracted. onFinish then runs on the main looper, followed by onSuccess or
 * onError.
 */
package com.dornebex.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步 POST 请求（表单，UTF-8）。回答 {"code","msg","data"} 在主线程交给 ShHttpResponse。
 */
public class AsyncHttp {

    /**
     * The timeout is in milliseconds and applies separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * @param server 1 SDK 服务器，2 健康系统服务器
     */
    public static void doPostAsync(final int server, final String path, final HashMap<String, String> params,
                                   final ShHttpResponse response) {
        // The handler is bound to the main looper, so callbacks reach the UI thread whichever
        // thread calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        response.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String data;
                try {
                    // Any server value other than 2 selects serverUrl. Network failures, an unset
                    // base URL, non-JSON text or a missing integer code all throw here and become
                    // onError(-1, message).
                    String text = post(buildUrl(server == 2 ? SDKSettings.healthUrl : SDKSettings.serverUrl, path), params);
                    JSONObject json = new JSONObject(text);
                    // onSuccess receives the JSON code, not the HTTP status; an error status whose
                    // body is such JSON still arrives as success.
                    code = json.getInt("code");
                    data = dataText(json.opt("data"));
                } catch (Exception e) {
                    SHLog.e("request " + path + " failed: " + e);
                    final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            response.onFinish();
                            response.onError(-1, msg);
                        }
                    });
                    return;
                }
                final int resultCode = code;
                final String resultData = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onFinish();
                        response.onSuccess(resultCode, resultData);
                    }
                });
            }
        }).start();
    }

    private static String buildUrl(String base, String path) {
        if (base == null || base.length() == 0) {
            throw new IllegalStateException("server url not set");
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    /**
     * Field order follows HashMap iteration, which is unspecified; null params send an empty body.
     */
    private static String post(String url, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(Utils.toURLEncoded(entry.getKey())).append('=')
                        .append(Utils.toURLEncoded(entry.getValue()));
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The declared length is the UTF-8 byte count, not the character count, since one
            // character can take several bytes.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            // For statuses of 400 and above the error stream is read, so the server's body is
            // still parsed; when there is no body, an IOException names the status.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new java.io.IOException("HTTP " + status);
            }
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    // data 的文本：对象/数组为其 JSON 文本，字符串为其本身，缺省或 null 为 ""
    private static String dataText(Object data) {
        // JSONObject.NULL marks an explicit null in the reply; calling toString on it would give
        // the text "null".
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }
}
