/*
 * Pairs an endpoint path with its form fields; both references are final, but the map's contents
 * can still change.
 */
package com.dornebex.util;

import java.util.HashMap;

/**
 * 一次请求：接口路径和表单字段
 */
public class HttpRequest {

    public final String path;
    public final HashMap<String, String> params;

    public HttpRequest(String path, HashMap<String, String> params) {
        this.path = path;
        this.params = params;
    }
}
