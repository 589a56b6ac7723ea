package app.transform;

/** A layer's transform as it stands at one moment: position, rotation (degrees), scale, anchor and opacity (0..1). */
public class HostUtils {
    public float positionX;
    public float positionY;
    public float rotation;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float anchorX;
    public float anchorY;
    public float opacity = 1f;
}
