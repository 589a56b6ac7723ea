package app.edit.anim;

/**
 * The background of the animated text's canvas: a solid colour, or a picture (its path) that
 * covers it instead. An empty path means the colour is shown.
 */
public class CanvasState {

    private int color;
    private String backgroundPath;

    public int getColor() {
        return color;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackground(int color, String backgroundPath) {
        this.color = color;
        this.backgroundPath = backgroundPath;
    }
}
