package app.cache;

public class SessionRegistry {
}
