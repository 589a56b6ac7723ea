package callback;

/**
 * Gets two results of a background job: a video frame and its index or tag (onFrame), or a state
 * and a value (call). Both are handed on to onResult, which listeners override.
 */
public interface FrameCallback<A, B> {

    default void onResult(A first, B second) {
    }

    default void onFrame(A first, B second) {
        onResult(first, second);
    }

    default void call(A first, B second) {
        onResult(first, second);
    }
}
