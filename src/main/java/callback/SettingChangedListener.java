package callback;

/**
 * Told by a settings panel (text, background, shape, animation, key points...) that one of its
 * settings changed: the action or setting code, and the new value or the object it changed.
 */
public interface SettingChangedListener {

    void onSettingChanged(int action, Object value);
}
