/*
 * A cut-out editor view: the user traces a brush stroke over a bitmap, and when the finger lifts
 * the stroke is passed to ImageEffects as a clip path (BRUSH) or a cut-out path (ERASER); a MAGIC
 * tap instead runs a flood fill at the touched pixel. Every edited bitmap goes through pushBitmap,
 * which keeps a short undo stack, clears the redo stack and reports both states to a
 * BrushOperateListener; undo and redo move bitmaps between the two stacks. Geometry lives in
 * imageMatrix. fitToView builds it once per load from onLayout, the optional multi-touch detector
 * changes it by drag and pinch, and mapToBitmap turns view touches back into bitmap pixels. onDraw
 * paints a background bitmap, then the image and the live stroke, and while a stroke moves it
 * draws a shifted copy into a top-corner box so the area under the finger stays visible.
 * ImageLoadTask and ImageSaveTask do loading and saving and report back through onImageLoaded and
 * onImageSaved.
 */
package com.dalmeren.ips.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.dalmeren.ips.base.WSBaseImageView;
import com.dalmeren.ui.R;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;

import java.lang.ref.WeakReference;
import java.util.Vector;

import app.util2.BitmapCreator;
import app.util2.BitmapUtil;
import app.util2.CollectionUtil;
import app.util2.ColorUtil;
import app.util2.ImageEffects;
import app.util2.LogUtil2;
import app.util2.PaintUtil;
import app.util2.PointUtil;
import gesture.GestureDetectors;
import gesture.MultiTouchDetector;
import task.ImageLoadTask;
import task.ImageSaveTask;

public class WSCutoutBrushImageView extends WSBaseImageView {
    /**
     * Stays null until setMultiTouchEnabled(true) first creates it; its callbacks go to
     * MultiTouchHandler, which edits imageMatrix.
     */
    public MultiTouchDetector gestureDetector;
    /**
     * Maps drawable intrinsic coordinates to view coordinates; display rect, stroke drawing and
     * touch mapping all read it, and each change is pushed to the superclass with setImageMatrix.
     */
    public final Matrix imageMatrix;
    /**
     * Both limits are overwritten by updateScale on every fit, with maxScale set to minScale plus
     * 5.
     */
    public float maxScale = 6.0f;
    public float minScale = 1.0f;
    /**
     * The working bitmap currently shown; pushBitmap, undo and redo replace it, and it is the
     * input to every ImageEffects call.
     */
    private Bitmap bitmap;
    /**
     * Built once in fitToView; saveImage compares canvasBitmap to it by identity to tell whether
     * the background was ever replaced.
     */
    private Bitmap defaultCanvas;
    /**
     * Held weakly; each new load or save cancels the task still reachable here before starting
     * another.
     */
    private WeakReference<ImageLoadTask> loadTask;
    private WeakReference<ImageSaveTask> saveTask;
    private OnSetImageUriCompleteListener setUriListener;
    private OnCutoutCompleteListener cutoutListener;
    private int sampleSize = 1;
    private Uri sourceUri;
    private int sourceResId;
    private int rotation;
    private boolean flipX;
    private boolean flipY;
    /**
     * Rotation reported by the last successful load, passed on to loadBitmap as the display
     * rotation.
     */
    private int savedRotation;
    private boolean multiTouchEnabled;

    /**
     * preMode holds the mode active before the last setMode change, so the listener can be told
     * which mode was left.
     */
    private EditMode mode = EditMode.NULL;
    private EditMode preMode = EditMode.NULL;
    private CanvasType canvasType = CanvasType.IMAGE;
    /**
     * Background drawn behind the image: either defaultCanvas or the bitmap handed to
     * setOriginalVisible.
     */
    public Bitmap canvasBitmap;

    /**
     * Both boxes are 230 px squares set in onLayout; activeRect is the one the corner copy is
     * drawn into, and updateActiveRect moves it to the other box when the finger enters it.
     */
    private Rect leftToolRect = new Rect(); //左侧工具框
    private Rect rightToolRect = new Rect(); //右侧工具框
    private Rect activeRect = leftToolRect; //当前画面侧的工具框

    protected final float touchSlop;
    /**
     * Last accepted stroke point in view coordinates, already clamped to the display rect; it is
     * not cleared on ACTION_DOWN, so the next gesture measures slop and continuation distance from
     * the previous stroke's end.
     */
    private float touchX;//刷子操作当前点
    private float touchY;
    private Paint bitmapPaint; //画布画笔
    private Paint overlayPaint;
    private Paint boundsPaint;
    private Paint borderPaint;
    private Paint brushPaint; //刷子正式画笔
    /**
     * Once a second pointer is seen, ACTION_MOVE stops extending the path until the next
     * ACTION_DOWN.
     */
    private boolean multiTouch;
    /**
     * Set when movement passes touchSlop; it gates path extension, the corner copy in onDraw and
     * the fill at lift, and is cleared on lift and on a second pointer.
     */
    private boolean moved;
    /**
     * View point where the current path began; at lift it is compared with touchX/touchY to decide
     * whether the shape is closed.
     */
    private float downX;
    private float downY;
    /**
     * True when there is no path to continue or draw; drawBrushPath draws nothing while it is set.
     */
    private boolean pathEmpty = true; //刷子路径片段（2个点）是否空？每次新的路径开始从零开始
    private Paint iconPaint;

    //刷子操作-详细
    private boolean firstPoint = true;
    /**
     * Bitmap coordinates: [0,1] start of the path, [2,3] previous end point, [4,5] current end
     * point; drawBrushPath maps them through imageMatrix to place the icons.
     */
    private float[] pathPoints = new float[6]; //刷子操作当前点所在点数据：[起始点][控制点][终点]， touchX，touchY是在画面上的点坐标
    /**
     * Kept in bitmap coordinates so it stays valid after zoom or pan; it is transformed into a
     * copy at draw time.
     */
    private Path path = new Path();

    /**
     * Width in bitmap pixels; the on-screen stroke is this times the current display scale.
     */
    private int brushWidth = 50; //刷子宽
    private int brushHardness = 100; //刷子硬度

    private Bitmap startIcon; //刷子起始点图片
    private Bitmap endIcon; //刷子结束点图片
    private boolean brushTipVisible = false; //提示刷子宽

    private Vector<Path> pathHistory = new Vector<>(); //刷子路径历史
    /**
     * Holds at most three entries: pushBitmap evicts and recycles index 1 when full, so index 0,
     * the first pushed state, is kept.
     */
    private Vector<Bitmap> undoBitmaps = new Vector<>();

    /**
     * Grows without a cap through undo; any new pushBitmap empties it.
     */
    private Vector<Bitmap> redoBitmaps = new Vector<>();
    private boolean borderVisible = false;
    /**
     * The drawable's four corners in view coordinates, used as the pivot for rotation and scale in
     * fitToView.
     */
    private final float[] imagePoints = new float[8];
    /**
     * Cleared by setImageUri so the next layout with a bitmap refits the matrix.
     */
    private boolean layoutDone = false;
    private BrushOperateListener brushListener;
    /**
     * Also read by saveImage: when false, the default background is painted under the saved image.
     */
    public boolean showOriginal = true;

    public WSCutoutBrushImageView(Context context) {
        this(context, null);
    }

    public WSCutoutBrushImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WSCutoutBrushImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        imageMatrix = new Matrix();
        // initDebug looks for the library bundled in the app; if it is missing, initAsync connects
        // to the separate manager and only logs the outcome, where status 0 is the loader's
        // success code.
        if (!OpenCVLoader.initDebug()) {
            LogUtil2.warn("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.1.0", getContext(), new BaseLoaderCallback(getContext()) {
                @Override
                public void onManagerConnected(int status) {
                    if (status == 0) {
                        LogUtil2.show( "成功加载");
                    } else {
                        LogUtil2.show( "加载失败");
                    }
                }
            });
        } else {
            LogUtil2.info("OpenCV", "OpenCV library found inside package. Using it!");
        }

        bitmapPaint = PaintUtil.createColorPaint(Color.WHITE);
        overlayPaint = PaintUtil.createColorPaint(Color.argb(0x77, 0x0, 0x0, 0x0)); //半透明阴影
        boundsPaint = PaintUtil.createStrokePaint(5, Color.WHITE);
        borderPaint = PaintUtil.createStrokePaint(5, ColorUtil.parse("#75D907"));
        // Starting stroke width in view pixels; updateBrushStroke rescales it whenever the zoom or
        // brush width changes.
        brushPaint = PaintUtil.createStrokePaint(brushWidth, ColorUtil.parse("#AFFC3840"));

        iconPaint = PaintUtil.createColorPaint(Color.WHITE);
        startIcon = BitmapUtil.createFromDrawable(getResources().getDrawable(R.mipmap.ips_clipart_ic_draw_first));
        endIcon = BitmapUtil.createFromDrawable(getResources().getDrawable(R.mipmap.ips_clipart_ic_draw_end));

        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Movement below this distance is not treated as drawing, which keeps a tap from starting
        // a stroke.
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Per axis, an image larger than the view has its edge gaps removed; a smaller image is
     * centred, and that rule overrides the first. Example: view 1000 wide, rect 100..700 gives
     * deltaX = 500 - 700 + 300 = 100, so the rect becomes 200..800; rect 50..1550 gives deltaX =
     * -50, pinning the left edge at 0.
     */
    public void clampTranslation() {
        RectF r = getDisplayRect();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float deltaX = 0, deltaY = 0;

        float width = viewWidth;
        if (r.width() >= width) {
            if (r.left > 0) {
                deltaX = -r.left; //往左
            } else if (r.right < width) {
                deltaX = width - r.right; //往右
            }
        }
        if (r.height() >= viewHeight) {
            if (r.top > 0) {
                deltaY = -r.top; //往上
            } else if (r.bottom < viewHeight) {
                deltaY = viewHeight - r.bottom; //往下
            }
        }

        if (r.width() < width) {
            deltaX = viewWidth / 2 - r.right + r.width() / 2;
        }
        if (r.height() < viewHeight) {
            deltaY = viewHeight / 2 - r.bottom + r.height() / 2;
        }

        imageMatrix.postTranslate(deltaX, deltaY);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Goes through pushBitmap, so the change can be undone; a null or recycled bitmap is ignored.
     */
    public void setBitmap(Bitmap newBitmap) {
        pushBitmap(newBitmap);
    }

    public int getBrushHardness() {
        return brushHardness;
    }

    public void setBrushHardness(int hardness) {
        this.brushHardness = hardness;
    }

    public int getBrushWidth() {
        return brushWidth;
    }

    /**
     * Horizontal offset for the corner copy so the touch point lands 115 px right of the active
     * box's left edge; near an image edge the offset is pinned to that edge. Example: left box,
     * image 0..1000, touchX 500 gives translateX 377 and a return of -377, so view x 500 is drawn
     * at 123, which is 8 + 115 inside the 8..238 box.
     */
    private float getCanvasTransX() {
        RectF displayRect = getDisplayRect();

        if (activeRect == leftToolRect) {
            float translateX;
            if (touchX + 115 > displayRect.right) {    //右边刷子半径不够，平移画布
                translateX = displayRect.right - 115 - 123;
            } else {
                translateX = touchX - 123;
            }
            if (touchX - 115 < displayRect.left) {
                translateX = displayRect.left + 115 - 123;
            }
            return -translateX;
        } else {
            float translateX = rightToolRect.left + 115 - touchX;
            if (touchX + 115 > displayRect.right) {    //右边刷子半径不够，平移画布
                translateX = rightToolRect.left + 115 - ((int) displayRect.right - 115);
            }
            if (touchX - 115 < displayRect.left) {
                translateX = rightToolRect.left + 115 - ((int) displayRect.left + 115);
            }
            return translateX;
        }
    }

    /**
     * Same rule vertically for both boxes, which share a top of 8. Example: image 0..2000, touchY
     * 600 returns -477, so the touch row is drawn at y 123.
     */
    public float getCanvasTransY() {
        RectF displayRect = getDisplayRect();

        float translateY;
        if (touchY + 115 > displayRect.bottom) {    //下边刷子半径不够，平移画布
            translateY = displayRect.bottom - 115 - 123;
        } else {
            translateY = touchY - 123;
        }
        if (touchY - 115 < displayRect.top) {
            translateY = displayRect.top + 115 - 123;
        }
        return -translateY;
    }

    /**
     * Axis-aligned bounds of the transformed drawable, so a rotated image yields its bounding box;
     * without a drawable the rect is empty at the origin.
     */
    public RectF getDisplayRect() {
        Matrix matrix = imageMatrix;
        Drawable drawable = getDrawable();
        RectF r = new RectF();
        if (drawable != null) {
            r.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(r);
        }
        return r;
    }

    /**
     * Takes sqrt(a*a + c*c) from the first matrix column, so rotation and flips do not change the
     * result. Example: scale 2 rotated 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
     */
    public float getImageViewScale() {
        return (float) Math.sqrt((float) Math.pow(getMatrixValue(imageMatrix, Matrix.MSCALE_X), 2) + (float) Math.pow(getMatrixValue(imageMatrix, Matrix.MSKEW_Y), 2));
    }

    public EditMode getMode() {
        return mode;
    }

    /**
     * HISTORY and BACKGROUND are reported as BRUSH.
     */
    public EditMode getPreMode() {
        if (preMode == EditMode.BACKGROUND || preMode == EditMode.HISTORY) {
            return EditMode.BRUSH;
        }
        return preMode;
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    public void setBorderVisible(boolean borderVisible) {
        this.borderVisible = borderVisible;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    /**
     * Drops the in-progress stroke but leaves pathPoints and firstPoint as they are.
     */
    private void resetState() {
        downX = 0;
        downY = 0;
        touchX = 0;
        touchY = 0;

        pathEmpty = true;
        moved = false;
        path.reset();
    }

    private void loadBitmap(Bitmap newBitmap, int newResId, Uri newUri, int newSampleSize, int newRotation) {
        // Assigning the same bitmap again is a no-op; otherwise clearImage runs first and also
        // empties undo and redo.
        if (bitmap == null || !bitmap.equals(newBitmap)) {
            clearAnimation();
            clearImage();

            bitmap = newBitmap;
            sourceUri = newUri;
            sourceResId = newResId;
            sampleSize = newSampleSize;
            rotation = newRotation;

            setImageBitmap(newBitmap);
        }
    }

    /**
     * Builds the matrix in three steps: centre the image, rotate it about its centre, then scale
     * and mirror about the rotated centre. Callers need a laid-out view, because the scale is
     * computed from getWidth and getHeight.
     */
    private void fitToView() {
        if (getDrawable() == null) return;

        imageMatrix.reset();

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float imgWidth = getDrawable().getIntrinsicWidth();
        float imgHeight = getDrawable().getIntrinsicHeight();

        // Generate the required transforms for the photo
        float scaleX = 1;
        float scaleY = 1;
        // Example, view 1000x800: a 2000x500 image takes the first case, scale 0.5, shown at
        // 1000x250; a 500x400 image has both sides smaller, so scale is min(2, 2) = 2. If a side
        // exactly equals the view's, no case matches and the scale stays 1.
        if ((imgWidth > viewWidth) && !(imgHeight >= viewHeight)) {
            //图片宽度大于控件宽度
            scaleY = scaleX = 1 * viewWidth / imgWidth; //缩小宽到与图片宽度相等，图片高度根据等比例缩放
        } else if ((imgHeight > viewHeight) && (imgWidth < viewWidth)) {
            //图片高度大于控件高度
            scaleY = scaleX = 1 * viewHeight / imgHeight; //缩小高到与图片高度相等，图片宽度根据等比例缩放
        } else if (((imgWidth > viewWidth) && (imgHeight > viewHeight)) || ((imgWidth < viewWidth) && (imgHeight < viewHeight))) {
            //图片宽高都大于或都小于显示区域的宽高
            scaleX = 1 * viewWidth / imgWidth;
            scaleY = 1 * viewHeight / imgHeight;
            scaleX = scaleY = Math.min(scaleX, scaleY); //看出x,y哪里区域大，就选用小的区域长度，这样能保证尽量铺满 同时不会超出边界
        }

        // Corners are remapped after each step because they serve as the pivot for the next step.
        imageMatrix.postTranslate(viewWidth / 2 - imgWidth / 2, viewHeight / 2 - imgHeight / 2); //画布中心
        mapImagePoints();
        if (rotation > 0) {
            imageMatrix.postRotate(rotation, PointUtil.centerX(imagePoints), PointUtil.centerY(imagePoints)); //旋转, 注意，旋转角度对应矩阵四顶点要重新更新
            mapImagePoints();
        }
        // A negative scale mirrors the image about the pivot.
        scaleX = flipX ? -scaleX : scaleX;
        scaleY = flipY ? -scaleY : scaleY;
        imageMatrix.postScale(scaleX, scaleY, PointUtil.centerX(imagePoints),
                PointUtil.centerY(imagePoints)); //缩放
        setImageMatrix(imageMatrix);

        updateScale();

        //默认效果的画布，只生成一次
        if (canvasBitmap == null || canvasBitmap.isRecycled()) {
            // Only runs when no background exists yet, sized to the first fitted display rect;
            // RGB_565 has no alpha channel.
            Bitmap backBmp = BitmapUtil.createFromDrawable(getContext().getResources().getDrawable(R.drawable.bitmap_canvas_background));
            RectF r = getDisplayRect();
            defaultCanvas = BitmapUtil.createBitmap((int) (r.width()), (int) (r.height()), backBmp, Bitmap.Config.RGB_565);
            canvasBitmap = defaultCanvas;
        }
    }

    private void notifyRedoState() {
        if (brushListener != null) {
            brushListener.onRedoStateChanged(!CollectionUtil.isEmpty(redoBitmaps));
        }
    }

    //更新把图片缩小时会用到
    private void updateScale() {
        // minScale lets the longer side (after swapping sides for 90 and 270 degrees) just fill
        // the view. Example: a 1080 px wide view and a 4000x3000 image give minScale 0.27 and
        // maxScale 5.27.
        float bitmapWidth = getDrawable().getIntrinsicWidth();
        float bitmapHeight = getDrawable().getIntrinsicHeight();
        if (rotation == 90 || rotation == 270) { //竖着的图片
            bitmapWidth = getDrawable().getIntrinsicHeight();
            bitmapHeight = getDrawable().getIntrinsicWidth();
        }

        if (bitmapWidth >= bitmapHeight) {
            minScale = 1 * getWidth() / bitmapWidth; //初始的时候缩小到只能显示图片宽
        } else {
            minScale = 1 * getHeight() / bitmapHeight; //初始的时候缩小到只能显示图片高
        }

        maxScale = minScale + 5.f;
    }

    /**
     * Undo counts as available while an unfinished path exists, because undo discards that path
     * first.
     */
    private void notifyUndoState() {
        if (brushListener != null) {
            brushListener.onUndoStateChanged(!path.isEmpty() || !CollectionUtil.isEmpty(undoBitmaps));
        }
    }

    /**
     * The old bitmap is pushed before the new one replaces it. Example: undo [A,B,C], current X,
     * push D: B is removed and recycled, X is added, giving [A,C,X] with D current. Any redo
     * history is dropped.
     */
    private void pushBitmap(Bitmap newBitmap) {
        if (newBitmap != null && !newBitmap.isRecycled()) {
            if (CollectionUtil.size(undoBitmaps) >= 3) {
                BitmapUtil.recycle(undoBitmaps.remove(1)); //回收，0可能是空
            }
            undoBitmaps.add(bitmap);
            notifyUndoState();

            if (!CollectionUtil.isEmpty(redoBitmaps)) {
                redoBitmaps.removeAllElements();
                notifyRedoState();
            }

            bitmap = newBitmap;
            setImageBitmap(newBitmap);
        }
    }

    /**
     * Screen-space angle in degrees in -180..180, where y grows downward.
     */
    private float angleBetween(float startX, float startY, float endX, float endY) {
        return (float) Math.toDegrees(Math.atan2(endY - startY, endX - startX));
    }

    /**
     * Drops the references without recycling them.
     */
    private void clearHistory() {
        redoBitmaps.removeAllElements();
        undoBitmaps.removeAllElements();
        notifyUndoState();
        notifyRedoState();
    }

    private void clearImage() {
        // Recycles only bitmaps this view loaded itself from a resource id or uri; one handed to
        // setBitmap is just dropped.
        if (bitmap != null && (sourceResId > 0 || sourceUri != null)) { //本地图片用完后回收
            bitmap.recycle();
        }

        bitmap = null;
        sourceResId = 0;
        sourceUri = null;
        sampleSize = 1;
        rotation = 0;

        resetState();
        setImageBitmap(null);
        clearHistory();
    }

    /**
     * Draws canvasBitmap stretched into canvasRect after cropping it from the top-left to the
     * rect's aspect ratio. Example: a 600x900 bitmap into 1000x1000 keeps a 600x600 source; a
     * 900x600 bitmap into 1000x500 would need width 1200, which is capped at 900.
     */
    private void drawImage(Canvas canvas, RectF canvasRect) {
        if (bitmapPaint == null) {
            return;
        }

        canvas.save();
        if (canvasRect == null) {
            canvasRect = getDisplayRect();
        }

        if (canvasType == CanvasType.IMAGE && canvasBitmap != null && !canvasBitmap.isRecycled()) { //背景画布显示原图
            int bw = canvasBitmap.getWidth();
            int bh = canvasBitmap.getHeight();
            float canvasHeight = canvasRect.height();
            float canvasWidth = canvasRect.width();

            if (bw < bh) { //竖着的图片保留完整高
                bh = (int) (canvasHeight * bw / (canvasWidth * 1.0f));
                if (bh > canvasBitmap.getHeight()) {
                    bh = canvasBitmap.getHeight();
                }
            } else { //横着的图片保留完整宽
                bw = (int) (canvasWidth * bh / (canvasHeight * 1.0f));
                if (bw > canvasBitmap.getWidth()) {
                    bw = canvasBitmap.getWidth();
                }
            }

            Rect dw = new Rect(0, 0, bw, bh);
            canvas.drawBitmap(canvasBitmap, dw, canvasRect, bitmapPaint); //缩放
        }

        if (borderVisible) { //画布框
            canvas.drawRect(canvasRect, borderPaint);
        }

        canvas.restore();
    }

    /**
     * The path is copied before transforming so the stored bitmap-space path is left as it is; the
     * loupe pass sets drawOverlay to false.
     */
    private void drawBrushPath(Canvas canvas, boolean drawOverlay) {
        if (!pathEmpty) { //有刷子路径
            Path tmpPath = new Path(path);
            tmpPath.transform(imageMatrix);

            PathMeasure pathMeasure = new PathMeasure(tmpPath, false);
            float[] currentPathPoints = new float[6];
            imageMatrix.mapPoints(currentPathPoints, pathPoints);

            // The shade preview needs a moving BRUSH stroke longer than 400 view px whose end is
            // within 200 px of its start, the same closing distance fillClosedPath tests at lift.
            if (mode == EditMode.BRUSH && drawOverlay && moved
                    && pathMeasure.getLength() > 400 && isWithinDistance(currentPathPoints[0], currentPathPoints[1], 200, currentPathPoints[4], currentPathPoints[5])) {
                Path fullPath = new Path(tmpPath);
                fullPath.close(); //满面积

                overlayPaint.setStrokeWidth(brushPaint.getStrokeWidth());
                int savedLayerCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), overlayPaint);

                canvas.save();
                // From API 28 clipPath no longer accepts Region.Op.XOR, so clipOutPath is used
                // there to keep the shade off the inside of the shape.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    canvas.clipOutPath(fullPath);
                } else {
                    canvas.clipPath(fullPath, Region.Op.XOR); //镂空
                }
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), overlayPaint);
                canvas.restore();

                canvas.restoreToCount(savedLayerCount); //恢复图层
            }

            canvas.drawPath(tmpPath, brushPaint);

            //绘制刷子起点（前个点）工具
            if (mode == EditMode.BRUSH) { //BRUSH模式
                // The start icon is centred on the first path point.
                if (pathMeasure.getLength() > 0) { //现在前个点一直在起始的地方，只有再次画刷子的时候，前个点才后移。
                    canvas.drawBitmap(startIcon, currentPathPoints[0] - startIcon.getWidth() / 2f, currentPathPoints[1] - startIcon.getHeight() / 2f,
                            iconPaint);
                }

                // The end icon is drawn only while the finger is still, turned to match the
                // direction from the previous end to the current end, minus 90 degrees.
                if (!moved && (pathMeasure.getLength() > 0)) { //等待画图时重绘终点（当前点）工具
                    float cx = endIcon.getWidth() / 2f;
                    float cy = endIcon.getHeight() / 2f;
                    float angle = angleBetween(currentPathPoints[2] + cx, currentPathPoints[3] + cy, currentPathPoints[4] + cx, currentPathPoints[5] + cy);
                    Matrix iconMatrix = new Matrix();
                    iconMatrix.postRotate((angle - 90) % 360, cx, cy); //跟着曲线方向旋转
                    iconMatrix.postTranslate(currentPathPoints[4] - cx, currentPathPoints[5] - cy); //移动到点

                    canvas.drawBitmap(endIcon, iconMatrix, iconPaint);
                }
            }
        }
    }

    private float getMatrixValue(Matrix matrix, int whichValue) {
        float[] p = new float[9];
        matrix.getValues(p);
        return p[whichValue];
    }

    private boolean isInsideImage(float touchX, float touchY) {
        RectF r = getDisplayRect();
        return touchX >= r.left && touchX <= r.right && touchY >= r.top && touchY <= r.bottom; //手触位置是否在当前画面上
    }

    private boolean isWithinDistance(float x1, float y1, float distance, float x2, float y2) {
        return Math.sqrt(Math.pow(Math.abs(y2 - y1), 2) + Math.pow(Math.abs(x2 - x1), 2)) < distance;
    }

    /**
     * Moves the corner copy to the box away from the finger. The two tests run in order, so if the
     * boxes overlapped (views narrower than 476 px), the second test wins.
     */
    private void updateActiveRect() {
        if ((touchX >= leftToolRect.left) && (touchX <= leftToolRect.right) && (touchY >= leftToolRect.top) && (touchY <= leftToolRect.bottom)) {
            activeRect = rightToolRect;
        }
        if ((touchX >= rightToolRect.left) && (touchX <= rightToolRect.right) && (touchY >= rightToolRect.top) && (touchY <= rightToolRect.bottom)) {
            activeRect = leftToolRect;
        }
    }

    private void mapImagePoints() {
        if (getDrawable() == null) return;
        imagePoints[0] = 0;      //左上
        imagePoints[1] = 0;
        imagePoints[2] = getDrawable().getIntrinsicWidth();  //右上
        imagePoints[3] = 0;
        imagePoints[4] = getDrawable().getIntrinsicWidth();   //右下
        imagePoints[5] = getDrawable().getIntrinsicHeight();
        imagePoints[6] = 0;      //左下
        imagePoints[7] = getDrawable().getIntrinsicHeight();
        imageMatrix.mapPoints(imagePoints);
    }

    /**
     * Turns a view point into drawable pixels. When the scale is at most 1 it assumes a fitted,
     * centred image and uses view/bitmap ratios; above 1 it measures from the display rect.
     * Rotation uses the rotation-free scale, and flips swap the rect's edges before the second
     * branch reads it.
     */
    private PointF mapToBitmap(float touchX, float touchY) {
        RectF r = getDisplayRect();
        float[] pointFs = new float[]{touchX, touchY, 1, 1};
        float width = getWidth();
        float height = getHeight();
        float bw = getDrawable().getIntrinsicWidth();
        float bh = getDrawable().getIntrinsicHeight();

        float scale;
        float widthX = 1;

        float[] m = new float[9];
        imageMatrix.getValues(m);
        scale = Math.abs(m[Matrix.MSCALE_X]);
        if (rotation > 0) {
            scale = getImageViewScale();
        }

        if (flipY) {
            float tmp = r.bottom;
            r.bottom = r.top;
            r.top = tmp;
        }
        if (flipX) {
            float tmp = r.right;
            r.right = r.left;
            r.left = tmp;
        }

        // Example, view 1000x1000, bitmap 2000x1000, scale 0.5: it is a wide image, so fitHeight =
        // 500 and touch (500,500) maps to (1000, (500-250)/500*1000) = (1000,500), the bitmap
        // centre.
        if (scale <= 1) {
            float ratioX = bw / width;
            float ratioY = bh / height;
            int orientation;
            if (bw > bh) {
                orientation = 1;
            } else if (bw == bh) {
                orientation = 0;
            } else {
                orientation = -1;
            }
            // For a tall image this reduces to the fitted width bw*height/bh being narrower than
            // the view; x is then offset by half the side gap.
            if (orientation < 0 && (!(bw < bh) || !(bw / ratioY >= width))) {  //高图片，宽未占满
                if (orientation < 0 && bh / ratioX >= height) {
                    float fitWidth = bw / ratioY;
                    pointFs[1] = pointFs[1] / height * bh;
                    pointFs[0] = (pointFs[0] - (width - fitWidth) / 2.0f) / fitWidth * bw;
                    widthX = ratioY;
                }
            } else {  //宽图片，或宽占满的高图片
                float fitHeight = bh / ratioX;
                pointFs[0] = (pointFs[0]) / width * bw;
                pointFs[1] = (pointFs[1] - (height - fitHeight) / 2.0f) / fitHeight * bh;
                widthX = ratioX;
            }
        } else if (scale > 1) {
            // Example: rect -500..1500 (2000 wide) in a 1000 px view over a 1000 px bitmap maps
            // touch x 500 to (500+500)/2000*1000 = 500.
            float sr_w = r.width();
            float sr_h = r.height();
            widthX = bw / sr_w;
            if (sr_w >= width) {
                pointFs[0] = (pointFs[0] - r.left) / sr_w * bw;
            } else {
                pointFs[0] = ((pointFs[0] - (width - sr_w) / 2f) / sr_w) * bw;
            }
            if (sr_h >= height) {
                pointFs[1] = (pointFs[1] - r.top) / sr_h * bh;
            } else {
                pointFs[1] = ((pointFs[1]) - (height - sr_h) / 2f) / sr_h * bh;
            }
        }
        pointFs[2] = widthX;
        pointFs[3] = scale;

        return new PointF(pointFs[0], pointFs[1]);
    }

    /**
     * Coordinates are clamped to the display rect first, so every path point lies inside the
     * bitmap.
     */
    private void handleBrushTouch(MotionEvent event) {
        ViewParent parent = getParent();
        RectF displayRect = getDisplayRect();
        float x = event.getX();
        float y = event.getY();
        x = x < displayRect.left ? displayRect.left : (x > displayRect.right ? displayRect.right : x);
        y = y < displayRect.top ? displayRect.top : (y > displayRect.bottom ? displayRect.bottom : y);

        switch (event.getActionMasked()) {
            // Stops parents from intercepting the rest of the gesture and resets the corner copy
            // to the left box; touchX/touchY still hold the previous stroke's end here.
            case MotionEvent.ACTION_DOWN:
                if (brushListener != null) {
                    brushListener.setTouchActive(false);
                }

                multiTouch = event.getPointerCount() > 1;
                activeRect = leftToolRect;//默认左侧工具框
                firstPoint = true;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                if (isInsideImage(x, y)) {
                    updateActiveRect();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (multiTouch) {
                    break;
                }
                multiTouch = event.getPointerCount() > 1;
                if (multiTouch) {
                    break;
                }

                float dx = x - touchX;
                float dy = y - touchY;

                if (!moved) {
                    double distance = Math.sqrt(dx * dx + dy * dy);
                    moved = distance >= touchSlop;
                }
                if (moved) {
                    // The first move past slop either continues the last open path, when the
                    // finger is within 100 px of its end, or resets the path and starts a new one
                    // here.
                    if (firstPoint) { //初次进入有两个可能的点
                        boolean continueDrawing = !pathEmpty && isWithinDistance(touchX, touchY, 100, x, y);//在上次终点附近画时，先接上上次笔迹
                        if (continueDrawing) { //从上次停止的地方画
                            pathPoints[2] = pathPoints[4];
                            pathPoints[3] = pathPoints[5];

                            touchX = x;
                            touchY = y;

                            PointF pointF = mapToBitmap(x, y);
                            pathPoints[4] = pointF.x;
                            pathPoints[5] = pointF.y;

                            PointF nextPoint = mapToBitmap((touchX + x) / 2, (touchY + y) / 2);
                            path.quadTo(nextPoint.x, nextPoint.y, pathPoints[4], pathPoints[5]);

                            firstPoint = false;
                        } else {

                        // touchX/touchY are not updated in this branch, so the next move's segment
                        // starts from the previous stroke's end in view space while the path
                        // starts here.
                        pathEmpty = false; //从零开始画
                        downX = x;
                        downY = y;

                        PointF pointF = mapToBitmap(x, y);
                        pathPoints[0] = pointF.x;
                        pathPoints[1] = pointF.y;

                        path.reset();
                        path.moveTo(pathPoints[0], pathPoints[1]);

                        firstPoint = false;
                        }
                    } else {
                        // The previous end shifts to [2,3] before the new end is stored, which
                        // keeps the end icon's direction current.
                        pathPoints[2] = pathPoints[4];
                        pathPoints[3] = pathPoints[5];

                        touchX = x;
                        touchY = y;

                        PointF pointF = mapToBitmap(x, y);
                        pathPoints[4] = pointF.x;
                        pathPoints[5] = pointF.y;

                        path.lineTo(pathPoints[4], pathPoints[5]);
                        updateActiveRect();
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends drawing for this gesture, and clearing moved hides the
                // corner copy.
                multiTouch = true;
                moved = false;
                break;

            case MotionEvent.ACTION_UP:
                // ERASER acts on every lift; BRUSH only fills closed single-finger strokes.
                // ACTION_CANCEL is not handled here, so a cancelled path stays pending.
                if (mode == EditMode.BRUSH) {
                    fillClosedPath();
                } else if (mode == EditMode.ERASER) {
                    eraseOutside();
                }

                moved = false;

                break;
        }
        invalidate();
    }

    /**
     * A stroke released far from its start stays as an open path, so a later stroke beginning
     * within 100 px of its end continues it, and undo discards it.
     */
    private void fillClosedPath() {
        if (!multiTouch && (moved)) {
            if (isWithinDistance(downX, downY, 200, touchX, touchY)) { //按下那点在终点附近，产生全closePath
                // 路径进行形状填充
                path.close(); // 闭合路径，这样整个形状就变成了封闭区域
                RectF rectF = new RectF();
                path.computeBounds(rectF, true);
                // A zero-area bounds (a straight line or a dot) skips the clip and leaves the path
                // in place.
                if (rectF.width() > 0 && rectF.height() > 0) {
                    // The software layer is set only for the duration of the ImageEffects call and
                    // switched to hardware afterwards.
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    pushBitmap(ImageEffects.clipToPath(bitmap, path, brushWidth, brushHardness)); //image clip
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    path.reset();
                    pathEmpty = true;
                }
            } else if (firstPoint) {  //单次点击后超出范围，重置
                pathEmpty = true;
                path.reset();
            }
        }
    }

    /**
     * Runs on every ERASER lift, even after a tap with an empty path, and pushes whatever
     * cutOutPath returns.
     */
    private void eraseOutside() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pushBitmap(ImageEffects.cutOutPath(bitmap, path, brushWidth, brushHardness));
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        pathEmpty = true;
        path.reset();
    }

    /**
     * Fills only on lift or cancel; any exception from the fill leaves the bitmap and both stacks
     * unchanged.
     */
    private void handleMagicTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP) {
            PointF pointF = mapToBitmap(event.getX(), event.getY());
            try {
                pushBitmap(ImageEffects.floodFillAt(bitmap, pointF.x, pointF.y));
            } catch (Exception ignored) {
            }
        }
        invalidate();
    }

    /**
     * On error the bitmap stays null, because clearImage ran when the load started; the listener
     * is called in both cases.
     */
    public void onImageLoaded(ImageLoadTask.LoadResult result) {
        loadTask = null;

        if (result.error == null) {
            savedRotation = result.rotation;
            loadBitmap(result.bitmap, 0, result.uri, result.sampleSize, savedRotation);
        }

        updateBrushStroke();

        if (setUriListener != null) {
            setUriListener.onSetImageUriComplete(this, result.uri, result.error);
        }
    }

    public void onImageSaved(ImageSaveTask.SaveResult result) {
        saveTask = null;
        if (cutoutListener != null) {
            cutoutListener.onCutoutComplete(this, new CutoutResult(result.bitmap, result.uri, result.error, result.sampleSize));
        }
    }

    /**
     * Mirrors undo, and the undo stack is not capped here; listeners are notified even when there
     * was nothing to redo.
     */
    public void redo() {
        if (!CollectionUtil.isEmpty(redoBitmaps)) {
            undoBitmaps.add(bitmap); //加入结果bitmap
            bitmap = redoBitmaps.lastElement();
            redoBitmaps.remove(CollectionUtil.size(redoBitmaps) - 1);

            setImageBitmap(bitmap);
        }
        postInvalidate();
        notifyUndoState();
        notifyRedoState();
    }

    public void setImageUri(Uri source) {
        layoutDone = false;
        setImageUriAsync(source);
    }

    /**
     * An untouched background is composed at bitmap size: optional white fill, the default
     * background when showOriginal is false, then the bitmap. Once the background has been
     * replaced, the view's drawing cache is saved instead, at view size and including everything
     * onDraw shows.
     */
    public void saveImage(Uri saveUri, boolean makeTransparent, boolean clearBackChildView) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        ImageSaveTask imageSaveTask = (saveTask != null) ? saveTask.get() : null;
        if (imageSaveTask != null) {
            imageSaveTask.cancel(true);
        }

        Bitmap cutoutBitmap = null;
        if (canvasBitmap == defaultCanvas || canvasBitmap == null) { //没操作过画布，相当于cutoutBitmap
            cutoutBitmap = BitmapCreator.create(bitmap.getWidth(), bitmap.getHeight());
            Canvas cacheCanvas = new Canvas(cutoutBitmap);
            if (clearBackChildView) cacheCanvas.drawColor(Color.WHITE);
            if (!showOriginal && canvasBitmap != null) {
                drawImage(cacheCanvas, new RectF(0, 0, cutoutBitmap.getWidth(), cutoutBitmap.getHeight()));
            }
            cacheCanvas.drawBitmap(bitmap, 0, 0, null);
        } else {  //操作过画布
            buildDrawingCache();
            cutoutBitmap = getDrawingCache();
        }

        saveTask = new WeakReference<>(new ImageSaveTask(this, cutoutBitmap, saveUri, Bitmap.CompressFormat.PNG, 100, makeTransparent));
        saveTask.get().execute();
    }

    /**
     * showOriginal true restores the default background; false shows the caller's bitmap behind
     * the cut-out.
     */
    public void setOriginalVisible(Bitmap originBitmap, boolean visible) {
        showOriginal = visible;
        if (visible) {
            canvasBitmap = defaultCanvas;
        } else {
            canvasBitmap = originBitmap;
        }
        postInvalidate();
    }

    public void setBrushOperateListener(BrushOperateListener listener) {
        this.brushListener = listener;
    }

    /**
     * An unfinished path is discarded first; only when none exists is a bitmap moved from the undo
     * stack to the redo stack.
     */
    public void undo() {
        if (!path.isEmpty()) {
            path.reset();
        } else if (!CollectionUtil.isEmpty(undoBitmaps)) { //取消修改前结果的bitmap
            redoBitmaps.add(bitmap);
            bitmap = undoBitmaps.lastElement();
            undoBitmaps.remove(CollectionUtil.size(undoBitmaps) - 1); //已经被使用的，不能再去作为redo的结果了

            setImageBitmap(bitmap);
        }
        postInvalidate();
        notifyUndoState();
        notifyRedoState();
    }

    /**
     * Keeps the stroke covering brushWidth bitmap pixels at any zoom. Example: 50 at scale 0.27
     * gives 13.5 view px.
     */
    public void updateBrushStroke() {
        float scale = getImageViewScale();
        if (brushPaint != null) {
            brushPaint.setStrokeWidth(brushWidth * scale); //适配放大倍数，画笔配合线条宽
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        postInvalidate(); //触发onDraw
    }

    /**
     * A null uri is ignored. Otherwise the pending load is cancelled and the image and history are
     * cleared before the new task starts; the result arrives in onImageLoaded.
     */
    public void setImageUriAsync(Uri imageUri) {
        if (imageUri != null) {
            ImageLoadTask imageLoadTask = (loadTask != null) ? loadTask.get() : null;
            if (imageLoadTask != null) {
                imageLoadTask.cancel(true);
            }

            clearImage();
            loadTask = new WeakReference<>(new ImageLoadTask(this, imageUri));
            loadTask.get().execute();
        }
    }

    /**
     * Setting the same mode does nothing. Drag is enabled only in DRAG mode, the listener hears
     * the old mode leaving before the new one entering, and any stroke in progress is dropped.
     */
    public void setMode(EditMode newMode) {
        if (mode == newMode) return;
        preMode = mode;
        mode = newMode;
        if (gestureDetector != null) {
            gestureDetector.setDragEnabled(mode == EditMode.DRAG);
        }
        if (brushListener != null) {
            if (preMode == EditMode.HISTORY) {
                brushListener.onHistoryModeChanged(false);
            } else if (preMode == EditMode.BACKGROUND) {
                brushListener.onBackgroundModeChanged(false);
            }

            if (mode == EditMode.HISTORY) {
                brushListener.onHistoryModeChanged(true);
            } else if (mode == EditMode.BACKGROUND) {
                brushListener.onBackgroundModeChanged(true);
            }
        }
        resetState();
        invalidate();
    }

    /**
     * The detector is created once and kept. Disabling does not remove it, but onTouchEvent only
     * feeds it while enabled.
     */
    public void setMultiTouchEnabled(boolean enableMulti) {
        if (multiTouchEnabled != enableMulti) {
            multiTouchEnabled = enableMulti;
            if (multiTouchEnabled && gestureDetector == null) {
                gestureDetector = GestureDetectors.create(getContext(), new MultiTouchHandler());
            }
        }
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setUriListener = listener;
    }

    public void setOnCutoutImageCompleteListener(OnCutoutCompleteListener listener) {
        cutoutListener = listener;
    }

    /**
     * Changing the width also shows the centre tip circle, which stays until
     * setShowBrushWidthTip(false).
     */
    public void setBrushWidth(int brushWidth) {
        if (this.brushWidth != brushWidth) {
            this.brushWidth = brushWidth;
            brushTipVisible = true;
            updateBrushStroke();
            postInvalidate();
        }
    }

    public void setShowBrushWidthTip(boolean visible) {
        if (brushTipVisible != visible) {
            brushTipVisible = visible;
            postInvalidate();
        }
    }

    /**
     * drawImage paints the background only for IMAGE.
     */
    public enum CanvasType {IMAGE, BLACK, WHITE}

    /**
     * onTouchEvent routes only BRUSH, ERASER and MAGIC to touch handlers; DRAG works through the
     * detector.
     */
    public enum EditMode {AI_CUTOUT, DRAG, BRUSH, ERASER, MAGIC, HISTORY, BACKGROUND, CUTOUT, STROKE, NULL}

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(WSCutoutBrushImageView view, Uri uri, Exception error);
    }

    public interface OnCutoutCompleteListener {
        void onCutoutComplete(WSCutoutBrushImageView view, CutoutResult result);
    }

    /**
     * Holds a save result for OnCutoutCompleteListener; all fields are final.
     */
    public static class CutoutResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        public CutoutResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Bitmap getBitmap() { return bitmap; }

        public Uri getUri() { return uri; }

        public Exception getError() { return error; }

        public int getSampleSize() { return sampleSize; }
    }

    /**
     * setTouchActive is called with false when a brush gesture goes down and with true on any lift
     * or cancel.
     */
    public interface BrushOperateListener {
        void onUndoStateChanged(boolean canUndo);

        void onHistoryModeChanged(boolean active);

        void onBackgroundModeChanged(boolean active);

        void onRedoStateChanged(boolean canRedo);

        void setTouchActive(boolean touchActive);
    }

    private class MultiTouchHandler implements MultiTouchDetector.MultiTouchListener {
        @Override
        public void onDrag(float dx, float dy) {
            // Moves only while the detector reports a drag, which setMode enables in DRAG mode
            // alone; drags are not clamped.
            if (gestureDetector.isDragging()) {
                imageMatrix.postTranslate(dx, dy);
                setImageMatrix(imageMatrix);
            }
        }

        @Override
        public void onScale(float scale, float focusX, float focusY) {
            // Trims the factor so the resulting scale stays within minScale..maxScale. Example: s
            // 5, maxScale 5.27, factor 1.2 would give 6, so the factor becomes 1.054. The
            // translation is then clamped and the stroke width rescaled.
            if (imageMatrix != null) {
                float s = getImageViewScale();
                if (s >= maxScale && scale >= 1) {
                    return;
                }
                if (s <= minScale && scale <= 1) {
                    return;
                }
                if (s * scale < minScale) {
                    scale = minScale / s;
                }
                if (s * scale > maxScale) {
                    scale = maxScale / s;
                }
                imageMatrix.postScale(scale, scale, focusX, focusY);

                clampTranslation();

                setImageMatrix(imageMatrix);

                updateBrushStroke();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background fills the whole view, then the superclass draws the image through
        // imageMatrix, then the stroke goes on top.
        drawImage(canvas, new RectF(0,0,getWidth(),getHeight()));
        super.onDraw(canvas);
        drawBrushPath(canvas, true);

        if (moved) { //有笔画绘制时，保持画布小透视
            canvas.save();
            // The copy is the same scale, only shifted by getCanvasTransX/Y, and is drawn without
            // the shade overlay.
            canvas.clipRect(activeRect);

            canvas.translate(getCanvasTransX(), getCanvasTransY());

            super.onDraw(canvas);

            drawBrushPath(canvas, false);

            canvas.restore();

            canvas.drawRect(activeRect, boundsPaint);
        }

        if (brushTipVisible) {  //画布中心的刷子宽度提示
            RectF displayRect = getDisplayRect();
            canvas.drawCircle(displayRect.centerX(), displayRect.centerY(), brushWidth * getImageViewScale() / 2f, PaintUtil.createColorPaint(ColorUtil.parse("#AFFC3840")));
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits the image once per load; setImageUri clears layoutDone. The box left/right values
        // are in the view's own coordinates, so the boxes line up with touch coordinates.
        if (bitmap != null && !bitmap.isRecycled() && !layoutDone) {
            layoutDone = true;
            fitToView(); //bitmap decode完在这执行
        }
        // Recomputed on every layout: 230 px squares inset 8 px from the top-left and top-right
        // corners.
        leftToolRect.set(8, 8, 8 + 230, 8 + 230);
        rightToolRect.set(right - left - 8 - 230, 8, right - left - 8, 8 + 230);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled, the detector sees every event, whatever the mode.
        if (gestureDetector != null && multiTouchEnabled) {
            gestureDetector.onTouchEvent(event);
        }

        switch (mode) {
            case BRUSH:
            case ERASER:
                handleBrushTouch(event);
                break;
            case MAGIC:
                handleMagicTouch(event);
                break;
        }

        // Consuming every event keeps the whole gesture here; after lift or cancel, undo state is
        // refreshed because an open path may remain.
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP) {
            notifyUndoState();
            if (brushListener != null) {
                brushListener.setTouchActive(true);
            }
        }

        return true;
    }
}
