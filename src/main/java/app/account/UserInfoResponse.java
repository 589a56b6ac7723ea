package app.account;

public class UserInfoResponse {
}
