package com.valnero.animation.widget.book.template;

import java.io.Serializable;

/** A picture slot of a book page template: its file name in the template folder and its box (600 wide). */
public class BookPicTemplate implements Serializable {

    private final String name;
    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public BookPicTemplate(String name, float x, float y, float width, float height) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
