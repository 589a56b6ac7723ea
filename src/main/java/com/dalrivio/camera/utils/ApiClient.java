/*
 * Sends POST requests through the library HttpClient, attaching the same identifying fields to
 * every call. Static state holds the app key and the language code, and setAppKey and
 * setEnglishLanguage change them for all later requests. Each request method catches any
 * exception, prints its stack trace and returns null, so callers must treat null as a failed
 * request.
 */
package com.dalrivio.camera.utils;

import android.content.Context;

import com.vecore.VECore;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.net.HttpClient;

public class ApiClient {

    /**
     * Sent as the appkey field; it stays empty until setAppKey is called.
     */
    private static String appKey = "";

    private static String type_AboveFilter = "filter_cube";

    /**
     * Sent as the lang field; only "cn" or "en" is ever assigned.
     */
    private static String language = "cn";

    public static void setEnglishLanguage(boolean english) {
        language = english ? "en" : "cn";
    }

    public static String postRequest(String url, String type) {
        String result = null;
        try {
            result = HttpClient.post(url, new NameValuePair("type", type), new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"), new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String postRequestWithCategory(String url, String type, String category) {

        String result = null;
        try {
            result = HttpClient.post(url, new NameValuePair("type", type), new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"), new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("category", category), new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the two methods above, it sends no ver field and adds page_num as the decimal page
     * number.
     */
    public static String postPagedRequest(String url, String type, String category, int page) {
        String result = null;
        try {
            result = HttpClient.post(url, new NameValuePair("type", type), new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("category", category), new NameValuePair("page_num", String.valueOf(page)), new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Only the key is stored; the context argument is not read.
     */
    public static void setAppKey(String key, Context context) {
        appKey = key;
    }

    public static String getFilterCubeType() {
        return type_AboveFilter;
    }

}
