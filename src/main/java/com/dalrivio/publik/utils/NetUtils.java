/*
 * Sends one blocking form POST to the address that ServerSetting.url resolves, and reads the whole
 * reply as UTF-8 text. A failure to connect, write or read comes back as null, and so does a
 * status other than 200. The connection is disconnected on every path through the finally block.
 */
package com.dalrivio.publik.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.dalmeren.request.ServerSetting;

/** Requests of the editing screens' content lists. */
public class NetUtils {

    /**
     * Used both as the connect timeout and as the read timeout, and the read timeout applies to
     * each read, so a slow reply can take longer than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private NetUtils() {
    }

    /**
     * Posts type=TYPE to the url (on the caller's thread) and returns the reply's text, or null when
     * the request fails or the server does not answer 200.
     */
    public static String request(String url, String type) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.url(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A null type is sent as "type=" with an empty value; the value is URL-encoded, so "a
            // b" becomes "type=a+b".
            byte[] body = ("type=" + URLEncoder.encode(type == null ? "" : type, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8);
            // The body must be written and its stream closed before getResponseCode, which is
            // where the request is completed and the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads in 8 KB chunks until the end of the stream, then decodes all the bytes at
                // once, so a multi-byte character split across chunks stays intact.
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
