// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import java.nio.Buffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GL helper of the engine. No GL drawing: names are handed out from a counter and state calls
 * only record the current binding.
 */
final class GlUtil {
    private static final AtomicInteger NAMES = new AtomicInteger(1);
    static volatile int boundProgram;
    static volatile int boundFramebuffer;
    static volatile int boundTexture;

    private GlUtil() {
    }

    static int newName() {
        return NAMES.getAndIncrement();
    }

    static void genTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            ids[offset + i] = newName();
        }
    }

    static void genFramebuffers(int[] ids, int offset) {
        ids[offset] = newName();
    }

    static void genRenderbuffers(int[] ids) {
        ids[0] = newName();
    }

    static void deleteTextures(int n, int[] ids) {
        for (int i = 0; i < n && i < ids.length; i++) {
            ids[i] = 0;
        }
    }

    static int getAttribLocation(int program, String name) {
        return "position".equals(name) ? 0 : 1;
    }

    static void bindFramebuffer(int id) {
        boundFramebuffer = id;
    }

    static void activeTexture(int unit) {
    }

    static void bindTexture(int target, int id) {
        boundTexture = id;
    }

    static void texImage2D(int internalFormat, int width, int height, int format, int type, Buffer pixels) {
    }

    static void useProgram(int program) {
        boundProgram = program;
    }

    static void enableVertexAttrib(int handle) {
    }

    static void disableVertexAttrib(int handle) {
    }

    static void setFloat(int location, float value) {
    }

    static void setFloatVec2(int location, float[] value) {
    }

    static void setMatrix4(int location, float[] matrix) {
    }
}
