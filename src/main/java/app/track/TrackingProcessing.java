/*
 * Wraps a quad tracker that follows a user-chosen rectangle across video frames and turns its
 * output into normalized track results. init must come first, since it builds the tracker and the
 * image-to-view matrix. setClickArea then maps a view rectangle into image coordinates and, if it
 * is large enough, arms mode 3. The next processFrame, from getTrackRect or track, initializes the
 * tracker on that frame and switches to mode 4, after which each frame updates trackQuad. In mode
 * 0 frames are converted but never tracked.
 */
package app.track;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageGray;

import org.ddogleg.struct.DogArray_I8;

import app.convert.BitmapConverter;
import app.factory.TrackerFactory;
import app.point.DoublePoint;
import app.point.IntPoint;
import app.quadtrack.QuadTracker;
import app.quadtrack.TrackerConfig;
import app.shape.Quad;

import app.media.TimeUtils;

import app.tracking.KeyFrameTracker;
import app.tracking.TrackFrameParam;

/**
 * 跟踪实现类
 */
public class TrackingProcessing {
    /**
     * Scratch buffer for mapPoint, overwritten on each call.
     */
    private final float[] tmp = new float[2];
    private QuadTracker tracker;
    private Quad trackQuad = new Quad();
    private Matrix imageToView = new Matrix();
    private Matrix viewToImage = new Matrix();
    /**
     * 0 when nothing is armed, 3 when a click area is ready for initialization, 4 while tracking,
     * as set by setClickArea and processFrame.
     */
    private int mode = 0;
    private IntPoint click0 = new IntPoint();
    private IntPoint click1 = new IntPoint();
    private int width;
    private int height;
    private int imageWidth;
    private int imageHeight;

    public TrackingProcessing() {
        mode = 0;
    }

    private void mapPoint(Matrix transform, double x, double y, DoublePoint info) {
        tmp[0] = (float) x;
        tmp[1] = (float) y;
        transform.mapPoints(tmp);
        info.x = tmp[0];
        info.y = tmp[1];
    }

    /**
     * Converts to an 8-bit gray image of the same size through BitmapConverter, with a fresh work
     * buffer for each frame.
     */
    private ImageGray toImage( Bitmap bitmap ) {
        DogArray_I8 storage = new DogArray_I8();

        GrayU8 image = new GrayU8(bitmap.getWidth(),bitmap.getHeight());
        BitmapConverter.bitmapToImage(bitmap,image,storage);
        return image;
    }

    /**
     * Clamps to [0, size-1] using the input frame size from init: with width 720, x 800 becomes 719.
     */
    private void clampPoint(DoublePoint point) {
        if ( point.x < 0 ) {
            point.x = 0;
        } else if ( point.x >= imageWidth ) {
            point.x = imageWidth - 1;
        }
        if ( point.y < 0 ) {
            point.y = 0;
        } else if ( point.y >= imageHeight ) {
            point.y = imageHeight - 1;
        }
    }

    /**
     * Far apart only when both the x and the y distance are at least 40 image pixels: (10,10) and
     * (60,30) differ by 50 and 20, so the result is false.
     */
    private boolean isFarApart(DoublePoint point0, DoublePoint point1) {
        if (Math.abs(point0.x - point1.x) < 40) {
            return false;
        } else if (Math.abs(point0.y - point1.y) < 40) {
            return false;
        }
        return true;
    }

    /**
     * 处理帧：mode为3时初始化跟踪器，mode为4时跟踪并更新trackQuad
     * @param bitmap 跟踪图片
     * @return 是否跟踪成功
     */
    private boolean processFrame (Bitmap bitmap) {
        // The initializing frame returns false even though the tracker is now set up; mode 0 also
        // returns false.
        ImageGray image = toImage(bitmap);
        if (mode == 3) {
            tracker.initialize(image, trackQuad);
            mode = 4;
        } else if (mode == 4) {
            return tracker.process(image, trackQuad);
        }
        return false;
    }

    public void init(int inputWidth, int inputHeight, int viewWidth, int viewHeight) {
        this.width = viewWidth;
        this.height = viewHeight;
        this.imageWidth = inputWidth;
        this.imageHeight = inputHeight;
        //构建跟踪器
        tracker = TrackerFactory.createTracker( new TrackerConfig(false), GrayU8.class);
        // Both rotations are 0 and outputSquare is false, so the matrix scales the input frame
        // uniformly to fit the view and centers it; its inverse maps view points back to image
        // pixels.
        VideoMatrixHelper.computeVideoToDisplayMatrix(inputWidth, inputHeight, 0, viewWidth, viewHeight, 0, false, imageToView);
        if (!imageToView.invert(viewToImage)) {
            throw new RuntimeException("WTF can't invert the matrix?");
        }
    }

    @Override
    public String toString() {
        return "TrackingProcessing{" +
                ", location=" + trackQuad +
                ", imageToView=" + imageToView +
                ", viewToImage=" + viewToImage +
                ", mode=" + mode +
                ", click0=" + click0 +
                ", click1=" + click1 +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     *
     * @param c 片段缓存
     * @param bitmap 跟踪图片
     * @param du 时间
     * @param baseRect 缩放后的矩形
     * @param offsetX 水平偏移
     * @param offsetY 垂直偏移
     * @param lastRect 最后一次矩形
     * @return 跟踪结果，无结果时为null
     */
    public TrackFrameParam track(KeyFrameTracker c, Bitmap bitmap, float du, RectF baseRect, float offsetX, float offsetY, RectF lastRect) {
        // Must be called once per frame in time order, since the tracker continues from the
        // trackQuad left by the previous call.
        boolean isTracked = processFrame(bitmap);
        //跟踪失败且时间不是初始第一个关键帧时，沿用最后一次矩形，没有则返回null
        if (isTracked || du == TimeUtils.toSeconds(c.getTimeLineFrom())){
            RectF outRect;
            if (isTracked){
                final Rect trackRect = new Rect((int) trackQuad.a.x, (int) trackQuad.a.y, (int) trackQuad.c.x, (int) trackQuad.c.y);
                // Uses corners a and c truncated to ints, normalized by the input frame size: a.x 180
                // with width 720 gives 0.25.
                outRect = new RectF(trackRect.left * 1f / imageWidth, trackRect.top * 1f / imageHeight, trackRect.right * 1f / imageWidth, trackRect.bottom * 1f / imageHeight);//变化矩形,位于0~1之间
            } else {
                //首帧跟踪未成功时，按偏移量平移原矩形
                outRect = new RectF(baseRect);
                outRect.offset(offsetX,offsetY);
            }
            // Result time is relative to the clip start: du 3.5 with a start of 2.0 gives 1.5.
            return new TrackFrameParam(du - TimeUtils.toSeconds(c.getTimeLineFrom()), baseRect, outRect,offsetX, offsetY);
        }else if (lastRect != null) {
            // A copy of lastRect, so the returned rect and the caller's are separate objects.
            return new TrackFrameParam(du - TimeUtils.toSeconds(c.getTimeLineFrom()), baseRect, new RectF(lastRect), offsetX, offsetY);
        }else
            return null;//无结果返回null
    }

    /**
     * Returns corners a and c in image pixels truncated to ints, whatever processFrame returned;
     * in mode 3 this call initializes the tracker, and in mode 4 it advances it one frame.
     */
    public Rect getTrackRect(Bitmap snapshot) {
        processFrame( snapshot);
        return new Rect((int) trackQuad.a.x, (int) trackQuad.a.y, (int) trackQuad.c.x, (int) trackQuad.c.y);
    }

    /**
     * Expects rect in view coordinates; its corners are truncated to ints before mapping.
     */
    public void setClickArea(RectF rect) {
        IntPoint point0 = click0;
        IntPoint point1 = click1;
        point0.setTo((int) rect.left, (int) rect.top);
        point1.setTo((int) rect.right, (int) rect.bottom);
        // see if inverting matrix was successful
        if ( !imageToView.invert(viewToImage)) {
            // Returns with mode and trackQuad unchanged, though click0 and click1 are already
            // updated.
            return;
        }
        //坐标像素点
        mapPoint(viewToImage, point0.x, point0.y, trackQuad.a);
        mapPoint(viewToImage, point1.x, point1.y, trackQuad.c);
        clampPoint(trackQuad.a);//左上角
        clampPoint(trackQuad.c);//右下角
        // b and d are built from a and c, so the quad starts axis-aligned; a too-small area resets
        // to mode 0 and later frames are not tracked.
        if (isFarApart(trackQuad.a, trackQuad.c)) {
            //补全另外两个顶点
            trackQuad.b.setTo(trackQuad.c.x, trackQuad.a.y);
            trackQuad.d.setTo(trackQuad.a.x, trackQuad.c.y);
            mode = 3;
        } else {
            mode = 0;//重置
        }
    }
}
