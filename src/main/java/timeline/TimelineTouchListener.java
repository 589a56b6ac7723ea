package timeline;

/** Callback interface; the methods that its listeners implement. */
public interface TimelineTouchListener {
    default void onActionDown() {
    }

    default void onActionMove() {
    }

    void onActionUp();

    default void onTouchStart() {
    }

    default void onTouchMove() {
    }
}
