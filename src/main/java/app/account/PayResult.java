package app.account;

public class PayResult {
}
