/*
 * Animates caption lines: prepare renders each line once into a bitmap capped at 1000 px per side,
 * and the protected helpers draw those bitmaps with eased transforms. draw(Canvas, long) renders
 * nothing until prepare has run, then hands off to the three-argument draw, whose body is empty in
 * this class. Each helper takes a progress from 0 to 1, a bitmap and a placement matrix, draws one
 * frame and returns that matrix; while mIsInitMatrix is true it skips the drawing, so initMatrix
 * can replay each line's start and end times to gather matrices. blockMove and getMoveDistance
 * read the per-line and per-block matrices held in mLineMatrix and mBlockMatrix.
 */
package com.valnero.animation.captions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;
import com.valnero.animation.textstyles.geci.TextAnimationDrawListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AllLineTextAnimationDrawable extends GeciTextAnimationDrawable {
    protected Float[] mScales;
    protected int mLeftMargin = 0;
    protected int mTopMargin = 0;
    protected int mRightMargin = 0;
    protected int mBottomMargin = 0;
    protected int mLineMargin = 0;
    /**
     * Upper limit on a line's entry animation, used by getLineProgress, so a long line still
     * finishes animating within 700 ms.
     */
    protected int mMaxAnimationDurationMs = 700;
    protected boolean mIsVertical = false;
    /**
     * One bitmap per entry in mLineInfos, in the same order; prepare rebuilds it and getLineBitmap
     * indexes it directly.
     */
    private ArrayList<Bitmap> mLineBitmaps = new ArrayList<>();
    private boolean isPrepared = false;
    /**
     * Applied to the canvas in prepare so the scaled text is anti-aliased and bitmap-filtered.
     */
    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Placement matrix per line index; blockMove and getMoveDistance need entries for each index
     * they touch, and initMatrix treats the map as complete once it has one entry per line.
     */
    protected HashMap<Integer, Matrix> mLineMatrix = new HashMap<>();
    /**
     * Keyed from 1 up to the block count, one matrix per nesting level applied by blockMoveInner.
     */
    protected HashMap<Integer, Matrix> mBlockMatrix = new HashMap<>();
    protected HashMap<Integer, Float> mScaleRatios = new HashMap<>();
    /**
     * When true, every drawing helper only builds and returns its matrix, so the same draw code
     * can run as a measuring pass.
     */
    protected boolean mIsInitMatrix = false;

    public AllLineTextAnimationDrawable(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
        // The listener shares the inherited per-line size, word, progress and position collections
        // rather than copies of them.
        mDrawListener = new TextAnimationDrawListener(mContext
                , allLinesWh
                , allLinesWordList
                , allLinesWordProgress
                , allLinesWordPosList, null, null, null);
        isPrepared = false;
    }

    /**
     * 一段整体运动
     *
     * @param blockCount
     */

    private void blockMoveInner(Canvas canvas, int blockCount) {
        if (blockCount == 1) {
            canvas.save();
            canvas.concat(mBlockMatrix.get(1));
            drawBitmap(canvas, mLineMatrix.get(0), getLineBitmap(0));
            canvas.restore();
        } else if (blockCount >= 2) {
            canvas.save();
            canvas.concat(mBlockMatrix.get(blockCount));
            blockMoveInner(canvas, blockCount - 1);
            drawBitmap(canvas, mLineMatrix.get(blockCount - 1), getLineBitmap(blockCount - 1));
            canvas.restore();
        }
    }


    /**
     * 得到缓存图片的存储路径
     */
    private String getCacheFilePath(LineInfo lineInfo) {
        // Builds a PNG path in a textAnimation folder under the app's external files directory,
        // creating the folder if it is absent.
        File outFilePath = mContext.getExternalFilesDir(null);
        String outPutPath = outFilePath.getPath() + "/textAnimation";
        if (!new File(outPutPath).exists()) {
            new File(outPutPath).mkdirs();
        }
        String finallyTime = ".png";
        // The file name comes from the hash of the line's string form, so lines with equal
        // toString output map to the same file.
        int lineKey = lineInfo.toString().hashCode();
        String string = lineKey + finallyTime;
        File file = new File(outPutPath, string);
        return file.getAbsolutePath();
    }

    /**
     * 加速减速 效果
     *
     * @param progress
     * @return
     */
    protected float accelerationDeceleration(float progress) {
        // Sine ease-in-out: progress 0 gives 0, 0.5 gives 0.5 and 1 gives 1, slow at both ends.
        return (float) ((Math.sin(progress * Math.PI - Math.PI * 0.5) + 1) * 0.5);
    }

    /**
     * 用blockcount整体运动
     *
     * @param blockCount
     */
    protected void blockMove(Canvas canvas, int blockCount) {
        blockMoveInner(canvas, blockCount);
    }

    /**
     * 根据不同进度 画出透明度不同的图形
     *
     * @param progress 进度
     * @param bp       bitMap
     * @param matrix   矩阵
     */
    protected Matrix changeAlpha(Canvas canvas, float progress, Bitmap bp, Matrix matrix) {
        if (mIsInitMatrix) {
            return matrix;
        }
        // With 2p − p², progress 0.5 gives alpha 0.75, i.e. 191 out of 255.
        float alpha = uniformDeceleration(progress);
        canvas.save();
        canvas.concat(matrix);
        Paint paint = new Paint();
        paint.setAlpha((int) (alpha * 255));
        canvas.drawBitmap(bp, 0, 0, paint);
        canvas.restore();
        return matrix;
    }

    /**
     * 将矩形组成一个整体
     * 只适用于 无旋转的矩形
     *
     * @param rectFS 矩形
     * @return 整体的矩形
     */

    protected RectF combineAreas(ArrayList<RectF> rectFS) {
        // Null or empty input yields null rather than an empty rectangle.
        if (rectFS == null || rectFS.isEmpty()) {
            return null;
        }
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        // Seeding from the first rectangle keeps the origin out of the result, e.g. (0,0,10,10)
        // and (5,-2,20,8) combine to (0,-2,20,10).
        for (int i = 0; i < rectFS.size(); i++) {
            RectF rectF = rectFS.get(i);
            if (i == 0) {
                left = rectF.left;
                top = rectF.top;
                right = rectF.right;
                bottom = rectF.bottom;
            } else {
                if (rectF.left < left) {
                    left = rectF.left;
                }
                if (rectF.top < top) {
                    top = rectF.top;
                }
                if (rectF.right > right) {
                    right = rectF.right;
                }
                if (rectF.bottom > bottom) {
                    bottom = rectF.bottom;
                }
            }
        }
        return new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas, long timeMs) {
        // Nothing is drawn until prepare has filled the line bitmaps.
        if (!isPrepared) {
            return;
        }
        draw(canvas, timeMs, false);
    }

    protected Matrix drawBitmap(Canvas canvas, Matrix matrix
            , Bitmap bitmap) {
        if (mIsInitMatrix) {
            return matrix;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        return matrix;
    }

    /**
     * 旋转 bitMap
     *
     * @param canvas
     * @param degrees 旋转多少度
     * @param x       旋转的中心坐标
     * @param y       旋转的中心坐标
     */
    protected Matrix drawBitmapRotate(Canvas canvas, Matrix matrix
            , Bitmap bitmap, float degrees, float x, float y) {
        if (mIsInitMatrix) {
            return matrix;
        }
        canvas.save();
        Matrix rotateMatrix = new Matrix();
        // The rotation pivots on (x, y) in the current canvas space and wraps the bitmap's own
        // matrix, so the placed bitmap turns about that point.
        rotateMatrix.postRotate(degrees, x, y);
        canvas.concat(rotateMatrix);
        drawBitmap(canvas, matrix, bitmap);
        canvas.restore();
        return matrix;
    }

    @Override
    protected int getCurrentLineIndex(long timeMs) {
        // Returns the last line, by list order, whose begin time is at or before timeMs, or -1
        // before the first line starts.
        int currentLineIndex = -1;
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            long beginTime = info.getBeginTime();
            long duration = info.getDuration();
            if (timeMs >= beginTime) {
                currentLineIndex = i;
            }
        }
        return currentLineIndex;
    }

    protected Bitmap getLineBitmap(int lineIndex) {
        return mLineBitmaps.get(lineIndex);
    }

    /**
     * @param timeMs     当前时间
     * @param beginTime  开始时间
     * @param totalDurMs 耗时
     * @return 入参比例 0-1
     */
    protected float getLineProgress(long timeMs, long beginTime, long totalDurMs) {

        // The animation length is the line duration capped at mMaxAnimationDurationMs, e.g. a 2000
        // ms line animates over 700 ms.
        long duration = totalDurMs > mMaxAnimationDurationMs ? mMaxAnimationDurationMs :
                totalDurMs;
        if (timeMs < beginTime) {
            return 0;
        } else if (timeMs < beginTime + duration - 39) {
            return (float) ease((timeMs - beginTime) * 1f / duration);
        } else {
            return 1;
        }
    }

    /**
     * @param blockCount 负责运动的块数 从1开始 包括1
     * @return 运动区域长度
     */
    protected int getMoveDistance(int blockCount) {
        float lineMargin = 0;
        if (mLineInfos != null && mLineInfos.size() > 0) {
            // The first line's margin, scaled by 100, is used as the gap for every pair of lines.
            lineMargin = mLineInfos.get(0).getLineMargin() * 100;
        }
        RectF preRect = new RectF(0, 0, getLineBitmap(blockCount - 1).getWidth()
                , getLineBitmap(blockCount - 1).getHeight());
        // Both rectangles are mapped through the line matrices, so initMatrix must have run for
        // indices blockCount-1 and blockCount.
        mLineMatrix.get(blockCount - 1).mapRect(preRect);
        RectF currentRect = new RectF(0, 0, getLineBitmap(blockCount).getWidth(),
                getLineBitmap(blockCount).getHeight());
        mLineMatrix.get(blockCount).mapRect(currentRect);
        // Centre-to-centre distance between two adjacent lines, e.g. mapped heights 40 and 60 with
        // margin 0.2 give 20 + 30 + 20 = 70.
        return (int) (preRect.height() / 2 + currentRect.height() / 2 + lineMargin);
    }

    protected void initMatrix(Canvas canvas) {
        // Skipped once there is a line matrix for each line, so the measuring pass runs only while
        // entries are missing.
        if (mLineMatrix.size() == mLineInfos.size()) {
            return;
        }
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            // Each line is replayed at its start and at its end, with begin time and duration
            // multiplied by 1000 to form timeMs.
            draw(canvas, info.getBeginTime() * 1000L, true);
            draw(canvas, (info.getBeginTime() + info.getDuration()) * 1000L, true);
        }
    }

    /**
     * 将每句歌词的缩放比计算出来
     */

    protected void initScaleRatio(int padding) {
        // Computed once; the early return assumes the line list has not changed size since.
        if (mScaleRatios.size() == mLineInfos.size()) {
            return;
        }
        for (int i = 0; i < mLineInfos.size(); i++) {
            // Fits each line into 600 minus padding, never enlarging it, e.g. padding 40 and width
            // 800 give 0.7, while width 400 gives 1.
            float ratio = (600 - padding) * 1.0f / getLineBitmap(i).getWidth();
            if (1 > ratio) {
                mScaleRatios.put(i, ratio);
            } else {
                mScaleRatios.put(i, 1f);
            }
        }
    }


    protected Matrix offsetY(Canvas canvas, float progress
            , Bitmap bp, float startY, float endY, Matrix matrix) {
        if (mIsInitMatrix) {
            return matrix;
        }
        float accelerationDeceleration = accelerationDeceleration(progress);
        // Eases between the two offsets, e.g. start 0, end 100 and progress 0.5 give 50, then
        // translates after the placement matrix.
        float finallyY = startY + (endY - startY) * accelerationDeceleration;
        canvas.save();
        canvas.concat(matrix);
        Matrix translateMatrix = new Matrix();
        translateMatrix.postTranslate(0, finallyY);
        canvas.concat(translateMatrix);
        canvas.drawBitmap(bp, 0, 0, new Paint());
        canvas.restore();
        return matrix;
    }

    public void prepare() {
        // Clearing first lets prepare run again without duplicating bitmaps.
        mLineBitmaps.clear();
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo lineInfo = mLineInfos.get(i);
            String cacheFilePath = getCacheFilePath(lineInfo);
            Rect wh = allLinesWh.get(lineInfo.getId());
            float realBitmapWidth = wh.width();
            float realBitmapHeight = wh.height();
            float bitmapWidth = realBitmapWidth;
            float bitmapHeight = realBitmapHeight;
            float limitWidth = 1000;
            float limitHeight = 1000;
            // Caps the width at 1000 and scales the height to match, e.g. 2000x500 becomes
            // 1000x250.
            if (bitmapWidth > limitWidth) {
                bitmapHeight = wh.height() * limitWidth / wh.width();
                bitmapWidth = limitWidth;
            }

            // The second cap works from the original size, e.g. 3000x4000 first becomes 1000x1333,
            // then 750x1000.
            if (bitmapHeight > limitHeight) {
                bitmapWidth = wh.width() * limitHeight / wh.height();
                bitmapHeight = limitHeight;
            }
            Bitmap bitmap = Bitmap.createBitmap((int) bitmapWidth, (int) bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(bitmap);
            mCanvas.setDrawFilter(drawFilter);
            // Both sides shrink by the same factor, so one uniform canvas scale maps the full-size
            // line drawing onto the smaller bitmap.
            float scale = bitmapWidth / realBitmapWidth;
            mCanvas.scale(scale, scale);
            int alpha = 255;
            // Each line is drawn at time 0 in opaque white, so the cached bitmap is the fixed look
            // that the helpers then transform.
            drawLine(mCanvas, 0L, lineInfo, mCanvas.getWidth(), mCanvas.getHeight(), alpha, Color.WHITE, 0f);
            mLineBitmaps.add(bitmap);
        }
        isPrepared = true;
    }

    @Override
    public void release() {
        setDrawConfig(null);
    }

    /**
     * 加速匀速旋转BitMap
     *
     * @param canvas
     * @param progress 进度
     * @param bp       要显示的bitMap
     * @param fromY    开始的X的角度 [0,360)
     * @param toY      最终的X的角度
     */
    protected Matrix rotateX(Canvas canvas, float progress, Bitmap bp, float fromY
            , float toY, Matrix matrix, boolean isConstant) {
        if (mIsInitMatrix) {
            return matrix;
        }
        // isConstant picks p² (slow start); otherwise 2p − p² (fast start, slow end).
        float v = isConstant ? constantAcceleration(progress) : uniformDeceleration(progress);
        float currentDegrees = fromY + (toY - fromY) * v;
        Matrix rotateXMatrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateX(currentDegrees);
        camera.getMatrix(rotateXMatrix);
        camera.restore();

        canvas.save();
        RectF rectF = new RectF(0, 0, bp.getWidth(), bp.getHeight());
        matrix.mapRect(rectF);
        // Moving the pivot to the bitmap's bottom centre makes the tilt hinge on its bottom edge.
        rotateXMatrix.preTranslate(-bp.getWidth() / 2, -bp.getHeight());
        rotateXMatrix.postTranslate(bp.getWidth() / 2, bp.getHeight());
        canvas.concat(matrix);
        canvas.concat(rotateXMatrix);
        canvas.drawBitmap(bp, 0, 0, null);
        canvas.restore();
        return matrix;
    }

    /**
     * 加速匀速旋转BitMap
     *
     * @param canvas
     * @param progress 进度
     * @param bp       要显示的bitMap
     * @param fromY    开始的Y的角度 [0,360)
     * @param toY      最终的Y的角度
     */
    protected Matrix rotateY(Canvas canvas, float progress, Bitmap bp, float fromY
            , float toY, Matrix matrix, boolean isConstant) {
        if (mIsInitMatrix) {
            return matrix;
        }
        float v = isConstant ? constantAcceleration(progress) : uniformDeceleration(progress);
        float currentDegrees = fromY + (toY - fromY) * v;
        Matrix rotateYMatrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateY(currentDegrees);
        camera.getMatrix(rotateYMatrix);
        camera.restore();

        canvas.save();

        RectF rectF = new RectF(0, 0, bp.getWidth(), bp.getHeight());
        matrix.mapRect(rectF);
        // Pivots at the bitmap centre, using integer halves, so a 101 px width pivots at 50.
        rotateYMatrix.preTranslate(-bp.getWidth() / 2, -bp.getHeight() / 2);
        rotateYMatrix.postTranslate(bp.getWidth() / 2, bp.getHeight() / 2);
        canvas.concat(matrix);
        canvas.concat(rotateYMatrix);
        canvas.drawBitmap(bp, 0, 0, null);
        canvas.restore();
        return matrix;
    }

    /**
     * 均速改变角度 3D效果
     *
     * @param canvas
     * @param progress 进度
     * @param bp       要显示的bitMap
     * @param fromZ    开始的Z的角度 [0,360)
     * @param toZ      最终的Z的角度
     */
    protected Matrix rotateZ(Canvas canvas, float progress, Bitmap bp, float fromZ, float toZ, Matrix matrix) {
        if (mIsInitMatrix) {
            return matrix;
        }
        // Angle changes linearly with progress, with no easing.
        float currentDegrees = fromZ + (toZ - fromZ) * progress;
        Matrix rotateZMatrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateZ(currentDegrees);
        camera.getMatrix(rotateZMatrix);
        camera.restore();

        canvas.save();
        RectF rectF = new RectF(0, 0, bp.getWidth(), bp.getHeight());
        matrix.mapRect(rectF);
        rotateZMatrix.preTranslate(-bp.getWidth() / 2, -bp.getHeight() / 2);
        rotateZMatrix.postTranslate(bp.getWidth() / 2, bp.getHeight() / 2);
        canvas.concat(matrix);
        canvas.concat(rotateZMatrix);
        canvas.drawBitmap(bp, 0, 0, null);
        canvas.restore();
        return matrix;
    }

    /**
     * 以左上角为中心点旋转
     *
     * @param canvas
     * @param progress 进度
     * @param bp       bitMap
     * @param fromZ    开始角度
     * @param toZ      结束角度
     */
    protected Matrix rotateZLeftPoint(Canvas canvas, float progress, Bitmap bp, float fromZ, float toZ, Matrix matrix) {
        if (mIsInitMatrix) {
            return matrix;
        }
        float currentDegrees = fromZ + (toZ - fromZ) * progress;
        Matrix rotateZMatrix = new Matrix();
        Camera camera = new Camera();
        camera.save();
        camera.rotateZ(currentDegrees);
        camera.getMatrix(rotateZMatrix);
        camera.restore();

        canvas.save();

        RectF rectF = new RectF(0, 0, bp.getWidth(), bp.getHeight());
        matrix.mapRect(rectF);
        // Zero offsets keep the pivot at the bitmap's top-left corner, in the space set by the
        // placement matrix.
        rotateZMatrix.preTranslate(0, 0);
        rotateZMatrix.postTranslate(0, 0);
        canvas.concat(matrix);
        canvas.concat(rotateZMatrix);
        canvas.drawBitmap(bp, 0, 0, null);
        canvas.restore();
        return matrix;
    }

    /**
     * 从中心开始渐渐显示
     *
     * @param progress 进度
     * @param bitmap   要显示的图片
     * @param matrix   矩阵
     */
    protected Matrix showGraduallyFromCenter(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        if (mIsInitMatrix) {
            return matrix;
        }
        float v = uniformDeceleration(progress);

        // The clears below run inside this offscreen layer, so they erase only the line just drawn
        // and not what lies underneath.
        int id = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(),
                Canvas.ALL_SAVE_FLAG);
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Clears the left strip so a centred band of width v·w stays, e.g. w 200 and progress 0.5
        // give v 0.75, clearing 0–25 and 175–200.
        canvas.drawRect(new RectF(0, 0, (1 - v) * bitmap.getWidth() / 2f, bitmap.getHeight())
                , paint);
        canvas.drawRect(new RectF(bitmap.getWidth() / 2
                        + v * bitmap.getWidth() / 2f, 0
                , bitmap.getWidth(), bitmap.getHeight()), paint);
        canvas.restoreToCount(id);
        return matrix;
    }

    /**
     * 从左侧开始渐渐显示字
     *
     * @param canvas
     * @param progress 进度
     * @param bitmap   要显示的图片
     * @param matrix   矩阵
     */
    protected Matrix showGraduallyFromLeft(Canvas canvas, float progress, Bitmap bitmap, Matrix matrix) {
        if (mIsInitMatrix) {
            return matrix;
        }
        canvas.save();
        canvas.concat(matrix);
        // The layer is opened after the concat, so its bounds are the canvas size in the bitmap's
        // transformed space.
        int id = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), new Paint(),
                Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Reveal is linear in progress, e.g. progress 0.3 on a 200 px bitmap shows 0–60.
        canvas.drawRect(new RectF(progress * bitmap.getWidth(), 0
                , bitmap.getWidth(), bitmap.getHeight()), paint);
        canvas.restoreToCount(id);
        canvas.restore();

        return matrix;
    }

    protected Matrix getMatrix(Bitmap bitmap, float scaleRatio, float x, float y) {
        return getMatrix(bitmap, scaleRatio, scaleRatio, x, y);
    }

    protected Matrix getMatrix(Bitmap bitmap, float xScaleRatio, float yScaleRatio, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.preScale(xScaleRatio, yScaleRatio);
        /**
         * 由于在已缩放的情况下 只能在Postxxxx上做文章  drawtext时传的x，y都是缩放过的
         * 只能再予以还原
         */
        float postX = x - xScaleRatio * bitmap.getWidth() / 2;
        float postY = y - yScaleRatio * bitmap.getHeight() / 2;
        // Scales first and then translates, so the scaled bitmap's centre lands on (x, y), e.g.
        // 200x100 at 0.5 with (300, 200) gives an offset of (250, 175).
        matrix.postTranslate(postX, postY);
        return matrix;
    }

    protected Matrix drawBitmap(Canvas canvas, Bitmap bitmap, float scaleRatio, float x, float y) {
        Matrix matrix = getMatrix(bitmap, scaleRatio, x, y);
        if (mIsInitMatrix) {
            return matrix;
        }
        drawBitmap(canvas, matrix, bitmap);
        return matrix;
    }

    protected Matrix drawBitmap(Canvas canvas, Bitmap bitmap, float xScaleRatio, float yScaleRatio, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.preScale(xScaleRatio, yScaleRatio);
        /**
         * 由于在已缩放的情况下 只能在Postxxxx上做文章  drawtext时传的x，y都是缩放过的
         * 只能再予以还原
         */
        float postX = x - xScaleRatio * bitmap.getWidth() / 2;
        // Same placement as getMatrix with separate scales, built inline; the matrix is returned
        // even when nothing is drawn.
        float postY = y - yScaleRatio * bitmap.getHeight() / 2;
        matrix.postTranslate(postX, postY);
        if (mIsInitMatrix) {
            return matrix;
        }
        drawBitmap(canvas, matrix, bitmap);
        return matrix;
    }

    @Override
    protected float constantAcceleration(float progress) {
        // Quadratic ease-in: progress 0.5 gives 0.25.
        return progress * progress;
    }

    /**
     * 画出动画的bitmap
     *
     * @param canvas
     * @param timeMs        当前应该显示的时间
     * @param needInitinate
     */
    public void draw(Canvas canvas, long timeMs, boolean needInitinate) {
    }

    /**
     * S曲线加速减速
     *
     * @param progress
     * @return
     */
    protected float trans2EasyInEasyOut(float progress) {
        // Two parabolas that meet at 0.5, e.g. 0.25 gives 0.125 and 0.75 gives 0.875.
        if (progress < 0.5f) {
            return 2 * progress * progress;
        } else {
            return -2 * progress * progress + progress * 4 - 1;
        }
    }

    /**
     * 匀速减速
     *
     * @param progress
     * @return
     */
    @Override
    protected float uniformDeceleration(float progress) {
        // Quadratic ease-out: 0 gives 0, 0.5 gives 0.75 and 1 gives 1.
        return 2 * progress - progress * progress;
    }
}
