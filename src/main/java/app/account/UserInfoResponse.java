package app.account;

import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.request.Result;

/** The server's answer to the signed-in user's query: the user's profile and VIP state. */
public class UserInfoResponse extends Result {

    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}
