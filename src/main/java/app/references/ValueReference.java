package app.references;

/** A reference to a value that another owner keeps alive (a decoded frame, a pooled bitmap). */
public interface ValueReference<T> {
    T get();
}
