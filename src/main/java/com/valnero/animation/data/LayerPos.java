package com.valnero.animation.data;

import android.graphics.RectF;

import java.io.Serializable;

/** Where a layer of a draft sits on the video (its area and rotation), kept by the layer's id. */
public class LayerPos implements Serializable {

    private String id;
    private float[] area = new float[4];
    private float rotation;

    public LayerPos(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public RectF getArea() {
        return new RectF(area[0], area[1], area[2], area[3]);
    }

    public void setArea(RectF rectF) {
        area = new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom};
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public LayerPos copy() {
        LayerPos copy = new LayerPos(id);
        copy.area = area.clone();
        copy.rotation = rotation;
        return copy;
    }
}
