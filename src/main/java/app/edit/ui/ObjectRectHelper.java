package app.edit.ui;

public class ObjectRectHelper {
}
