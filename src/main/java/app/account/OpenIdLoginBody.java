/*
 * Request body for logging in with an access token and an open id. As a ReqParamBody it prints
 * itself as JSON through Gson.
 */
package app.account;

import com.dalmeren.request.ReqParamBody;
import com.google.gson.Gson;

/**
 * 登录 参数
 */
public class OpenIdLoginBody implements ReqParamBody {
    private String accessToken;
    private String openId;

    public OpenIdLoginBody() {
    }

    public OpenIdLoginBody(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toString() {
        // Gson writes the two private fields under the keys accessToken and openId. Under Gson's
        // default settings a null field is left out.
        return new Gson().toJson(this);
    }
}
