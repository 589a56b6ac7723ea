package recognize;

import com.pelvovik.model.CustomException;

/** Callback interface; the methods that its listeners implement. */
public interface RecognizeCallback {
    default void onError(CustomException e) {
    }

    default void complete() {
    }

    default void onSuccess() {
    }
}
