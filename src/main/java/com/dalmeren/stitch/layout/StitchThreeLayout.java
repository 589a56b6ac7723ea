/*
 * Arranges three zoomable photo views in one of six grids picked by layoutMode and, on request,
 * turns what the user sees into one stitched image. createPhotoViews builds the views and starts
 * their image loads, and layoutPhotoViews wires them into the chosen grid with ConstraintLayout
 * constraints. composeAsync runs composeImages on an IO thread. composeImages probes the three
 * files, measures each view's zoomed display rect against the output cell that the same layoutMode
 * gives it, and passes the three placements to stitcher. The layoutMode numbers, the three view
 * ids and the shared index order of imagePaths and photoParams must stay in step across all these
 * steps.
 */
package com.dalmeren.stitch.layout;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;

import model.PhotoRectInfo;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.Observable;

import rx.Subscriber;

/**
 * imagePaths, layoutMode, stitchWidth, stitchHeight, photoParams and stitcher are not declared
 * here but come from BaseStitchLayout. Every index used below assumes they describe exactly three
 * images.
 */
public class StitchThreeLayout extends BaseStitchLayout {

    /**
     * Built in createPhotoViews and re-added on every layoutPhotoViews pass. The compose step
     * reads their display rects and sizes, so their current zoom carries into the output.
     */
    private PhotoView mPhotoView1;
    private PhotoView mPhotoView2;
    private PhotoView mPhotoView3;

    public StitchThreeLayout(Context context) {
        super(context);
    }

    public StitchThreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StitchThreeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutCount() {
        // Matches the three views and the indexes 0 to 2 used on imagePaths and photoParams below.
        return 3;
    }

    @Override
    protected void createPhotoViews(Context context) {
        // Ids must be set here, before layoutPhotoViews reads them for constraints. The three ids
        // must differ, or the constraints would point at the wrong view.
        mPhotoView1 = new PhotoView(context);
        mPhotoView1.setId(R.id.stitchLayoutView1);
        // Zoom must stay on, because the compose step measures each display rect, so the scale the
        // user picks sets that image's size in the output.
        mPhotoView1.setZoomable(true);
        // Glide loads the file asynchronously into the view. imagePaths needs at least three
        // entries, or the get(2) below throws IndexOutOfBoundsException.
        Glide.with(context).load(new File(imagePaths.get(0))).into(mPhotoView1);

        mPhotoView2 = new PhotoView(context);
        mPhotoView2.setId(R.id.stitchLayoutView2);
        mPhotoView2.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(1))).into(mPhotoView2);

        mPhotoView3 = new PhotoView(context);
        mPhotoView3.setId(R.id.stitchLayoutView3);
        mPhotoView3.setZoomable(true);
        Glide.with(context).load(new File(imagePaths.get(2))).into(mPhotoView3);
    }

    @Override
    protected void layoutPhotoViews() {
        // Clears any earlier arrangement so the layout can be rebuilt when layoutMode changes
        // without adding a view twice.
        removeAllViews();
        // A width and height of 0 mean MATCH_CONSTRAINT, so each view's size comes wholly from its
        // constraints. In every case below, the value 0 on a constraint is ConstraintLayout's
        // PARENT_ID.
        ConstraintLayout.LayoutParams params1 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams params2 = new Constraints.LayoutParams(0, 0);
        ConstraintLayout.LayoutParams params3 = new Constraints.LayoutParams(0, 0);
        switch (layoutMode) {
            // Each view is pinned to the parent on left and right and linked both ways to its
            // neighbours above and below. This forms a vertical spread chain that splits the
            // height into three equal rows.
            case 1:
                //3行布局
                params1.topToTop = 0;
                params1.leftToLeft = 0;
                params1.rightToRight = 0;
                params1.bottomToTop = mPhotoView2.getId();

                params2.leftToLeft = 0;
                params2.rightToRight = 0;
                params2.topToBottom = mPhotoView1.getId();
                params2.bottomToTop = mPhotoView3.getId();

                params3.leftToLeft = 0;
                params3.rightToRight = 0;
                params3.bottomToBottom = 0;
                params3.topToBottom = mPhotoView2.getId();
                break;
            // View1 and view2 form a vertical chain, which gives view1 the full-width top half.
            // View2 and view3 form a horizontal chain across the bottom half, and view3 copies
            // view2's top edge.
            case 2:
                //复合布局A
                params1.topToTop = 0;
                params1.leftToLeft = 0;
                params1.rightToRight = 0;
                params1.bottomToTop = mPhotoView2.getId();

                params2.leftToLeft = 0;
                params2.bottomToBottom = 0;
                params2.rightToLeft = mPhotoView3.getId();
                params2.topToBottom = mPhotoView1.getId();

                params3.rightToRight = 0;
                params3.bottomToBottom = 0;
                params3.topToTop = mPhotoView2.getId();
                params3.leftToRight = mPhotoView2.getId();
                break;
            // View1 and view2 chain across the top, and both end at view3's top edge. View1 and
            // view3 chain vertically, so two top cells sit over a full-width bottom half.
            case 3:
                //复合布局B
                params1.topToTop = 0;
                params1.leftToLeft = 0;
                params1.rightToLeft = mPhotoView2.getId();
                params1.bottomToTop = mPhotoView3.getId();

                params2.topToTop = 0;
                params2.rightToRight = 0;
                params2.leftToRight = mPhotoView1.getId();
                params2.bottomToTop = mPhotoView3.getId();

                params3.leftToLeft = 0;
                params3.rightToRight = 0;
                params3.bottomToBottom = 0;
                params3.topToBottom = mPhotoView1.getId();
                break;
            // View1 spans the full height on the left and chains horizontally with view2. View2
            // and view3 chain vertically on the right, and view3's left edge follows view1, so the
            // right half holds two stacked cells.
            case 4:
                //复合布局C
                params1.topToTop = 0;
                params1.leftToLeft = 0;
                params1.bottomToBottom = 0;
                params1.rightToLeft = mPhotoView2.getId();

                params2.topToTop = 0;
                params2.rightToRight = 0;
                params2.leftToRight = mPhotoView1.getId();
                params2.bottomToTop = mPhotoView3.getId();

                params3.rightToRight = 0;
                params3.bottomToBottom = 0;
                params3.leftToRight = mPhotoView1.getId();
                params3.topToBottom = mPhotoView2.getId();
                break;
            // Mirror of case 4. View1 and view2 chain vertically on the left, view1 and view3
            // chain horizontally, and view2's right edge follows view3, so view3 fills the right
            // half at full height.
            case 5:
                //复合布局D
                params1.topToTop = 0;
                params1.leftToLeft = 0;
                params1.rightToLeft = mPhotoView3.getId();
                params1.bottomToTop = mPhotoView2.getId();

                params2.leftToLeft = 0;
                params2.bottomToBottom = 0;
                params2.topToBottom = mPhotoView1.getId();
                params2.rightToLeft = mPhotoView3.getId();

                params3.topToTop = 0;
                params3.bottomToBottom = 0;
                params3.rightToRight = 0;
                params3.leftToRight = mPhotoView1.getId();
                break;
            // Any other value, including 0 or a negative one, lands here as a horizontal chain of
            // three full-height columns.
            default:
                //3列布局
                params1.leftToLeft = 0;
                params1.topToTop = 0;
                params1.bottomToBottom = 0;
                params1.rightToLeft = mPhotoView2.getId();

                params2.topToTop = 0;
                params2.bottomToBottom = 0;
                params2.leftToRight = mPhotoView1.getId();
                params2.rightToLeft = mPhotoView3.getId();

                params3.topToTop = 0;
                params3.bottomToBottom = 0;
                params3.rightToRight = 0;
                params3.leftToRight = mPhotoView2.getId();
                break;
        }
        // All params are complete before any view is added. The constraints refer to view ids, not
        // to the order of children.
        addView(mPhotoView1, params1);
        addView(mPhotoView2, params2);
        addView(mPhotoView3, params3);
    }

    @Override
    public void composeAsync(Action1<String> callback) {
        // Builds the composed image off the caller's flow and hands the resulting path to
        // callback. A failure goes to onComposeError and reaches callback as an empty path.
        Observable.<String>create(currentSubscriber -> composeImages(currentSubscriber))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, error -> {
                    onComposeError(error);
                    callback.call("");
                });
    }

    private static void onComposeError(Throwable t) {
        // composition errors are ignored
    }

    /**
     * Placements for the default three-column arrangement. Each image gets one third of
     * stitchWidth and is centred vertically in the full stitch height.
     */
    private PhotoRectInfo[] layoutThreeColumns(MediaInfo media1, MediaInfo media2, MediaInfo media3) {
        // Each display rect holds the drawable's on-screen bounds after zoom and pan. Its size
        // divided by the view size gives the share of the output cell the image fills.
        RectF displayRect1 = mPhotoView1.getDisplayRect();
        RectF displayRect2 = mPhotoView2.getDisplayRect();
        RectF displayRect3 = mPhotoView3.getDisplayRect();
        //三列布局
        PhotoRectInfo position1 = createRectInfo(media1, mPhotoView1);
        position1.path = imagePaths.get(0);
        // Column width is fixed, and only height follows the zoom. Integer division leaves
        // stitchWidth % 3 pixels on the right uncovered; with stitchWidth 1000, columns sit at x
        // 0, 333 and 666, each 333 wide.
        position1.width = stitchWidth / 3;
        // With view height 600, rect height 450 and stitchHeight 1920, the height is 1440 and y is
        // (1920 - 1440) / 2 = 240. Zooming in to a rect height of 900 gives 2880, clamped to 1920,
        // so y is 0. With a zero view height the float ratio becomes Infinity (clamped to the
        // cell) or NaN (cast to 0).
        position1.height = Math.min((int) (displayRect1.height() / mPhotoView1.getHeight() * stitchHeight), stitchHeight);
        position1.x = 0;
        position1.y = (stitchHeight - position1.height) / 2;
        PhotoRectInfo position2 = createRectInfo(media2, mPhotoView2);
        position2.path = imagePaths.get(1);
        position2.width = stitchWidth / 3;
        position2.height = Math.min((int) (displayRect2.height() / mPhotoView2.getHeight() * stitchHeight), stitchHeight);
        position2.x = stitchWidth / 3;
        position2.y = (stitchHeight - position2.height) / 2;
        PhotoRectInfo position3 = createRectInfo(media3, mPhotoView3);
        position3.path = imagePaths.get(2);
        position3.width = stitchWidth / 3;
        position3.height = Math.min((int) (displayRect3.height() / mPhotoView3.getHeight() * stitchHeight), stitchHeight);
        position3.x = stitchWidth * 2 / 3;
        position3.y = (stitchHeight - position3.height) / 2;
        return new PhotoRectInfo[]{position1, position2, position3};
    }

    /**
     * Three full-width rows, each stitchHeight / 3 tall. Each image is centred inside its own row
     * band.
     */
    private PhotoRectInfo[] layoutThreeRows(MediaInfo media1, MediaInfo media2, MediaInfo media3) {
        RectF displayRect1 = mPhotoView1.getDisplayRect();
        RectF displayRect2 = mPhotoView2.getDisplayRect();
        RectF displayRect3 = mPhotoView3.getDisplayRect();
        //三行布局
        PhotoRectInfo position1 = createRectInfo(media1, mPhotoView1);
        position1.path = imagePaths.get(0);
        // With stitchWidth 1080, view width 1000 and rect width 800, the width is 864 and x is
        // (1080 - 864) / 2 = 108. A rect wider than the view is clamped to 1080, which gives x 0.
        position1.width = Math.min((int) (displayRect1.width() / mPhotoView1.getWidth() * stitchWidth), stitchWidth);
        // Height scales against one band of stitchHeight / 3f. With stitchHeight 1920 the band is
        // 640, and a rect half as tall as the view gives 320.
        position1.height = Math.min((int) (displayRect1.height() / mPhotoView1.getHeight() * stitchHeight / 3f), stitchHeight / 3);
        position1.x = Math.max((stitchWidth - position1.width) / 2, 0);
        position1.y = Math.max((stitchHeight / 3 - position1.height) / 2, 0);

        PhotoRectInfo position2 = createRectInfo(media2, mPhotoView2);
        position2.path = imagePaths.get(1);
        position2.width = Math.min((int) (displayRect2.width() / mPhotoView2.getWidth() * stitchWidth), stitchWidth);
        position2.height = Math.min((int) (displayRect2.height() / mPhotoView2.getHeight() * stitchHeight / 3f), stitchHeight / 3);
        position2.x = Math.max((stitchWidth - position2.width) / 2, 0);
        // Row two starts one band down. With a height of 320, y is 640 + (640 - 320) / 2 = 800.
        position2.y = stitchHeight / 3 + Math.max((stitchHeight / 3 - position2.height) / 2, 0);

        PhotoRectInfo position3 = createRectInfo(media3, mPhotoView3);
        position3.path = imagePaths.get(2);
        position3.width = Math.min((int) (displayRect3.width() / mPhotoView3.getWidth() * stitchWidth), stitchWidth);
        position3.height = Math.min((int) (displayRect3.height() / mPhotoView3.getHeight() * stitchHeight / 3f), stitchHeight / 3);
        position3.x = Math.max((stitchWidth - position3.width) / 2, 0);
        // stitchHeight * 2 / 3 can be one more than twice the band when stitchHeight % 3 is 2.
        // With 1001, the rows start at 0, 333 and 667.
        position3.y = stitchHeight * 2 / 3 + Math.max((stitchHeight / 3 - position3.height) / 2, 0);
        return new PhotoRectInfo[]{position1, position2, position3};
    }

    /**
     * One full-width top half above two half-width bottom cells, matching layoutMode 2 on screen.
     */
    private PhotoRectInfo[] layoutMixedA(MediaInfo media1, MediaInfo media2, MediaInfo media3) {
        RectF displayRect1 = mPhotoView1.getDisplayRect();
        RectF displayRect2 = mPhotoView2.getDisplayRect();
        RectF displayRect3 = mPhotoView3.getDisplayRect();
        //复合布局1
        PhotoRectInfo position1 = createRectInfo(media1, mPhotoView1);
        position1.path = imagePaths.get(0);
        position1.width = Math.min((int) (displayRect1.width() / mPhotoView1.getWidth() * stitchWidth), stitchWidth);
        // The top cell is the full stitch width by half the height, so its height scales against
        // stitchHeight / 2f and not a third.
        position1.height = Math.min((int) (displayRect1.height() / mPhotoView1.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        position1.x = Math.max((stitchWidth - position1.width) / 2, 0);
        position1.y = Math.max((stitchHeight / 2 - position1.height) / 2, 0);

        PhotoRectInfo position2 = createRectInfo(media2, mPhotoView2);
        position2.path = imagePaths.get(1);
        // The bottom cells use half of each dimension. With stitchWidth 1080, view width 500 and
        // rect width 500, the width is 540 and x is 0.
        position2.width = Math.min((int) (displayRect2.width() / mPhotoView2.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position2.height = Math.min((int) (displayRect2.height() / mPhotoView2.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        position2.x = Math.max((stitchWidth / 2 - position2.width) / 2, 0);
        position2.y = stitchHeight / 2 + Math.max((stitchHeight / 2 - position2.height) / 2, 0);

        PhotoRectInfo position3 = createRectInfo(media3, mPhotoView3);
        position3.path = imagePaths.get(2);
        position3.width = Math.min((int) (displayRect3.width() / mPhotoView3.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position3.height = Math.min((int) (displayRect3.height() / mPhotoView3.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        // Cell three is shifted by stitchWidth / 2, so its centred x lands in the right half of
        // the bottom row.
        position3.x = stitchWidth / 2 + Math.max((stitchWidth / 2 - position3.width) / 2, 0);
        position3.y = stitchHeight / 2 + Math.max((stitchHeight / 2 - position3.height) / 2, 0);
        return new PhotoRectInfo[]{position1, position2, position3};
    }

    /**
     * Two half-width top cells above one full-width bottom half, matching layoutMode 3.
     */
    private PhotoRectInfo[] layoutMixedB(MediaInfo media1, MediaInfo media2, MediaInfo media3) {
        RectF displayRect1 = mPhotoView1.getDisplayRect();
        RectF displayRect2 = mPhotoView2.getDisplayRect();
        RectF displayRect3 = mPhotoView3.getDisplayRect();
        //复合布局2
        PhotoRectInfo position1 = createRectInfo(media1, mPhotoView1);
        position1.path = imagePaths.get(0);
        position1.width = Math.min((int) (displayRect1.width() / mPhotoView1.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position1.height = Math.min((int) (displayRect1.height() / mPhotoView1.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        position1.x = Math.max((stitchWidth / 2 - position1.width) / 2, 0);
        position1.y = Math.max((stitchHeight / 2 - position1.height) / 2, 0);

        PhotoRectInfo position2 = createRectInfo(media2, mPhotoView2);
        position2.path = imagePaths.get(1);
        position2.width = Math.min((int) (displayRect2.width() / mPhotoView2.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position2.height = Math.min((int) (displayRect2.height() / mPhotoView2.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        // View2 is the top-right cell. Its x gains stitchWidth / 2, and its y is centred in the
        // top half like view1.
        position2.x = stitchWidth / 2 + Math.max((stitchWidth / 2 - position2.width) / 2, 0);
        position2.y = Math.max((stitchHeight / 2 - position2.height) / 2, 0);

        PhotoRectInfo position3 = createRectInfo(media3, mPhotoView3);
        position3.path = imagePaths.get(2);
        // View3 spans the full width of the bottom half, so its width scales against stitchWidth
        // rather than half of it.
        position3.width = Math.min((int) (displayRect3.width() / mPhotoView3.getWidth() * stitchWidth), stitchWidth);
        position3.height = Math.min((int) (displayRect3.height() / mPhotoView3.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        position3.x = Math.max((stitchWidth - position3.width) / 2, 0);
        position3.y = stitchHeight / 2 + Math.max((stitchHeight / 2 - position3.height) / 2, 0);
        return new PhotoRectInfo[]{position1, position2, position3};
    }

    /**
     * A full-height left half beside two stacked right cells, matching layoutMode 4. The min
     * clamps keep every centring offset at zero or above.
     */
    private PhotoRectInfo[] layoutMixedC(MediaInfo media1, MediaInfo media2, MediaInfo media3) {
        RectF displayRect1 = mPhotoView1.getDisplayRect();
        RectF displayRect2 = mPhotoView2.getDisplayRect();
        RectF displayRect3 = mPhotoView3.getDisplayRect();
        //复合布局3
        PhotoRectInfo position1 = createRectInfo(media1, mPhotoView1);
        position1.path = imagePaths.get(0);
        position1.width = Math.min((int) (displayRect1.width() / mPhotoView1.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        // View1 fills the left half at full height, so its height scales against stitchHeight with
        // no divisor.
        position1.height = Math.min((int) (displayRect1.height() / mPhotoView1.getHeight() * stitchHeight), stitchHeight);
        // With stitchWidth 1080 and a width of 400, x is (540 - 400) / 2 = 70. A zero width from a
        // NaN ratio gives 270.
        position1.x = (stitchWidth / 2 - position1.width) / 2;
        position1.y = (stitchHeight - position1.height) / 2;

        PhotoRectInfo position2 = createRectInfo(media2, mPhotoView2);
        position2.path = imagePaths.get(1);
        position2.width = Math.min((int) (displayRect2.width() / mPhotoView2.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position2.height = Math.min((int) (displayRect2.height() / mPhotoView2.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        // View2 is the top-right cell, so only x gains stitchWidth / 2.
        position2.x = stitchWidth / 2 + (stitchWidth / 2 - position2.width) / 2;
        position2.y = (stitchHeight / 2 - position2.height) / 2;

        PhotoRectInfo position3 = createRectInfo(media3, mPhotoView3);
        position3.path = imagePaths.get(2);
        position3.width = Math.min((int) (displayRect3.width() / mPhotoView3.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position3.height = Math.min((int) (displayRect3.height() / mPhotoView3.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        position3.x = stitchWidth / 2 + (stitchWidth / 2 - position3.width) / 2;
        position3.y = stitchHeight / 2 + (stitchHeight / 2 - position3.height) / 2;
        return new PhotoRectInfo[]{position1, position2, position3};
    }

    /**
     * Two stacked left cells beside a full-height right half, matching layoutMode 5.
     */
    private PhotoRectInfo[] layoutMixedD(MediaInfo media1, MediaInfo media2, MediaInfo media3) {
        RectF displayRect1 = mPhotoView1.getDisplayRect();
        RectF displayRect2 = mPhotoView2.getDisplayRect();
        RectF displayRect3 = mPhotoView3.getDisplayRect();
        //复合布局4
        PhotoRectInfo position1 = createRectInfo(media1, mPhotoView1);
        position1.path = imagePaths.get(0);
        position1.width = Math.min((int) (displayRect1.width() / mPhotoView1.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position1.height = Math.min((int) (displayRect1.height() / mPhotoView1.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        position1.x = (stitchWidth / 2 - position1.width) / 2;
        position1.y = (stitchHeight / 2 - position1.height) / 2;

        PhotoRectInfo position2 = createRectInfo(media2, mPhotoView2);
        position2.path = imagePaths.get(1);
        position2.width = Math.min((int) (displayRect2.width() / mPhotoView2.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        position2.height = Math.min((int) (displayRect2.height() / mPhotoView2.getHeight() * stitchHeight / 2f), stitchHeight / 2);
        position2.x = (stitchWidth / 2 - position2.width) / 2;
        // View2 sits below view1 in the left half, so only y gains stitchHeight / 2.
        position2.y = stitchHeight / 2 + (stitchHeight / 2 - position2.height) / 2;

        PhotoRectInfo position3 = createRectInfo(media3, mPhotoView3);
        position3.path = imagePaths.get(2);
        position3.width = Math.min((int) (displayRect3.width() / mPhotoView3.getWidth() * stitchWidth / 2f), stitchWidth / 2);
        // View3 is the full-height right half, the mirror of view1 in layoutMixedC, so its height
        // scales against the whole stitchHeight.
        position3.height = Math.min((int) (displayRect3.height() / mPhotoView3.getHeight() * stitchHeight), stitchHeight);
        position3.x = stitchWidth / 2 + (stitchWidth / 2 - position3.width) / 2;
        position3.y = (stitchHeight - position3.height) / 2;
        return new PhotoRectInfo[]{position1, position2, position3};
    }

    /**
     * Called from composeAsync on the IO thread. Unless something throws first, it emits exactly
     * one value and then completes.
     */
    private void composeImages(Subscriber<? super String> currentSubscriber) {
        MediaInfo media1 = new MediaInfo(imagePaths.get(0));
        MediaInfo media2 = new MediaInfo(imagePaths.get(1));
        MediaInfo media3 = new MediaInfo(imagePaths.get(2));
        // The && short-circuits, so a failed prepare on media1 skips probing the other two. Any
        // failed probe skips stitching altogether.
        if (media1.prepare() && media2.prepare() && media3.prepare()) {
            // The case numbers must stay in step with layoutPhotoViews. Each branch measures the
            // cell that the on-screen layout of the same type gives that view, so a mismatch would
            // crop or place layers in the wrong cells.
            PhotoRectInfo[] positions = onMainThread(() -> {
                // The lambda reads the views' display rects and sizes and is passed to
                // onMainThread. Its return value becomes positions.
                switch (layoutMode) {
                    case 1:
                        //三行布局
                        return layoutThreeRows(media1, media2, media3);
                    case 2:
                        //复合布局1
                        return layoutMixedA(media1, media2, media3);
                    case 3:
                        //复合布局2
                        return layoutMixedB(media1, media2, media3);
                    case 4:
                        //复合布局3
                        return layoutMixedC(media1, media2, media3);
                    case 5:
                        //复合布局4
                        return layoutMixedD(media1, media2, media3);
                    default:
                        //三列布局
                        return layoutThreeColumns(media1, media2, media3);
                }
            });
            // Needs photoParams to hold at least three entries; every layout method returns exactly three
            // positions.
            for (int i = 0; i < positions.length; i++) {
                // photoParams[i] pairs with view i + 1 and imagePaths.get(i), so the three sources
                // share one index order.
                positions[i].param = photoParams[i];
            }
            // Positions go to stitcher in view order, with the stitch size and
            // getBackgroundParam(). The path it returns is the value callback receives.
            String path = stitcher.stitch(stitchWidth, stitchHeight, getBackgroundParam(), positions[0], positions[1], positions[2]);
            currentSubscriber.onNext(path);
        } else {
            // On a failed probe an empty string is emitted in place of a file path, the same value
            // the error path in composeAsync passes to callback.
            currentSubscriber.onNext("");
        }
        // Reached on both branches, so the subscription always ends after its single value.
        currentSubscriber.onCompleted();
    }
}
