/*
 * Keeps a colour string for a background of type BACKGROUND_TYPE_COLOR; the string is stored as
 * given, neither parsed nor checked here.
 */
package com.valnero.animation.data;

/** A background of one solid colour ("#RRGGBB"). */
public class ColorBackground extends VideoBackground {

    private String color;

    public ColorBackground(String color) {
        super(BACKGROUND_TYPE_COLOR);
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
