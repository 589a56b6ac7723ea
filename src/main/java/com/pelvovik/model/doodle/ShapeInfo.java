package com.pelvovik.model.doodle;

/**
 * A shape the doodle tools draw: its name, icon and shape mode (-1 none).
 */
public class ShapeInfo {

    private final String mName;
    private final int mIcon;
    private final int mShapeMode;

    public ShapeInfo(String name, int icon, int shapeMode) {
        mName = name;
        mIcon = icon;
        mShapeMode = shapeMode;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getShapeMode() {
        return mShapeMode;
    }
}
