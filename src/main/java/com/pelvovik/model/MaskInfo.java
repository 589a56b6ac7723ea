package com.pelvovik.model;

import com.pelvovik.ui.mask.MaskRender;

/**
 * One entry of the mask list: the name shown, the engine's name of the mask (coreName), its icon
 * and the renderer that draws and moves it over the preview (null for "none").
 */
public class MaskInfo {

    private final String name;
    private final String coreName;
    private final int drawableId;
    private final MaskRender maskRender;

    public MaskInfo(String name, String coreName, int drawableId, MaskRender maskRender) {
        this.name = name;
        this.coreName = coreName;
        this.drawableId = drawableId;
        this.maskRender = maskRender;
    }

    public String getName() {
        return name;
    }

    public String getCoreName() {
        return coreName;
    }

    public int getDrawbleId() {
        return drawableId;
    }

    public MaskRender getMaskRender() {
        return maskRender;
    }
}
