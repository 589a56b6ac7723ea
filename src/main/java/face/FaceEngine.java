package face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

/**
 * The app's one face detector: the MNN detector made once (video mode for the camera, image mode for
 * the editor), the faces of a picture and each face's key points as fractions of the picture's size.
 */
public class FaceEngine {

    private static FaceEngine instance;

    private FaceDetector detector;

    public static synchronized FaceEngine getInstance() {
        if (instance == null) {
            instance = new FaceEngine();
        }
        return instance;
    }

    public void init(Context context) {
        initDetector(context, FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO);
    }

    public void initDetector(Context context, FaceDetector.FaceDetectMode mode) {
        if (detector != null) return;
        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = mode;
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector faceDetector) {
                detector = faceDetector;
            }

            @Override
            public void onFailed(int error, Error detail) {
                detector = null;
            }
        });
    }

    public boolean isReady() {
        return detector != null;
    }

    /** The faces in the bitmap; null while the detector is not made. */
    public FaceDetectionReport[] detect(Bitmap bitmap) {
        if (detector == null || bitmap == null) return null;
        return detector.inference(bitmap, 0, 0, 0, MNNFlipType.FLIP_NONE);
    }

    /** The report's key points divided by the picture's width and height; null when it has none. */
    public PointF[] getLandmarks(FaceDetectionReport report, int width, int height) {
        if (report == null || report.keyPoints == null || report.keyPoints.length < 2 || width <= 0 || height <= 0) {
            return null;
        }
        PointF[] points = new PointF[report.keyPoints.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(report.keyPoints[2 * i] / width, report.keyPoints[2 * i + 1] / height);
        }
        return points;
    }

    public void release() {
        if (detector != null) {
            detector.release();
        }
        detector = null;
    }
}
