/*
 * Puts the access token into the URL's query and passes the URL through ServerSetting.url, then
 * writes the form body as UTF-8. It reads the reply back as a UTF-8 string whatever the status is.
 */
package bodyseg;

import com.dalmeren.request.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Form POST to a cloud vision API with its access token; returns the response body. */
public class HttpUtil {
    public static String post(String requestUrl, String accessToken, String params) throws IOException {
        // The token is joined with "&" when the URL already has a query and with "?" otherwise, so
        // "a?x=1" becomes "a?x=1&access_token=T".
        URL url = new URL(ServerSetting.url(requestUrl + (requestUrl.contains("?") ? "&" : "?") + "access_token=" + accessToken));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // A status of 400 or more reads the error stream, so an error reply's body is returned
            // just like a success; no stream at all gives null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) return null;
            try (InputStream is = in) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) body.write(buf, 0, n);
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs in finally, so the connection is released even when writing or reading throws.
            conn.disconnect();
        }
    }

    private HttpUtil() {
    }
}
