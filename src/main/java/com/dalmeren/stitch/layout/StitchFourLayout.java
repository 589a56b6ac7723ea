/*
 * Arranges four images as zoomable PhotoViews inside a ConstraintLayout and renders the same
 * arrangement into one stitched image file. createPhotoViews builds the views and starts loading
 * imagePaths 0 to 3. layoutPhotoViews must run after it, because it reads the views' ids to wire
 * their constraints; layoutMode picks one of four fixed arrangements or, for any other value, a
 * two-by-two grid whose split fractions setLayoutMode stores. composeAsync later reads each view's
 * current display rect, which reflects the user's zoom, and maps it into a pixel rectangle of the
 * stitchWidth by stitchHeight canvas using the rect method that matches layoutMode. Those four
 * rectangles, each paired with the photoParams entry at its index, go to stitcher.stitch, and the
 * resulting path is handed to the caller's action.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import app.util.Logger;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;

import model.PhotoRectInfo;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;
import callback.ActionCallback;

import rx.Observable;
import rx.Subscriber;

import rx.schedulers.Schedulers;

/**
 * Each arrangement is described twice: once as constraints in layoutPhotoViews and once as pixel
 * cells in the matching rect method. A change to one must be mirrored in the other, or the saved
 * image will not match what is on screen.
 */
public class StitchFourLayout extends BaseStitchLayout {
    /**
     * Views for imagePaths 0 to 3, in that order; index i of every rect array and of photoParams
     * refers to photoView i+1.
     */
    private PhotoView photoView1;
    private PhotoView photoView2;
    private PhotoView photoView3;
    private PhotoView photoView4;

    /**
     * Grid fractions, used only when layoutMode is none of 1 to 4. heightRatio1 is the share of
     * the stitched height given to the top-left cell; the bottom-left cell takes the rest.
     */
    private float heightRatio1 = 0.5f;
    /**
     * Share of the width given to the top-left cell; the top-right cell takes the rest.
     */
    private float widthRatio1 = 0.5f;

    /**
     * Share of the width given to the bottom-left cell, so the bottom row may split at a different
     * x than the top row; the bottom-right cell takes the rest.
     */
    private float widthRatio3 = 0.5f;
    /**
     * Share of the height given to the top-right cell, letting the right column split at a
     * different y than the left column; the bottom-right cell takes the rest. All four fractions
     * start at 0.5, which gives an even grid.
     */
    private float heightRatio2 = 0.5f;

    public StitchFourLayout(Context context) {
        super(context);
    }

    public StitchFourLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchFourLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Four images: createPhotoViews and composeStitchedImage both read imagePaths 0 to 3 and would
     * fail on a shorter list.
     */
    @Override
    protected int getLayoutCount() {
        return 4;
    }

    /**
     * Gives each view a fixed resource id, which the constraints in layoutPhotoViews refer to.
     * Each view is made zoomable because the zoom and pan the user applies change the display rect
     * that composition reads later. Glide loads each file into its view asynchronously, so an
     * image may appear after this method returns.
     */
    @Override
    protected void createPhotoViews(Context context) {
        photoView1 = new PhotoView(context);
        photoView1.setId(R.id.stitchLayoutView1);
        photoView1.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(0))).into(photoView1);

        photoView2 = new PhotoView(context);
        photoView2.setId(R.id.stitchLayoutView2);
        photoView2.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(1))).into(photoView2);

        photoView3 = new PhotoView(context);
        photoView3.setId(R.id.stitchLayoutView3);
        photoView3.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(2))).into(photoView3);

        photoView4 = new PhotoView(context);
        photoView4.setId(R.id.stitchLayoutView4);
        photoView4.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(3))).into(photoView4);
    }

    @Override
    protected void layoutPhotoViews() {
        // Removing the views first lets this method run again for a new layoutMode without adding
        // a view twice; addView throws IllegalStateException for a view that already has a parent.
        removeAllViews();
        // A size of 0 is MATCH_CONSTRAINT, so each view's size comes from its constraints rather
        // than its content. Fresh params on every call mean no constraint from an earlier mode
        // carries over.
        ConstraintLayout.LayoutParams layoutParams1 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams layoutParams2 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams layoutParams3 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams layoutParams4 = new Constraints.LayoutParams(0, 0);

        switch (layoutMode) {
            // Mode 1: view 1 spans the top half, while views 2, 3 and 4 form a horizontal chain
            // across the bottom half, each pointing at its neighbours, so they share the width
            // equally. layoutMode1Rects assumes these halves and thirds.
            case 1:
                layoutParams1.topToTop = ConstraintSet.PARENT_ID;
                layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams1.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams1.bottomToTop = photoView2.getId();

                layoutParams2.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams2.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams2.topToBottom = photoView1.getId();
                layoutParams2.rightToLeft = photoView3.getId();

                layoutParams3.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams3.topToBottom = photoView1.getId();
                layoutParams3.leftToRight = photoView2.getId();
                layoutParams3.rightToLeft = photoView4.getId();

                layoutParams4.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams4.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams4.topToBottom = photoView1.getId();
                layoutParams4.leftToRight = photoView3.getId();
                break;
            // Mode 2, the mirror of mode 1: views 1, 2 and 3 chain across the top half and view 4
            // spans the bottom half. Only views 1 and 4 point at each other vertically; views 2
            // and 3 simply fill the same band.
            case 2:
                layoutParams1.topToTop = ConstraintSet.PARENT_ID;
                layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams1.rightToLeft = photoView2.getId();
                layoutParams1.bottomToTop = photoView4.getId();

                layoutParams2.topToTop = ConstraintSet.PARENT_ID;
                layoutParams2.leftToRight = photoView1.getId();
                layoutParams2.rightToLeft = photoView3.getId();
                layoutParams2.bottomToTop = photoView4.getId();

                layoutParams3.topToTop = ConstraintSet.PARENT_ID;
                layoutParams3.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams3.leftToRight = photoView2.getId();
                layoutParams3.bottomToTop = photoView4.getId();

                layoutParams4.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams4.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams4.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams4.topToBottom = photoView1.getId();
                break;
            // Mode 3: view 1 fills the left half at full height, and views 2, 3 and 4 stack as a
            // vertical chain in the right half, matching the thirds used in layoutMode3Rects.
            case 3:
                layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams1.topToTop = ConstraintSet.PARENT_ID;
                layoutParams1.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams1.rightToLeft = photoView2.getId();

                layoutParams2.topToTop = ConstraintSet.PARENT_ID;
                layoutParams2.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams2.leftToRight = photoView1.getId();
                layoutParams2.bottomToTop = photoView3.getId();

                layoutParams3.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams3.leftToRight = photoView1.getId();
                layoutParams3.topToBottom = photoView2.getId();
                layoutParams3.bottomToTop = photoView4.getId();

                layoutParams4.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams4.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams4.leftToRight = photoView1.getId();
                layoutParams4.topToBottom = photoView3.getId();
                break;
            // Mode 4: views 1, 2 and 3 stack in the left half and view 4 fills the right half at
            // full height, matching layoutMode4Rects.
            case 4:
                layoutParams1.topToTop = ConstraintSet.PARENT_ID;
                layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams1.rightToLeft = photoView4.getId();
                layoutParams1.bottomToTop = photoView2.getId();

                layoutParams2.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams2.topToBottom = photoView1.getId();
                layoutParams2.bottomToTop = photoView3.getId();
                layoutParams2.rightToLeft = photoView4.getId();

                layoutParams3.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams3.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams3.topToBottom = photoView2.getId();
                layoutParams3.rightToLeft = photoView4.getId();

                layoutParams4.topToTop = ConstraintSet.PARENT_ID;
                layoutParams4.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams4.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams4.leftToRight = photoView1.getId();
                break;
            // Any other mode, including 5 to 9 from setLayoutMode, gives a two-by-two grid. Only
            // views 1 and 3 carry a width percentage and only views 1 and 2 a height percentage.
            // The remaining sizes come from constraints to the parent and to neighbours, mirroring
            // how layoutDefaultRects gives those cells the remainder.
            default:
                layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams1.topToTop = ConstraintSet.PARENT_ID;
                layoutParams1.rightToLeft = photoView2.getId();
                layoutParams1.bottomToTop = photoView3.getId();
                layoutParams1.matchConstraintPercentWidth = widthRatio1;
                layoutParams1.matchConstraintPercentHeight = heightRatio1;

                layoutParams2.topToTop = ConstraintSet.PARENT_ID;
                layoutParams2.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams2.leftToRight = photoView1.getId();
                layoutParams2.bottomToTop = photoView4.getId();
                layoutParams2.matchConstraintPercentHeight = heightRatio2;

                layoutParams3.leftToLeft = ConstraintSet.PARENT_ID;
                layoutParams3.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams3.topToBottom = photoView1.getId();
                layoutParams3.rightToLeft = photoView4.getId();
                layoutParams3.matchConstraintPercentWidth = widthRatio3;

                layoutParams4.rightToRight = ConstraintSet.PARENT_ID;
                layoutParams4.bottomToBottom = ConstraintSet.PARENT_ID;
                layoutParams4.topToBottom = photoView2.getId();
                layoutParams4.leftToRight = photoView3.getId();
                break;
        }

        addView(photoView1, layoutParams1);
        addView(photoView2, layoutParams2);
        addView(photoView3, layoutParams3);
        addView(photoView4, layoutParams4);
    }

    /**
     * Returns at once. action later receives the stitched file path, or an empty string when any
     * of the four files could not be prepared, so callers must check for an empty string before
     * using the result.
     */
    @Override
    public void composeAsync(Action1<String> action) {
        // Composition runs on Schedulers.io(). The result is delivered on
        // AndroidSchedulers.mainThread(), and errors are passed to Logger::logException.
        Observable.<String>create(subscriber -> composeStitchedImage(subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, Logger::logException);
    }

    /**
     * Runs on the io scheduler. On both branches it emits one value and then completes, so the
     * subscriber sees a single result.
     */
    private void composeStitchedImage(Subscriber<? super String> subscriber) {
        MediaInfo mediaInfo1 = new MediaInfo(imagePaths.get(0));
        MediaInfo mediaInfo2 = new MediaInfo(imagePaths.get(1));
        MediaInfo mediaInfo3 = new MediaInfo(imagePaths.get(2));
        MediaInfo mediaInfo4 = new MediaInfo(imagePaths.get(3));
        // The && stops at the first prepare that returns false, so the later files are not
        // prepared at all; one unpreparable file makes the whole composition yield an empty
        // string.
        if (mediaInfo1.prepare() && mediaInfo2.prepare() && mediaInfo3.prepare() && mediaInfo4.prepare()) {
            // The rects depend on view sizes and display rects, so they are computed in the lambda
            // handed to onMainThread, and its return value is used here directly. The switch
            // repeats the mode selection of layoutPhotoViews so the cells match what is on screen.
            PhotoRectInfo[] photoRectInfos = onMainThread(() -> {
                switch (layoutMode) {
                    case 1:
                        return layoutMode1Rects(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                    case 2:
                        return layoutMode2Rects(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                    case 3:
                        return layoutMode3Rects(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                    case 4:
                        return layoutMode4Rects(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                    default:
                        return layoutDefaultRects(mediaInfo1, mediaInfo2, mediaInfo3, mediaInfo4);
                }
            });
            // Each rect method returns four entries in view order, so photoParams must hold at
            // least four entries; entry i is attached to the rect of view i+1.
            for (int i = 0; i < photoRectInfos.length; i++) {
                photoRectInfos[i].param = photoParams[i];
            }
            // The rects passed here were computed in the same stitchWidth by stitchHeight space
            // that is handed to stitch, and they are passed in view order.
            String destFilePath = stitcher.stitch(stitchWidth, stitchHeight, getBackgroundParam(),
                    photoRectInfos[0],
                    photoRectInfos[1],
                    photoRectInfos[2],
                    photoRectInfos[3]
            );
            subscriber.onNext(destFilePath);
        } else {
            // An empty string is the only failure signal; no exception is raised for a file that
            // cannot be prepared.
            subscriber.onNext("");
        }
        subscriber.onCompleted();
    }

    /**
     * 四宫格布局，宽高按比例分配
     */
    private PhotoRectInfo[] layoutDefaultRects(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // PhotoView's display rect is where the drawable currently sits in view coordinates after
        // zoom and pan. Only its width and height are used below; each cell centres its image
        // regardless of the rect's left and top.
        RectF rectF1 = photoView1.getDisplayRect();
        RectF rectF2 = photoView2.getDisplayRect();
        RectF rectF3 = photoView3.getDisplayRect();
        RectF rectF4 = photoView4.getDisplayRect();

        // Example with stitchWidth 1000, stitchHeight 800 and the mode 5 ratios (0.35, 0.5, 0.65,
        // 0.5): the top-left cell is 350 by 400 and the top-right is 650 wide. The bottom-left is
        // 650 by 400 starting at y 400, and the bottom-right is 350 by 400 at x 650, y 400.
        float leftWidth1 = stitchWidth * widthRatio1;
        float leftHeight1 = stitchHeight * heightRatio1;

        PhotoRectInfo photoRectInfo1 = createRectInfo(mediaInfo1, photoView1);
        photoRectInfo1.path = imagePaths.get(0);
        // The fraction of the view that the image covers scales the cell. An image shown at 1.5
        // times the view's width gives 525 in a 350 cell, which min caps at 350; one covering 0.8
        // of the view gives 280. Width and height are scaled separately.
        int width1 = (int) (rectF1.width() / photoView1.getWidth() * leftWidth1);
        photoRectInfo1.width = (int) Math.min(width1, leftWidth1);
        int height1 = (int) (rectF1.height() / photoView1.getHeight() * leftHeight1);
        photoRectInfo1.height = (int) Math.min(height1, leftHeight1);
        // Centres the image in its cell. With width 280 in the 350 cell, x is (350 - 280) / 2 =
        // 35; the top-left cell starts at 0, 0, so no offset is added.
        photoRectInfo1.x = (int) ((leftWidth1 - photoRectInfo1.width) / 2.0f);
        photoRectInfo1.y = (int) ((leftHeight1 - photoRectInfo1.height) / 2.0f);
        // The top-right cell takes whatever width the top-left cell leaves.
        float rightWidth1 = stitchWidth - leftWidth1;

        // The right column splits at heightRatio2, independently of the left column's
        // heightRatio1.
        float leftHeight2 = stitchHeight * heightRatio2;
        PhotoRectInfo photoRectInfo2 = createRectInfo(mediaInfo2, photoView2);
        photoRectInfo2.path = imagePaths.get(1);

        int width2 = (int) (rectF2.width() / photoView2.getWidth() * rightWidth1);
        photoRectInfo2.width = (int) Math.min(width2, rightWidth1);
        int height2 = (int) (rectF2.height() / photoView2.getHeight() * leftHeight2);
        photoRectInfo2.height = (int) Math.min(height2, leftHeight2);
        // Offset by leftWidth1 because the top-right cell starts where the top-left cell ends.
        photoRectInfo2.x = (int) (leftWidth1 + (rightWidth1 - photoRectInfo2.width) / 2.0f);
        photoRectInfo2.y = (int) ((leftHeight2 - photoRectInfo2.height) / 2.0f);

        // The bottom row splits at widthRatio3, so its boundary can differ from the top row's; the
        // bottom-left cell's height is whatever the top-left cell leaves.
        float bottomWidth1 = stitchWidth * widthRatio3;
        float bottomHeight1 = stitchHeight - leftHeight1;
        PhotoRectInfo photoRectInfo3 = createRectInfo(mediaInfo3, photoView3);
        photoRectInfo3.path = imagePaths.get(2);
        int width3 = (int) (rectF3.width() / photoView3.getWidth() * bottomWidth1);
        photoRectInfo3.width = (int) Math.min(width3, bottomWidth1);
        int height3 = (int) (rectF3.height() / photoView3.getHeight() * bottomHeight1);
        photoRectInfo3.height = (int) Math.min(height3, bottomHeight1);
        photoRectInfo3.x = (int) ((bottomWidth1 - photoRectInfo3.width) / 2.0f);
        // Offset by leftHeight1, the bottom edge of the top-left cell.
        photoRectInfo3.y = (int) (leftHeight1 + (bottomHeight1 - photoRectInfo3.height) / 2.0f);

        // The bottom-right cell starts at x bottomWidth1 and at y leftHeight2, the bottom of the
        // top-right cell. Its corner therefore follows the bottom row's and the right column's
        // splits rather than the top-left cell's.
        float rightWidth2 = stitchWidth - bottomWidth1;
        float rightHeight2 = stitchHeight - leftHeight2;
        PhotoRectInfo photoRectInfo4 = createRectInfo(mediaInfo4, photoView4);
        photoRectInfo4.path = imagePaths.get(3);
        int width4 = (int) (rectF4.width() / photoView4.getWidth() * rightWidth2);
        photoRectInfo4.width = (int) Math.min(width4, rightWidth2);
        int height4 = (int) (rectF4.height() / photoView4.getHeight() * rightHeight2);
        photoRectInfo4.height = (int) Math.min(height4, rightHeight2);
        photoRectInfo4.x = (int) (bottomWidth1 + (rightWidth2 - photoRectInfo4.width) / 2.0f);
        photoRectInfo4.y = (int) (leftHeight2 + (rightHeight2 - photoRectInfo4.height) / 2.0f);
        return new PhotoRectInfo[]{
                photoRectInfo1,
                photoRectInfo2,
                photoRectInfo3,
                photoRectInfo4,
        };
    }

    /**
     * 上1，下3的布局
     */
    private PhotoRectInfo[] layoutMode1Rects(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Every size here uses integer division of stitchWidth and stitchHeight into halves and
        // thirds, matching the equal chains of mode 1 in layoutPhotoViews.
        RectF rectF1 = photoView1.getDisplayRect();
        RectF rectF2 = photoView2.getDisplayRect();
        RectF rectF3 = photoView3.getDisplayRect();
        RectF rectF4 = photoView4.getDisplayRect();

        PhotoRectInfo photoRectInfo1 = createRectInfo(mediaInfo1, photoView1);
        photoRectInfo1.path = imagePaths.get(0);
        // The quotient is a float. A view width of 0 makes it infinite, which the cast turns into
        // Integer.MAX_VALUE and min caps to the cell; 0 / 0 gives NaN, which casts to 0.
        photoRectInfo1.width = Math.min((int) (rectF1.width() / photoView1.getWidth() * stitchWidth), stitchWidth);
        // Capped at stitchHeight / 2. With stitchHeight 1200 the top cell is 600 tall, and an
        // image covering 0.8 of the view height becomes 480, with y = (600 - 480) / 2 = 60.
        photoRectInfo1.height = Math.min((int) (rectF1.height() / photoView1.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        photoRectInfo1.x = (stitchWidth - photoRectInfo1.width) / 2;
        photoRectInfo1.y = (stitchHeight / 2 - photoRectInfo1.height) / 2;

        PhotoRectInfo photoRectInfo2 = createRectInfo(mediaInfo2, photoView2);
        photoRectInfo2.path = imagePaths.get(1);
        // A bottom cell is stitchWidth / 3 wide in integer division. With stitchWidth 1000 each
        // cell is 333 wide, and the cells start at x 0, 333 and 666.
        photoRectInfo2.width = Math.min((int) (rectF2.width() / photoView2.getWidth() * stitchWidth / 3.0f), stitchWidth / 3);
        photoRectInfo2.height = Math.min((int) (rectF2.height() / photoView2.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        photoRectInfo2.x = (stitchWidth / 3 - photoRectInfo2.width) / 2;
        // Offset by stitchHeight / 2, the bottom of view 1's half, then centred within the lower
        // half.
        photoRectInfo2.y = stitchHeight / 2 + (stitchHeight / 2 - photoRectInfo2.height) / 2;

        PhotoRectInfo photoRectInfo3 = createRectInfo(mediaInfo3, photoView3);
        photoRectInfo3.path = imagePaths.get(2);
        photoRectInfo3.width = Math.min((int) (rectF3.width() / photoView3.getWidth() * stitchWidth / 3.0f), stitchWidth / 3);
        photoRectInfo3.height = Math.min((int) (rectF3.height() / photoView3.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        photoRectInfo3.x = stitchWidth / 3 + (stitchWidth / 3 - photoRectInfo3.width) / 2;
        photoRectInfo3.y = stitchHeight / 2 + (stitchHeight / 2 - photoRectInfo3.height) / 2;

        PhotoRectInfo photoRectInfo4 = createRectInfo(mediaInfo4, photoView4);
        photoRectInfo4.path = imagePaths.get(3);
        photoRectInfo4.width = Math.min((int) (rectF4.width() / photoView4.getWidth() * stitchWidth / 3.0f), stitchWidth / 3);
        photoRectInfo4.height = Math.min((int) (rectF4.height() / photoView4.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        // stitchWidth * 2 / 3 multiplies before dividing; for 1000 it gives 666, the same start as
        // two cells of 333.
        photoRectInfo4.x = stitchWidth * 2 / 3 + (stitchWidth / 3 - photoRectInfo4.width) / 2;
        photoRectInfo4.y = stitchHeight / 2 + (stitchHeight / 2 - photoRectInfo4.height) / 2;
        return new PhotoRectInfo[]{
                photoRectInfo1,
                photoRectInfo2,
                photoRectInfo3,
                photoRectInfo4,
        };
    }

    /**
     * 上3，下1的布局
     */
    private PhotoRectInfo[] layoutMode2Rects(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Same scheme as mode 1 with the rows swapped: three cells of stitchWidth / 3 in the top
        // half, with y centred from 0, and view 4 spanning the full width of the bottom half.
        RectF rectF1 = photoView1.getDisplayRect();
        RectF rectF2 = photoView2.getDisplayRect();
        RectF rectF3 = photoView3.getDisplayRect();
        RectF rectF4 = photoView4.getDisplayRect();

        PhotoRectInfo photoRectInfo1 = createRectInfo(mediaInfo1, photoView1);
        photoRectInfo1.path = imagePaths.get(0);
        photoRectInfo1.width = Math.min((int) (rectF1.width() / photoView1.getWidth() * stitchWidth / 3.0f), stitchWidth / 3);
        photoRectInfo1.height = Math.min((int) (rectF1.height() / photoView1.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        photoRectInfo1.x = (stitchWidth / 3 - photoRectInfo1.width) / 2;
        photoRectInfo1.y = (stitchHeight / 2 - photoRectInfo1.height) / 2;

        PhotoRectInfo photoRectInfo2 = createRectInfo(mediaInfo2, photoView2);
        photoRectInfo2.path = imagePaths.get(1);
        photoRectInfo2.width = Math.min((int) (rectF2.width() / photoView2.getWidth() * stitchWidth / 3.0f), stitchWidth / 3);
        photoRectInfo2.height = Math.min((int) (rectF2.height() / photoView2.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        // The second third is offset by one cell width before centring. For stitchWidth 1000 and
        // an image width of 300, x = 333 + (333 - 300) / 2 = 349.
        photoRectInfo2.x = stitchWidth / 3 + (stitchWidth / 3 - photoRectInfo2.width) / 2;
        photoRectInfo2.y = (stitchHeight / 2 - photoRectInfo2.height) / 2;

        PhotoRectInfo photoRectInfo3 = createRectInfo(mediaInfo3, photoView3);
        photoRectInfo3.path = imagePaths.get(2);
        photoRectInfo3.width = Math.min((int) (rectF3.width() / photoView3.getWidth() * stitchWidth / 3.0f), stitchWidth / 3);
        photoRectInfo3.height = Math.min((int) (rectF3.height() / photoView3.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        photoRectInfo3.x = stitchWidth * 2 / 3 + (stitchWidth / 3 - photoRectInfo3.width) / 2;
        photoRectInfo3.y = (stitchHeight / 2 - photoRectInfo3.height) / 2;

        PhotoRectInfo photoRectInfo4 = createRectInfo(mediaInfo4, photoView4);
        photoRectInfo4.path = imagePaths.get(3);
        // View 4 is capped at the full stitchWidth and centred across it; its y starts at
        // stitchHeight / 2.
        photoRectInfo4.width = Math.min((int) (rectF4.width() / photoView4.getWidth() * stitchWidth), stitchWidth);
        photoRectInfo4.height = Math.min((int) (rectF4.height() / photoView4.getHeight() * stitchHeight / 2.0f), stitchHeight / 2);
        photoRectInfo4.x = (stitchWidth - photoRectInfo4.width) / 2;
        photoRectInfo4.y = stitchHeight / 2 + (stitchHeight / 2 - photoRectInfo4.height) / 2;
        return new PhotoRectInfo[]{
                photoRectInfo1,
                photoRectInfo2,
                photoRectInfo3,
                photoRectInfo4,
        };
    }

    /**
     * 左1，右3的布局
     */
    private PhotoRectInfo[] layoutMode3Rects(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // The left half holds view 1 at full height. The right half is cut into thirds of
        // stitchHeight by integer division, matching mode 3 of layoutPhotoViews.
        RectF rectF1 = photoView1.getDisplayRect();
        RectF rectF2 = photoView2.getDisplayRect();
        RectF rectF3 = photoView3.getDisplayRect();
        RectF rectF4 = photoView4.getDisplayRect();

        PhotoRectInfo photoRectInfo1 = createRectInfo(mediaInfo1, photoView1);
        photoRectInfo1.path = imagePaths.get(0);
        photoRectInfo1.width = Math.min((int) (rectF1.width() / photoView1.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        // View 1 is capped at stitchHeight, not a third, and is centred vertically across the
        // whole canvas.
        photoRectInfo1.height = Math.min((int) (rectF1.height() / photoView1.getHeight() * stitchHeight), stitchHeight);
        photoRectInfo1.x = (stitchWidth / 2 - photoRectInfo1.width) / 2;
        photoRectInfo1.y = (stitchHeight - photoRectInfo1.height) / 2;

        PhotoRectInfo photoRectInfo2 = createRectInfo(mediaInfo2, photoView2);
        photoRectInfo2.path = imagePaths.get(1);
        photoRectInfo2.width = Math.min((int) (rectF2.width() / photoView2.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        photoRectInfo2.height = Math.min((int) (rectF2.height() / photoView2.getHeight() * stitchHeight / 3.0f), stitchHeight / 3);
        // All right-column cells use the same x logic: offset by stitchWidth / 2, then centred in
        // that half. Only y changes from row to row.
        photoRectInfo2.x = stitchWidth / 2 + (stitchWidth / 2 - photoRectInfo2.width) / 2;
        photoRectInfo2.y = (stitchHeight / 3 - photoRectInfo2.height) / 2;

        PhotoRectInfo photoRectInfo3 = createRectInfo(mediaInfo3, photoView3);
        photoRectInfo3.path = imagePaths.get(2);
        photoRectInfo3.width = Math.min((int) (rectF3.width() / photoView3.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        photoRectInfo3.height = Math.min((int) (rectF3.height() / photoView3.getHeight() * stitchHeight / 3.0f), stitchHeight / 3);
        photoRectInfo3.x = stitchWidth / 2 + (stitchWidth / 2 - photoRectInfo3.width) / 2;
        // Row offsets are stitchHeight / 3 and stitchHeight * 2 / 3; with stitchHeight 1200 the
        // rows start at 0, 400 and 800.
        photoRectInfo3.y = stitchHeight / 3 + (stitchHeight / 3 - photoRectInfo3.height) / 2;

        PhotoRectInfo photoRectInfo4 = createRectInfo(mediaInfo4, photoView4);
        photoRectInfo4.path = imagePaths.get(3);
        photoRectInfo4.width = Math.min((int) (rectF4.width() / photoView4.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        photoRectInfo4.height = Math.min((int) (rectF4.height() / photoView4.getHeight() * stitchHeight / 3.0f), stitchHeight / 3);
        photoRectInfo4.x = stitchWidth / 2 + (stitchWidth / 2 - photoRectInfo4.width) / 2;
        photoRectInfo4.y = stitchHeight * 2 / 3 + (stitchHeight / 3 - photoRectInfo4.height) / 2;
        return new PhotoRectInfo[]{
                photoRectInfo1,
                photoRectInfo2,
                photoRectInfo3,
                photoRectInfo4,
        };
    }

    /**
     * 左3，右1的布局
     */
    private PhotoRectInfo[] layoutMode4Rects(MediaInfo mediaInfo1, MediaInfo mediaInfo2, MediaInfo mediaInfo3, MediaInfo mediaInfo4) {
        // Mirror of mode 3: views 1 to 3 stack in the left half with only centring for x, and view
        // 4 takes the right half at full height.
        RectF rectF1 = photoView1.getDisplayRect();
        RectF rectF2 = photoView2.getDisplayRect();
        RectF rectF3 = photoView3.getDisplayRect();
        RectF rectF4 = photoView4.getDisplayRect();

        PhotoRectInfo photoRectInfo1 = createRectInfo(mediaInfo1, photoView1);
        photoRectInfo1.path = imagePaths.get(0);
        photoRectInfo1.width = Math.min((int) (rectF1.width() / photoView1.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        photoRectInfo1.height = Math.min((int) (rectF1.height() / photoView1.getHeight() * stitchHeight / 3.0f), stitchHeight / 3);
        photoRectInfo1.x = (stitchWidth / 2 - photoRectInfo1.width) / 2;
        photoRectInfo1.y = (stitchHeight / 3 - photoRectInfo1.height) / 2;

        PhotoRectInfo photoRectInfo2 = createRectInfo(mediaInfo2, photoView2);
        photoRectInfo2.path = imagePaths.get(1);
        photoRectInfo2.width = Math.min((int) (rectF2.width() / photoView2.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        photoRectInfo2.height = Math.min((int) (rectF2.height() / photoView2.getHeight() * stitchHeight / 3.0f), stitchHeight / 3);
        // Same x as view 1 because the left column is shared; y moves down by one row of
        // stitchHeight / 3.
        photoRectInfo2.x = (stitchWidth / 2 - photoRectInfo2.width) / 2;
        photoRectInfo2.y = stitchHeight / 3 + (stitchHeight / 3 - photoRectInfo2.height) / 2;

        PhotoRectInfo photoRectInfo3 = createRectInfo(mediaInfo3, photoView3);
        photoRectInfo3.path = imagePaths.get(2);
        photoRectInfo3.width = Math.min((int) (rectF3.width() / photoView3.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        photoRectInfo3.height = Math.min((int) (rectF3.height() / photoView3.getHeight() * stitchHeight / 3.0f), stitchHeight / 3);
        photoRectInfo3.x = (stitchWidth / 2 - photoRectInfo3.width) / 2;
        photoRectInfo3.y = stitchHeight * 2 / 3 + (stitchHeight / 3 - photoRectInfo3.height) / 2;

        PhotoRectInfo photoRectInfo4 = createRectInfo(mediaInfo4, photoView4);
        photoRectInfo4.path = imagePaths.get(3);
        photoRectInfo4.width = Math.min((int) (rectF4.width() / photoView4.getWidth() * stitchWidth / 2.0f), stitchWidth / 2);
        // View 4 uses the full stitchHeight and sits at x offset stitchWidth / 2.
        photoRectInfo4.height = Math.min((int) (rectF4.height() / photoView4.getHeight() * stitchHeight), stitchHeight);
        photoRectInfo4.x = stitchWidth / 2 + (stitchWidth / 2 - photoRectInfo4.width) / 2;
        photoRectInfo4.y = (stitchHeight - photoRectInfo4.height) / 2;
        return new PhotoRectInfo[]{
                photoRectInfo1,
                photoRectInfo2,
                photoRectInfo3,
                photoRectInfo4,
        };
    }

    /**
     * Modes 5 to 9 choose grid fractions. Every other value, 1 to 4 included, resets all four
     * fractions to 0.5, so a later switch to the grid starts even. The fractions are set before
     * super.setLayoutMode, so they are in place before the base class sees the new mode.
     */
    @Override
    public void setLayoutMode(int layoutMode) {
        switch (layoutMode) {
            // Mode 5: the top row splits 35 / 65 and the bottom row 65 / 35, while both columns
            // split at half the height, so the vertical boundaries cross over.
            case 5:
                widthRatio1 = 0.35f;
                heightRatio1 = 0.5f;

                widthRatio3 = 0.65f;
                heightRatio2 = 0.5f;
                break;
            // Mode 6: the left column splits 35 / 65 of the height and the right column 65 / 35,
            // while both rows split at half the width.
            case 6:
                widthRatio1 = 0.5f;
                heightRatio1 = 0.35f;

                widthRatio3 = 0.5f;
                heightRatio2 = 0.65f;
                break;
            // Mode 7: both rows split 35 / 65, giving an aligned narrow left column.
            case 7:
                widthRatio1 = 0.35f;
                heightRatio1 = 0.5f;

                widthRatio3 = 0.35f;
                heightRatio2 = 0.5f;
                break;
            // Mode 8: both columns split 65 / 35 of the height, giving a tall top row.
            case 8:
                widthRatio1 = 0.5f;
                heightRatio1 = 0.65f;

                widthRatio3 = 0.5f;
                heightRatio2 = 0.65f;
                break;
            // Mode 9: both columns split 35 / 65 of the height, giving a short top row.
            case 9:
                widthRatio1 = 0.5f;
                heightRatio1 = 0.35f;

                widthRatio3 = 0.5f;
                heightRatio2 = 0.35f;
                break;
            default:
                widthRatio1 = 0.5f;
                heightRatio1 = 0.5f;

                widthRatio3 = 0.5f;
                heightRatio2 = 0.5f;
                break;
        }
        // Values 5 to 9 are not cases in layoutPhotoViews or composeStitchedImage, so both methods
        // take their default grid branch for them and read the fractions set above.
        super.setLayoutMode(layoutMode);
    }
}
