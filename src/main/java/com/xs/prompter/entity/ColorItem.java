package com.xs.prompter.entity;

import java.io.Serializable;

/** A text colour of the teleprompter ("RRGGBB", no '#') and whether it is the one chosen. */
public class ColorItem implements Serializable {
    public String color;
    public boolean selected;
}
