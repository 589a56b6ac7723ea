// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.net;

import com.dalmeren.request.ServerSetting;
import com.vecore.base.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** Blocking HTTP requests through HttpURLConnection; each returns the response body, or null when it fails. */
public class HttpClient {
    private HttpClient() {
    }

    private static String form(NameValuePair... pairs) {
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair p : pairs) {
                if (p == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }

    /** Posts the pairs as a form. */
    public static String post(String url, NameValuePair... pairs) {
        return request("POST", url, Collections.emptyList(), form(pairs), "application/x-www-form-urlencoded");
    }

    /** Posts the JSON text. */
    public static String post(String url, String json) {
        return request("POST", url, Collections.emptyList(), json, "application/json; charset=utf-8");
    }

    public static String get(String url, NameValuePair... params) {
        return get(url, Collections.emptyList(), params);
    }

    public static String get(String url, List<NameValuePair> headers, NameValuePair... params) {
        String query = form(params);
        return request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, headers, null, null);
    }

    private static String request(String method, String url, List<NameValuePair> headers, String body, String type) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerSetting.url(url)).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            for (NameValuePair h : headers) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getName(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
