package animation;

import java.io.Serializable;

/** The opening animation of a subtitle video: its style number (0 is none) and length in seconds. */
public class OpenAnimation implements Serializable {
    private int openAnimationStyle;
    private float openAnimationDuration = 1f;

    public int getOpenAnimationStyle() {
        return openAnimationStyle;
    }

    public void setOpenAnimationStyle(int openAnimationStyle) {
        this.openAnimationStyle = openAnimationStyle;
    }

    public float getOpenAnimationDuration() {
        return openAnimationDuration;
    }

    public void setOpenAnimationDuration(float openAnimationDuration) {
        this.openAnimationDuration = openAnimationDuration;
    }

    /** A separate copy with the same style and length. */
    public OpenAnimation copy() {
        OpenAnimation copy = new OpenAnimation();
        copy.openAnimationStyle = openAnimationStyle;
        copy.openAnimationDuration = openAnimationDuration;
        return copy;
    }
}
