/*
 * Two zoomable views show the first frame of two videos, either side by side or one above the
 * other. The views are made once per setPaths and placed again by layoutPhotoViews on each mode
 * change. On composeAsync an io thread prepares both videos. It then blocks while the main thread
 * measures each view's zoom into a rect within that view's half of the output. Finally it passes
 * the two rects to the shared stitcher, and the path or "" reaches the action on the main thread.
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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** A stitch layout for two videos: side by side (mode 0) or one above the other (mode 1). */
public class StitchTwoLayout extends BaseStitchLayout {
    private PhotoView photoView1;
    private PhotoView photoView2;

    public StitchTwoLayout(Context context) {
        super(context);
    }

    public StitchTwoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchTwoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutCount() {
        return 2;
    }

    @Override
    protected void createPhotoViews(Context context) {
        photoView1 = new PhotoView(context);
        photoView1.setId(R.id.stitchLayoutView1);
        // The zoom the user sets here is what cellRect later reads to size the video.
        photoView1.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(0))).into(photoView1);

        photoView2 = new PhotoView(context);
        photoView2.setId(R.id.stitchLayoutView2);
        photoView2.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(1))).into(photoView2);
    }

    @Override
    protected void layoutPhotoViews() {
        // Both views are detached first, so adding them again under the new mode does not put a
        // child into two parents.
        removeAllViews();
        // A size of 0 means match constraints. Since the two views are chained to each other, each
        // takes half of the layout along the chain.
        ConstraintLayout.LayoutParams layoutParams1 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams layoutParams2 = new Constraints.LayoutParams(0, 0);
        if (layoutMode == 1) {
            //上下布局
            layoutParams1.topToTop = ConstraintSet.PARENT_ID;
            layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
            layoutParams1.rightToRight = ConstraintSet.PARENT_ID;
            layoutParams1.bottomToTop = photoView2.getId();

            layoutParams2.leftToLeft = ConstraintSet.PARENT_ID;
            layoutParams2.rightToRight = ConstraintSet.PARENT_ID;
            layoutParams2.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams2.topToBottom = photoView1.getId();
        } else {
            //左右布局
            layoutParams1.topToTop = ConstraintSet.PARENT_ID;
            layoutParams1.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams1.leftToLeft = ConstraintSet.PARENT_ID;
            layoutParams1.rightToLeft = photoView2.getId();

            layoutParams2.topToTop = ConstraintSet.PARENT_ID;
            layoutParams2.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams2.rightToRight = ConstraintSet.PARENT_ID;
            layoutParams2.leftToRight = photoView1.getId();
        }
        addView(photoView1, layoutParams1);
        addView(photoView2, layoutParams2);
    }

    @Override
    public void composeAsync(Action1<String> action) {
        // The work runs on an io thread and the path is delivered on the main thread. An error is
        // only logged, and then action is not called.
        Observable.<String>create(subscriber -> composeStitchedImage(subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, Logger::logException);
    }

    private void composeStitchedImage(Subscriber<? super String> subscriber) {
        MediaInfo mediaInfo1 = new MediaInfo(imagePaths.get(0));
        MediaInfo mediaInfo2 = new MediaInfo(imagePaths.get(1));
        // If either video fails to prepare, the result is "" and no render is started.
        if (mediaInfo1.prepare() && mediaInfo2.prepare()) {
            // Mode 1 splits the height; every other value splits the width.
            boolean rows = layoutMode == 1;
            // Each cell is half the output; the zoomed share of the view sizes the video in it,
            // capped at the cell and centred.
            int cellWidth = rows ? stitchWidth : stitchWidth / 2;
            int cellHeight = rows ? stitchHeight / 2 : stitchHeight;
            // Reading the views' display rects must happen on the main thread, so this io thread
            // waits here until they are built.
            PhotoRectInfo[] rects = onMainThread(() -> new PhotoRectInfo[]{
                    cellRect(mediaInfo1, photoView1, cellWidth, cellHeight, 0, 0),
                    cellRect(mediaInfo2, photoView2, cellWidth, cellHeight,
                            rows ? 0 : cellWidth, rows ? cellHeight : 0)});
            PhotoRectInfo photoRectInfo1 = rects[0];
            // The rects are given the stitcher's input paths in path order: index 0 goes to the
            // first view and index 1 to the second.
            photoRectInfo1.path = imagePaths.get(0);
            PhotoRectInfo photoRectInfo2 = rects[1];
            photoRectInfo2.path = imagePaths.get(1);
            // On 720x1280 in mode 0 each cell is 360x1280 and the second cell starts at x=360. In
            // mode 1 each cell is 720x640 and the second starts at y=640.
            subscriber.onNext(stitcher.stitch(stitchWidth, stitchHeight, getBackgroundParam(), photoRectInfo1, photoRectInfo2));
        } else {
            subscriber.onNext("");
        }
        // Exactly one value is emitted before completion, whether or not the render succeeded.
        subscriber.onCompleted();
    }

    private PhotoRectInfo cellRect(MediaInfo mediaInfo, PhotoView view, int cellWidth, int cellHeight, int left, int top) {
        RectF rect = view.getDisplayRect();
        PhotoRectInfo info = createRectInfo(mediaInfo, view);
        // Until its frame has loaded, a view shows no zoom: the video fills its cell.
        info.width = rect == null ? cellWidth : Math.min((int) (rect.width() / view.getWidth() * cellWidth), cellWidth);
        info.height = rect == null ? cellHeight : Math.min((int) (rect.height() / view.getHeight() * cellHeight), cellHeight);
        // Any space left over is split evenly on both sides. A 180-wide video in a 360 cell
        // starting at 360 lands at x=450.
        info.x = left + Math.max((cellWidth - info.width) / 2, 0);
        info.y = top + Math.max((cellHeight - info.height) / 2, 0);
        return info;
    }
}
