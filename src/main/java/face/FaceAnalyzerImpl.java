package face;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;

import app.edit.callback.TransformListener;
import app.effect.FaceDetector2;

/**
 * FaceDetector2 over the FaceEngine: the first face's key points, as fractions of the picture and in
 * its pixels, with the picture's aspect. "no_init" while the engine's detector is not made,
 * "no_face" when the picture has none.
 */
public class FaceAnalyzerImpl extends FaceDetector2 {

    private boolean released;

    @Override
    public void init() {
        released = false;
    }

    @Override
    public void release() {
        released = true;
    }

    @Override
    public void detectFaces(Bitmap bitmap, TransformListener listener) {
        FaceEngine engine = FaceEngine.getInstance();
        if (released || !engine.isReady() || bitmap == null) {
            listener.onFail("no_init");
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        FaceDetectionReport[] reports = engine.detect(bitmap);
        if (reports != null) {
            for (FaceDetectionReport report : reports) {
                PointF[] points = engine.getLandmarks(report, width, height);
                if (points == null) continue;
                PointF[] pixels = new PointF[points.length];
                for (int i = 0; i < points.length; i++) {
                    pixels[i] = new PointF(points[i].x * width, points[i].y * height);
                }
                listener.onTransformed(points, pixels, width * 1f / height);
                return;
            }
        }
        listener.onFail("no_face");
    }
}
