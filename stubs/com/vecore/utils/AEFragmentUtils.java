// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.utils;

public class AEFragmentUtils {

    public interface AEFragmentListener {
    }
}
