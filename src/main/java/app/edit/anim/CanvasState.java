package app.edit.anim;

public class CanvasState {
}
