package app.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

/**
 * The phone's camera as the cut-out renderer reads it: the preview goes to a GL texture (drawn by the
 * renderer) and the latest frame's NV21 bytes are kept for the face and person detectors. The front
 * camera's picture is mirrored; flip switches cameras (the next configure opens the other one).
 */
@SuppressWarnings("deprecation")
public class FrameSource {

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private Camera.Size frameSize;
    private volatile byte[] data;
    private Boolean front;

    /** Opens the camera (the front one first when preferFront) with the preview size nearest width x height. */
    public synchronized void configure(boolean preferFront, int width, int height) {
        if (front == null) {
            front = preferFront;
        }
        stop();
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                camera = Camera.open(i);
                break;
            }
        }
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        frameSize = nearest(parameters.getSupportedPreviewSizes(), Math.max(width, height), Math.min(width, height));
        if (frameSize != null) {
            parameters.setPreviewSize(frameSize.width, frameSize.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        frameSize = camera.getParameters().getPreviewSize();
        int bufferSize = frameSize.width * frameSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.addCallbackBuffer(new byte[bufferSize]);
        camera.setPreviewCallbackWithBuffer((bytes, cam) -> {
            data = bytes.clone();
            cam.addCallbackBuffer(bytes);
        });
    }

    /** Starts the preview into the GL texture of that id. */
    public synchronized void setTextureId(int textureId) {
        if (camera == null) {
            return;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        try {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Takes the latest preview frame into the texture. */
    public synchronized void refresh() {
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    /** The latest frame's NV21 bytes; null before the first one. */
    public byte[] getData() {
        return data;
    }

    public Camera.Size getFrameSize() {
        return frameSize;
    }

    public boolean isMirrored() {
        return front != null && front;
    }

    public synchronized void flip() {
        front = !isMirrored();
        stop();
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        data = null;
    }

    public synchronized void release() {
        stop();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    private static Camera.Size nearest(List<Camera.Size> sizes, int longSide, int shortSide) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                long diff = Math.abs((long) size.width * size.height - (long) longSide * shortSide)
                        + Math.abs(size.width * shortSide - size.height * longSide);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return best;
    }
}
