// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.gles;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The engine's GL canvas. The stand-in has no GL context: it keeps its size and the stack of render targets,
 * draws nothing, and turns texture matrices for real.
 */
public class GLES20Canvas {
    private int width;
    private int height;
    private final Deque<RawTexture> targets = new ArrayDeque<>();
    private final float[] clearColor = new float[4];

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public void beginRenderTarget(RawTexture texture) {
        targets.push(texture);
    }

    public void endRenderTarget() {
        if (!targets.isEmpty()) {
            targets.pop();
        }
    }

    public void clearBuffer(float[] argb) {
        System.arraycopy(argb, 0, clearColor, 0, Math.min(argb.length, clearColor.length));
    }

    public void drawTexture(BasicTexture texture, float[] transform, int x, int y, int w, int h) {
    }

    public void deleteRecycledResources() {
    }

    /** Turns a texture matrix by the rotation (degrees) about the texture's centre. */
    public static void rotateTextureMatrix(float[] matrix, int degrees) {
        if (degrees % 360 == 0) {
            return;
        }
        float[] rotate = new float[16];
        Matrix.setIdentityM(rotate, 0);
        Matrix.translateM(rotate, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(rotate, 0, degrees, 0, 0, 1);
        Matrix.translateM(rotate, 0, -0.5f, -0.5f, 0);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, matrix, 0, rotate, 0);
        System.arraycopy(result, 0, matrix, 0, 16);
    }
}
