/*
 * Receives the VirtualVideo once it is ready.
 */
package app.edit.callback;

import com.vecore.VirtualVideo;

public interface VideoCallback {
    void onVideoReady(VirtualVideo player);
}
