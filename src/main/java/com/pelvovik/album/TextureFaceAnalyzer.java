/*
 * Taps camera frames from the recorder to feed face detection into an EffectStore. attach
 * registers a texture callback whose size and rotation come from onGetCameraPreviewSize, which
 * also drops the cached GL objects. On each frame, when face detection is enabled, the callback
 * lazily builds a canvas, render target and pixel buffer. It then reads a downscaled copy of the
 * camera texture into a bitmap and hands it to the analyzer, whose results are written back into
 * the store. A busy flag keeps at most one analysis in flight, and frames arriving meanwhile pass
 * through untouched.
 */
package com.pelvovik.album;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.pelvovik.manager.AnalyzerManager;
import com.vecore.gles.ExtTexture;
import com.vecore.gles.GLES20Canvas;
import com.vecore.gles.RawTexture;
import com.vecore.recorder.api.IRecorderTextureCallBackEx;
import com.vecore.recorder.api.RecorderCore;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.edit.callback.TransformListener;
import app.effect.EffectStore;

class TextureFaceAnalyzer {
    public TextureFaceAnalyzer() {
    }

    public void attach(final EffectStore effectStore) {
        RecorderCore.setTextureCallBack(new IRecorderTextureCallBackEx() {
            private GLES20Canvas canvas;
            private ExtTexture extTexture;
            private int cameraWidth;
            private int cameraHeight;
            private Bitmap frameBitmap;
            private int rotation;
            private int scaledWidth;
            private int scaledHeight;
            private boolean busy = false;

            @Override
            public int onDrawFrame(int textureId, float[] transformMatrix, int type) {
                // Frames are skipped until a preview size is known; the texture id is returned
                // unchanged in every case, so the callback only observes frames.
                if (!(cameraWidth <= 0 || cameraHeight <= 0)) {
                    if (effectStore.isFaceDetectEnabled()) {
                        // The shorter side is scaled to 640 and the longer one kept in proportion,
                        // unless the camera is smaller, in which case its own size is used. For
                        // example, 1280x720 gives 1137x640 (1280*640/720 truncated), while 480x360
                        // would need 853x640 and so stays 480x360. In every case the result fits
                        // within the camera size, so the readback fits in the pixel buffer.
                        if (scaledWidth <= 0 || scaledHeight <= 0) {
                            int v = 640;
                            if (cameraWidth > cameraHeight) {
                                scaledHeight = v;
                                scaledWidth = (int) (cameraWidth * 1.0f * v / cameraHeight);
                            } else {
                                scaledWidth = v;
                                scaledHeight = (int) (cameraHeight * 1.0f * v / cameraWidth);
                            }
                            if (cameraWidth < scaledWidth) {
                                scaledWidth = cameraWidth;
                                scaledHeight = cameraHeight;
                            }
                        }
                        // The canvas and render target are sized to the full camera frame and are
                        // rebuilt only after setCameraSize clears them.
                        if (canvas == null) {
                            canvas = new GLES20Canvas();
                            canvas.setSize(cameraWidth, cameraHeight);
                            rawTexture = new RawTexture(cameraWidth, cameraHeight, false);
                        }
                        if (pixelBuffer == null) {
                            //每一个像素占用4字节
                            pixelBuffer = ByteBuffer.allocateDirect(cameraWidth * 4 * cameraHeight).order(ByteOrder.LITTLE_ENDIAN);
                        }
                        //纹理变化或更换纹理资源后重新加载
                        if (extTexture == null || extTexture.getId() != textureId) {
                            // A type of 1 is treated as an external OES camera texture and any
                            // other value as a regular 2D texture.
                            int target = type == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
                            extTexture = new ExtTexture(canvas, target, textureId);
                            GLES20.glFinish();
                            extTexture.setOpaque(false);
                            extTexture.setFlipperVertically(true);
                        }
                        // Stays null when an earlier analysis is still running, because
                        // analyzeFrame returns early then.
                        frameBitmap = null;
                        analyzeFrame(transformMatrix);
                    }
                }
                return textureId;
            }

            @Override
            public void onDrawFrameEnd() {

            }
            private RawTexture rawTexture;
            private ByteBuffer pixelBuffer;

            // Renders the texture, rotated by the preview rotation, into the offscreen target at
            // the scaled size, reads those RGBA pixels into the direct buffer and copies them into
            // a new ARGB_8888 bitmap. The Buffer casts call the base-class clear and rewind, which
            // avoids binding to the ByteBuffer overrides that older runtimes lack.
            private Bitmap readFrame(float[] transformMatrix, int scaledWidth, int scaledHeight) {
                canvas.beginRenderTarget(rawTexture);
                GLES20Canvas.rotateTextureMatrix(transformMatrix, rotation);
                canvas.drawTexture(extTexture, transformMatrix, 0, 0, scaledWidth, scaledHeight);
                ((Buffer) pixelBuffer).clear();
                GLES20.glReadPixels(0, 0, scaledWidth, scaledHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                GLES20.glFinish();
                ((Buffer) pixelBuffer).rewind();
                Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(pixelBuffer);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                ((Buffer) pixelBuffer).clear();
                return bitmap;
            }

            // busy is set before the frame is read and cleared only in the analyzer callbacks. On
            // success the store gets the analyzer's points and aspect. On failure it gets null
            // points with the bitmap's own width-to-height ratio, and a "no_init" failure leaves
            // busy set, so no later frame is analyzed.
            private void analyzeFrame(float[] transformMatrix) {
                if (busy) return;
                busy = true;
                frameBitmap = readFrame(transformMatrix, scaledWidth, scaledHeight);
                final float aspect = frameBitmap.getWidth()*1.0f/frameBitmap.getHeight();
                AnalyzerManager.getInstance().asyncFace(frameBitmap, new TransformListener() {
                    @Override
                    public void onTransformed(PointF[] points, PointF[] points1, float aspect) {
                        effectStore.setFacePoints(points, points1, aspect);
                        busy = false;
                    }

                    @Override
                    public void onFail(String msg) {
                        effectStore.setFacePoints(null, null, aspect);
                        if(!"no_init".equals(msg)) {
                            busy = false;
                        }
                    }
                });

            }
            // Clearing the cached canvas, target, buffer and texture wrapper makes the next frame
            // rebuild them at the new size.
            private void setCameraSize(int width,int height){
                this.cameraWidth = width;
                this.cameraHeight = height;
                scaledWidth = 0;
                scaledHeight = 0;
                canvas = null;
                rawTexture = null;
                pixelBuffer = null;
                extTexture = null;
            }

            @Override
            public void onGetCameraPreviewSize(int width, int height, int orientation) {
                cameraWidth = width;
                cameraHeight = height;
                // Orientations of 90 or 270 swap width and height and add a further 180 degrees of
                // rotation, so 90 becomes 270 and 270 becomes 90; 0 and 180 keep the size and the
                // rotation as given.
                if(orientation%180==90) {
                    setCameraSize(height, width);
                    rotation = (orientation + 180) % 360;
                }else {
                    setCameraSize(width, height);
                    rotation = orientation;
                }
            }
        }, false);
    }
}
