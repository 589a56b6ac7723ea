// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

/** Frame buffer helper of the engine. No GL drawing: it records the binding and the viewport. */
final class FboHelper {
    static volatile int viewportWidth;
    static volatile int viewportHeight;

    private FboHelper() {
    }

    static void attachBuffers(int width, int height, int textureId, int renderBufferId) {
    }

    static void bindFramebuffer(int id) {
        GlUtil.bindFramebuffer(id);
    }

    static void unbindFramebuffer() {
        GlUtil.bindFramebuffer(0);
    }

    static void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }
}
