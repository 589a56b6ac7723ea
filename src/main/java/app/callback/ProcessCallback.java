package app.callback;

public interface ProcessCallback {
}
