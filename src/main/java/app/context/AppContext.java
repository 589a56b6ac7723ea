package app.context;

public class AppContext {
}
