// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** An animation template loaded from its folder. */
public class AEFragmentInfo {
    private final String path;

    public AEFragmentInfo(String path) {
        this.path = path;
    }

    public String getPath() { return path; }
}
