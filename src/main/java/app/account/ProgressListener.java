package app.account;

public interface ProgressListener {
}
