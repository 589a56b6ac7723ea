// Stand-in for com.yanzhenjie.nohttp.Headers (NoHttp 1.x, not served by a registry): the response headers
// handed to a download's onStart, read from OkHttp's response.
package com.yanzhenjie.nohttp;

public class Headers {
    private final okhttp3.Headers headers;
    private final int responseCode;

    public Headers(okhttp3.Headers headers, int responseCode) {
        this.headers = headers;
        this.responseCode = responseCode;
    }

    public String getValue(String key, int index) {
        java.util.List<String> values = headers.values(key);
        return index < values.size() ? values.get(index) : null;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
