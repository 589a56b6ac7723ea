// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.face;

public class FaceDetector {

    public static class Face {
    }

    public enum FaceDetectMode {
    }
}
