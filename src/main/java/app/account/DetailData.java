package app.account;

public class DetailData {
}
