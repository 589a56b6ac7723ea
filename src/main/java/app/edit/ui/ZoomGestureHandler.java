package app.edit.ui;

public class ZoomGestureHandler {
}
