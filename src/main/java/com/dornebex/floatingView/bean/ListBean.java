/*
 * Keeps the process-wide list of user-center page entries as JSON text strings, and offers a
 * helper that flattens a JSON object into a map.
 */
package com.dornebex.floatingView.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户中心页面地址：初始化返回的 urls 数组，每项为 {"id":..,"url":..} 的JSON文本
 */
public class ListBean {

    private static final List<String> URLLIST = new ArrayList<>();

    /**
     * Returns the live list, not a copy; callers iterating it should hold its lock, as setURLLIST
     * does.
     */
    public static List<String> getURLLIST() {
        return URLLIST;
    }

    /**
     * 用初始化返回的地址替换现有列表
     */
    public static void setURLLIST(List<String> urls) {
        synchronized (URLLIST) {
            // Cleared even when urls is null, so a null argument leaves the list empty.
            URLLIST.clear();
            if (urls != null) {
                URLLIST.addAll(urls);
            }
        }
    }

    /**
     * 把JSON对象的键值转换为Map，解析失败时返回空Map
     */
    public static Map getJsonData(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their JSON types; for example, nested objects stay JSONObject.
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
