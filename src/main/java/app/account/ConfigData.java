package app.account;

public class ConfigData {
}
