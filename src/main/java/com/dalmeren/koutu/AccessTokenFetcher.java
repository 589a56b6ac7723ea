/*
 * Requests an OAuth 2.0 client-credentials access token with an HTTP GET and returns the
 * access_token field of the JSON reply. getAccessToken passes the class's fixed key pair to
 * requestAccessToken. requestAccessToken builds the query URL, routes it through
 * ServerSetting.url, logs the response headers to stderr, reads the whole body and parses it.
 * Socket timeouts are rethrown to the caller; any other failure is logged and yields null.
 */
package com.dalmeren.koutu;

import com.dalmeren.request.ServerSetting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccessTokenFetcher {
    // 百度开放平台申请的API令牌
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    // 获取百度开放平台token的函数
    public static String getAccessToken() throws SocketTimeoutException {
        return requestAccessToken(API_KEY, SECRET_KEY);
    }


    /**
     * 获取token
     *
     * @param clientId 应用的API Key
     * @param secert   应用的Secret key
     * @return 获取到的access_token
     */
    public static String requestAccessToken(String clientId, String secert) throws SocketTimeoutException {
        // Both credentials go into the query string as they are, with no URL encoding, so they
        // must contain only characters that are legal in a URL.
        String url = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials" + "&client_id="
                + clientId + "&client_secret=" + secert;
        try {
            URL getAccessTokenUrl = new URL(ServerSetting.url(url));
            HttpURLConnection connection = (HttpURLConnection) getAccessTokenUrl.openConnection();
            // Connecting may take up to 10 s and each read up to 30 s; going over either limit
            // raises SocketTimeoutException, which the first catch rethrows.
            connection.setConnectTimeout(10000); // 设置为10秒
            connection.setReadTimeout(30000); // 设置为30秒
            connection.setRequestMethod("GET");
            connection.connect();
            Map<String, List<String>> map = connection.getHeaderFields();
            for (String key : map.keySet()) {
                System.err.println(key + "--->"+ map.get(key));
            }
            String line;
            String result = "";
            // Lines are joined without their line breaks, which JSON parsing tolerates; the
            // finally block disconnects even when reading throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
            } finally {
                connection.disconnect();
            }
            // getString throws when access_token is absent, for example in an error reply; that
            // lands in the generic catch, so the method returns null.
            JSONObject jsonObject = new JSONObject(result);
            return jsonObject.getString("access_token");
        } catch (SocketTimeoutException ste) {
          throw ste;
        } catch (Exception e) {
            System.err.printf("获取token失败！");
            e.printStackTrace(System.err);
        }
        return null;
    }
}
