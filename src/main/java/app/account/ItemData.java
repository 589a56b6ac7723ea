package app.account;

public class ItemData {
}
