/*
 * Callback receiving a resolution, then a frame rate, from the quality dialog.
 */
package com.dalmeren.component;

public interface ResolutionListener {
    void onResolutionSelected(int width, int resolution);
}
