package app.util2;

import android.graphics.Color;

/** Colour texts (#RRGGBB or #AARRGGBB) as colour ints. */
public final class ColorUtil {

    private ColorUtil() {
    }

    public static int parse(String color) {
        return Color.parseColor(color);
    }

    public static int parseColor(String color) {
        return parse(color);
    }
}
