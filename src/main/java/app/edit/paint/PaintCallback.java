package app.edit.paint;

public interface PaintCallback {
}
