/*
 * Login reply payload that pairs the user info object with a token string. Both start null and are
 * filled only through the setters.
 */
package app.account;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.entity.UserInfo;

/**
 * 玩家部分的Data.
 */
public class LoginData extends BaseObject {
    private UserInfo folk;

    private String token;

    public UserInfo getFolk() {
        return folk;
    }

    public String getToken() {
        return token;
    }

    public void setFolk(UserInfo folk) {
        this.folk = folk;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
