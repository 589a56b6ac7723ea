package com.pelvovik.model.equalizer;

/**
 * An equalizer setting as its config.json gives it (eq: the bands), with the folder it was read
 * from and its resource id.
 */
public class Equalizer {

    private EqualizerItem[] eq;
    private String localPath;
    private String resourceId;

    public EqualizerItem[] getEq() {
        return eq;
    }

    public void setEq(EqualizerItem[] eq) {
        this.eq = eq;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** A copy whose bands can be changed without changing these. */
    public Equalizer onCopy() {
        Equalizer copy = new Equalizer();
        if (eq != null) {
            copy.eq = new EqualizerItem[eq.length];
            for (int i = 0; i < eq.length; i++) {
                copy.eq[i] = eq[i] == null ? null : eq[i].copy();
            }
        }
        copy.localPath = localPath;
        copy.resourceId = resourceId;
        return copy;
    }
}
