/*
 * Login response wrapper that carries a LoginData payload on top of the inherited Result fields.
 */
package app.account;

import com.dalmeren.request.Result;

//    后台登录response
public class LoginDataResult extends Result {
    private LoginData data;

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }
}
