package app.edit.callback;

public interface EditMenuListener {
}
