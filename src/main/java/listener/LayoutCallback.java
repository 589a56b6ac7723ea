package listener;

/** Callback interface; the methods that its listeners implement. */
public interface LayoutCallback {
    void onInputShow(boolean backKeyboard);
}
