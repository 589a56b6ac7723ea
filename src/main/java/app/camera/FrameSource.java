package app.camera;

public class FrameSource {
}
