/*
 * Bottom panel that adds outline, dash and shadow effects to a cutout bitmap and previews them.
 * setOriginalBitmap copies the input and calls extractStrokePaths, which traces the larger
 * contours with OpenCV into simplified Paths and sets up a result bitmap and a same-size mask.
 * redraw then rebuilds the result from the copy plus the mask according to the selected StrokeItem
 * and the StrokeConfig that the color grid, style list and three seek bars update, sending each
 * frame through onPreview. initViews must run first, since it creates the paints, config and
 * adapters; confirm and cancel slide the panel out and return the result or the copy.
 */
package com.dalmeren.ips.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.ColorItem;
import model.StrokeConfig;
import model.StrokeItem;

import app.util2.BitmapCreator;
import app.util2.CollectionUtil;
import app.util2.ColorUtil;
import app.util2.PaintUtil;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class WSCutoutStrokeControlView extends WSBaseRelativeLayout implements View.OnClickListener {

    /**
     * Shared stroke paint; redraw also switches it to CLEAR to wipe a canvas and then back to SRC,
     * so the mode has to be restored after every wipe.
     */
    private Paint strokePaint;
    /**
     * Draws with DST_OUT, removing mask pixels it covers; with FILL_AND_STROKE it erases the whole
     * inside of a closed path plus half its stroke width outside it.
     */
    private Paint eraserPaint;


    /**
     * Current color, thickness, distance and angle, created in initViews and changed by the seek
     * bars, the color grid and the style presets.
     */
    public StrokeConfig strokeConfig;

    public int selectedIndex = -1;

    /**
     * angleLayout is shown for the two shadow styles and thicknessLayout for the rest, switched in
     * selectStrokeType.
     */
    LinearLayout angleLayout;
    LinearLayout thicknessLayout;

    private Context context;
    LinearLayout controlContainer;

    RecyclerView styleRecycler;
    RecyclerView colorRecycler;
    BubbleSeekBar angleSeekBar;
    BubbleSeekBar distanceSeekBar;
    BubbleSeekBar thicknessSeekBar;
    /**
     * Simplified closed outlines of the last traced source, one per contour kept by
     * extractStrokePaths.
     */
    private ArrayList<Path> strokePaths;

    /**
     * maskBitmap holds the stroke or shadow layer and resultBitmap the composed output; both match
     * the source size and are replaced on each setOriginalBitmap.
     */
    private Bitmap maskBitmap;
    /**
     * Blurred alpha of the source, built on the first shadow redraw and reused until
     * recycleBitmaps clears it.
     */
    private Bitmap alphaBitmap;
    /**
     * bitmapCanvas draws into resultBitmap and maskCanvas into maskBitmap; both are null until a
     * source bitmap is set.
     */
    private Canvas bitmapCanvas;
    private Canvas maskCanvas;
    private Bitmap resultBitmap;
    private ColorSelectAdapter colorAdapter;
    private StrokeSelectAdapter styleAdapter;
    private Bitmap originalBitmap;
    /**
     * Stays null until a style is chosen, and redraw does nothing while it is null.
     */
    private StrokeItem selectedStyle;
    private StrokeEventListener eventListener;

    /**
     * Resets all three tabs to the idle colors, then highlights the chosen one and shows its
     * panel: 0 the color grid, 1 the style list, 2 the ll_paint group. Any other index leaves
     * every tab idle and the panel visibility as it was.
     */
    private void selectTab(int index) {
        TextView tabColor = findViewById(R.id.tab_color);
        TextView tabStyle = findViewById(R.id.tab_style);
        TextView tabPaint = findViewById(R.id.tab_paint);
        tabColor.setTextColor(Color.parseColor("#a6aeb8"));
        tabColor.setBackgroundColor(Color.parseColor("#f1f1fb"));
        tabStyle.setTextColor(Color.parseColor("#a6aeb8"));
        tabStyle.setBackgroundColor(Color.parseColor("#f1f1fb"));
        tabPaint.setTextColor(Color.parseColor("#a6aeb8"));
        tabPaint.setBackgroundColor(Color.parseColor("#f1f1fb"));

        if(index==0){
            tabColor.setTextColor(Color.parseColor("#fb4576"));
            tabColor.setBackgroundColor(Color.parseColor("#ffffff"));
            colorRecycler.setVisibility(VISIBLE);
            styleRecycler.setVisibility(GONE);
            findViewById(R.id.ll_paint).setVisibility(GONE);
        }
        else if(index==1){
            tabStyle.setTextColor(Color.parseColor("#fb4576"));
            tabStyle.setBackgroundColor(Color.parseColor("#ffffff"));
            colorRecycler.setVisibility(GONE);
            styleRecycler.setVisibility(VISIBLE);
            findViewById(R.id.ll_paint).setVisibility(GONE);
        }
        else if(index==2){
            tabPaint.setTextColor(Color.parseColor("#fb4576"));
            tabPaint.setBackgroundColor(Color.parseColor("#ffffff"));
            colorRecycler.setVisibility(GONE);
            styleRecycler.setVisibility(GONE);
            findViewById(R.id.ll_paint).setVisibility(VISIBLE);
        }
    }

    private void slideOutView(View view, int duration, Animation.AnimationListener listener) {
        view.clearAnimation();
        // A negative duration skips both the animation and the listener, so the end callback never
        // runs; zero still animates and fires it.
        if (duration >= 0){
            //垂直下滑动画效果
            Animation a = new TranslateAnimation(0f, 0f, 0f, view.getHeight());
            a.setDuration(duration);
            a.setAnimationListener(listener);
            view.startAnimation(a);
        }
    }


    /**
     * onPreview receives resultBitmap after each redraw, onConfirm receives resultBitmap, and
     * onCancel receives the internal copy of the source; the same objects are passed each time
     * until a new source is set.
     */
    public static interface StrokeEventListener{
        public void onCancel(Bitmap bitmap);
        public void onConfirm(Bitmap bitmap);
        public void onPreview(Bitmap bitmap);
    }

    public WSCutoutStrokeControlView(Context context) {
        super(context);
        this.context = context;
    }

    public WSCutoutStrokeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WSCutoutStrokeControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    private void onColorTabClick(View target){
        selectTab(0);
    }

    private void onStyleTabClick(View target){
        selectTab(1);
    }

    private void onPaintTabClick(View target){
        selectTab(2);
    }

    @Override
    public void initViews() {
        super.initViews();
        angleLayout = findViewById(R.id.ll_stroke_angle);
        thicknessLayout = findViewById(R.id.ll_stroke_thickness);

        controlContainer = findViewById(R.id.rl_cutout_stroke_control_container);
        styleRecycler = findViewById(R.id.rv_stroke_style);
        colorRecycler = findViewById(R.id.rv_style_stroke_color);
        angleSeekBar = findViewById(R.id.sb_stroke_angle);
        distanceSeekBar = findViewById(R.id.sb_stroke_distance);
        thicknessSeekBar = findViewById(R.id.sb_stroke_thickness);

        findViewById(R.id.ll_cutout_stroke_control_view).setOnClickListener(this);
        findViewById(R.id.btn_pop_close).setOnClickListener(this);
        findViewById(R.id.btn_pop_confirm).setOnClickListener(this);

        // Starting values only; redraw sets color, width and path effect from strokeConfig before
        // drawing.
        strokePaint = PaintUtil.createPaint(ColorUtil.parseColor("#AFFC3840"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        eraserPaint = PaintUtil.createPaint(Color.WHITE);
        eraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // 21 colors in a 6-column grid give rows of 6, 6, 6 and 3; a pick sets strokeConfig.color
        // and redraws.
        strokeConfig = new StrokeConfig();
        List<ColorItem> colorItems = new ArrayList<>();
        colorItems.add(new ColorItem(0));
        colorItems.add(new ColorItem(Color.parseColor("#EF262B")));
        colorItems.add(new ColorItem(Color.parseColor("#840CC7")));
        colorItems.add(new ColorItem(Color.parseColor("#FFFFFF")));
        colorItems.add(new ColorItem(Color.parseColor("#000000")));
        colorItems.add(new ColorItem(Color.parseColor("#1594FF")));
        colorItems.add(new ColorItem(Color.parseColor("#E7E7E7")));
        colorItems.add(new ColorItem(Color.parseColor("#C6C6C6")));
        colorItems.add(new ColorItem(Color.parseColor("#FF8913")));
        colorItems.add(new ColorItem(Color.parseColor("#0BB056")));
        colorItems.add(new ColorItem(Color.parseColor("#7ED321")));
        colorItems.add(new ColorItem(Color.parseColor("#427505")));
        colorItems.add(new ColorItem(Color.parseColor("#13CFD3")));
        colorItems.add(new ColorItem(Color.parseColor("#5113FF")));
        colorItems.add(new ColorItem(Color.parseColor("#DF009B")));
        colorItems.add(new ColorItem(Color.parseColor("#F5A622")));
        colorItems.add(new ColorItem(Color.parseColor("#F8E71C")));
        colorItems.add(new ColorItem(Color.parseColor("#FFF8A2")));
        colorItems.add(new ColorItem(Color.parseColor("#8B572A")));
        colorItems.add(new ColorItem(Color.parseColor("#C989FF")));
        colorItems.add(new ColorItem(Color.parseColor("#C1CBD5")));
        colorAdapter = new ColorSelectAdapter(context,colorItems);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setLayoutManager(new GridLayoutManager(context, 6));
        colorRecycler.setHasFixedSize(true);
        colorAdapter.setOnItemClickListener(new ColorSelectAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int position,int color) {
                setStrokePaintColor(color);
            }
        });

        // Six style entries, NONE plus TYPE_2 to TYPE_6; picking one runs selectStrokeType, which
        // applies that style's presets.
        List<StrokeItem> styleItems = new ArrayList<>();
        styleItems.add(new StrokeItem(R.drawable.ips_ic_stroke_0, StrokeItem.StrokeType.NONE,false));
        styleItems.add(new StrokeItem(R.drawable.ips_ic_stroke_1, StrokeItem.StrokeType.TYPE_2,false));
        styleItems.add(new StrokeItem(R.drawable.ips_ic_stroke_2, StrokeItem.StrokeType.TYPE_3,false));
        styleItems.add(new StrokeItem(R.drawable.ips_ic_stroke_3, StrokeItem.StrokeType.TYPE_4,false));
        styleItems.add(new StrokeItem(R.drawable.ips_ic_stroke_4, StrokeItem.StrokeType.TYPE_5,false));
        styleItems.add(new StrokeItem(R.drawable.ips_ic_stroke_5, StrokeItem.StrokeType.TYPE_6,false));
        styleAdapter = new StrokeSelectAdapter(context,styleItems);
        styleRecycler.setAdapter(styleAdapter);
        styleRecycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        styleRecycler.setHasFixedSize(true);
        styleAdapter.setOnItemClickListener(new StrokeSelectAdapter.OnStrokeSelectedListener() {
            @Override
            public void onStrokeSelected(StrokeItem style) {
                selectStrokeType(style);
            }
        });




        // Stroke width is the thickness bar plus the distance bar and the eraser width is the
        // distance bar alone, so the visible band is half the thickness bar wide: thickness 5 and
        // distance 3 give a stroke reaching 4 pixels out, an eraser clearing the inside and 1.5
        // pixels out, and a band from 1.5 to 4 pixels outside the outline.
        thicknessSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float progressFloat, boolean b) {
                strokeConfig.thickness = i+distanceSeekBar.getProgress();
                strokeConfig.distance = distanceSeekBar.getProgress();
                redraw();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float progressFloat, boolean b) {

            }
        });
        // Same formula from the distance side; it also copies the angle bar into strokeConfig so a
        // later shadow redraw uses the bar's current angle.
        distanceSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float progressFloat, boolean b) {
                strokeConfig.thickness = i+thicknessSeekBar.getProgress();
                strokeConfig.distance = i;
                strokeConfig.angle = angleSeekBar.getProgress();

                redraw();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float progressFloat, boolean b) {

            }
        });
        // Angle is read only by the shadow styles; for outline styles the change still redraws
        // with unchanged output.
        angleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float progressFloat, boolean b) {
                strokeConfig.angle = i;
                strokeConfig.distance = distanceSeekBar.getProgress();
                redraw();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float progressFloat, boolean b) {

            }
        });
        // Position 1 in the style list is the TYPE_2 entry.
        styleAdapter.selectStroke(1);

        findViewById(R.id.tab_color).setOnClickListener(target->onColorTabClick(target));
        findViewById(R.id.tab_style).setOnClickListener(target->onStyleTabClick(target));
        findViewById(R.id.tab_paint).setOnClickListener(target->onPaintTabClick(target));

        // Starts on the color tab, so the grid is visible and the other panels are hidden.
        selectTab(0);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        recycleBitmaps();
    }

    @Override
    public void animateIn(View view, int duration) {
        view.clearAnimation();
        // Raising the view first keeps it drawn above its siblings during the slide.
        view.getParent().bringChildToFront(view);
        // Only a positive duration animates, unlike slideOutView, which also accepts zero; the
        // view slides up from one height below to its place.
        if (duration > 0){
            //垂直上滑动画效果
            Animation a = new TranslateAnimation(0f, 0f, view.getHeight(), 0f);
            a.setDuration(duration);
            view.startAnimation(a);
        }
    }

    public void hide() {
        // The panel becomes GONE only when the 200ms slide ends, so it stays visible while moving
        // out.
        slideOutView(controlContainer, 200, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap on the outer control view confirms, the same as the confirm button.
        if(v.getId()==R.id.ll_cutout_stroke_control_view){
            confirm();
        }
        else if(v.getId()==R.id.btn_pop_close){
            cancel();
        }
        else if(v.getId()==R.id.btn_pop_confirm){
            confirm();
        }
    }

    public void cancel(){
        // Hides first, then hands back the internal copy, not the bitmap that was passed to
        // setOriginalBitmap.
        hide();
        if(eventListener!=null){
            eventListener.onCancel(originalBitmap);
        }
    }

    public void setOnStrokeEventListener(StrokeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is ignored and the current state kept; otherwise old bitmaps
        // are recycled before copying, which also clears alphaBitmap so the next shadow redraw
        // rebuilds it from the new image.
        if(bitmap==null || bitmap.isRecycled())return;
        recycleBitmaps();
        // The mutable ARGB_8888 copy is what redraw and recycleBitmaps work on; the passed bitmap
        // itself is never drawn into or recycled here.
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        extractStrokePaths(originalBitmap);
    }
    public void setStrokePaintColor(int color){
        // A grid color overrides the style preset until another style is chosen.
        strokeConfig.color = color;
        redraw();
    }
    /**
     * 确认并返回描边结果
     */
    public void confirm() {
        hide();
        // resultBitmap is null if no source bitmap has been set yet.
        if(eventListener!=null){
            eventListener.onConfirm(resultBitmap);
        }
    }

    /**
     * 选择了描边样式
     * @param style
     */
    public void selectStrokeType(StrokeItem style) {

        this.selectedStyle = style;
        // Every style starts with the angle controls hidden and the thickness controls shown; only
        // TYPE_5 and TYPE_6 swap them.
        angleLayout.setVisibility(GONE);
        thicknessLayout.setVisibility(VISIBLE);
        switch (style.type){
            case NONE:
                // NONE keeps the current config; redraw then restores the plain copy.
                break;
            case TYPE_1://纯色描边
                this.strokeConfig.color = Color.parseColor("#FFFFFF");
                this.strokeConfig.thickness = 20;
                this.strokeConfig.distance = 0;
                thicknessSeekBar.setProgress(this.strokeConfig.thickness);
                distanceSeekBar.setProgress(this.strokeConfig.distance);
                break;
            case TYPE_2://外边框描边
                this.strokeConfig.color = Color.parseColor("#FE9900");
                this.strokeConfig.thickness = 20;
                this.strokeConfig.distance = 0;
                thicknessSeekBar.setProgress(5);
                distanceSeekBar.setProgress(this.strokeConfig.distance);
                break;
            case TYPE_3://内外LINE描边
                this.strokeConfig.color = Color.parseColor("#85D6FE");
                this.strokeConfig.thickness = 5;
                this.strokeConfig.distance = 5;
                thicknessSeekBar.setProgress(this.strokeConfig.thickness);
                distanceSeekBar.setProgress(0);
                break;
            case TYPE_4://短线描边
                this.strokeConfig.color = Color.parseColor("#FFFFFF");
                this.strokeConfig.thickness = 5;
                this.strokeConfig.distance = 5;
                thicknessSeekBar.setProgress(this.strokeConfig.thickness);
                distanceSeekBar.setProgress(0);
                break;
            case TYPE_5://物体阴影描边
                angleLayout.setVisibility(VISIBLE);
                thicknessLayout.setVisibility(GONE);
                this.strokeConfig.color = Color.parseColor("#000000");
                this.strokeConfig.angle = 0;
                this.strokeConfig.distance = 5;
                angleSeekBar.setProgress(this.strokeConfig.angle);
                distanceSeekBar.setProgress(0);
                break;
            case TYPE_6://3D效果描边
                angleLayout.setVisibility(VISIBLE);
                thicknessLayout.setVisibility(GONE);
                this.strokeConfig.color = Color.parseColor("#C81F32");
                this.strokeConfig.angle = 180;
                this.strokeConfig.distance = 20;
                angleSeekBar.setProgress(this.strokeConfig.angle);
                distanceSeekBar.setProgress(0);
                break;
            default:break;
        }
        // -1 goes to the color adapter after the presets, so the grid is given no picked position
        // while the style's own color is in effect.
        colorAdapter.selectColor(-1);

        redraw();
    }

    public void redraw(){
        // Nothing is drawn until paths have been traced and a style chosen.
        if(CollectionUtil.isEmpty(strokePaths) ||selectedStyle==null)return;
        if(selectedStyle.type==StrokeItem.StrokeType.NONE){
            // CLEAR wipes resultBitmap to transparent and the copy is drawn back, giving the image
            // without any effect; the paint is reset to SRC for later strokes.
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            bitmapCanvas.drawPaint(strokePaint);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            bitmapCanvas.drawBitmap(originalBitmap,0,0,null);
            if(eventListener!=null){
                eventListener.onPreview(resultBitmap);
            }
            return;
        }

        // The mask is wiped on every redraw so earlier strokes or shadows do not pile up.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskCanvas.drawPaint(strokePaint);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        if(strokeConfig!=null) {
            strokePaint.setColor(strokeConfig.color);
            strokePaint.setStrokeWidth(strokeConfig.thickness);
            eraserPaint.setStrokeWidth(strokeConfig.distance);
            // TYPE_4 dashes with on and off lengths both equal to the thickness and phase 1, so
            // thickness 5 gives 5-pixel dashes with 5-pixel gaps; other styles clear the effect,
            // which is needed because the paint is shared.
            if(selectedStyle.type==StrokeItem.StrokeType.TYPE_4) {
                strokePaint.setPathEffect(new DashPathEffect(new float[]{strokeConfig.thickness, strokeConfig.thickness}, 1));
            }
            else{
                strokePaint.setPathEffect(null);
            }
        }
        // Outline styles stroke each traced path onto the mask and, when distance is above zero,
        // erase its inside plus distance/2 outward; the mask is then drawn over the copy.
        if(selectedStyle.type== StrokeItem.StrokeType.TYPE_1 ||
                selectedStyle.type== StrokeItem.StrokeType.TYPE_2 ||
                selectedStyle.type== StrokeItem.StrokeType.TYPE_3 ||
                selectedStyle.type== StrokeItem.StrokeType.TYPE_4){
            for(int i=0;i<strokePaths.size();i++){
                //绘制描边
                Path path = new Path(strokePaths.get(i));
                maskCanvas.drawPath(path,strokePaint);
                if(eraserPaint.getStrokeWidth()>0) {
                    //裁剪描边
                    maskCanvas.drawPath(path, eraserPaint);
                }
            }

            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            bitmapCanvas.drawPaint(strokePaint);

            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            bitmapCanvas.drawBitmap(originalBitmap,0,0,null);
            bitmapCanvas.drawBitmap(maskBitmap,0,0,null);
        }
        else if(selectedStyle.type== StrokeItem.StrokeType.TYPE_5 ||
                selectedStyle.type== StrokeItem.StrokeType.TYPE_6){
            Paint paint = BitmapCreator.createBlurPaint();
            BlurMaskFilter blurMaskFilter = new BlurMaskFilter(
                    BitmapCreator.dpToPx(1),
                    BlurMaskFilter.Blur.NORMAL);

            // The shadow color comes from strokePaint, just set from strokeConfig.color;
            // alphaBitmap is built once and takes the paint's color each time it is drawn.
            paint.setColor(strokePaint.getColor());
            paint.setMaskFilter(blurMaskFilter);
            if(alphaBitmap==null){
                alphaBitmap = originalBitmap.extractAlpha(paint,null);
            }
            // Offset x = -|distance|·cos(angle) and y = |distance|·sin(angle), cast to int: angle
            // 0 with distance 5 shifts 5 left, angle 180 with distance 20 gives x 20 and y 0, a
            // shift 20 right, and angle 90 moves it down.
            maskCanvas.drawBitmap(alphaBitmap,
                    -(int) (Math.abs(strokeConfig.distance) *
                            Math.cos((Math.PI * strokeConfig.angle) / 180)),
                    (int) (Math.abs(strokeConfig.distance) *
                            Math.sin((Math.PI * strokeConfig.angle) / 180)),
                    paint);

            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            bitmapCanvas.drawPaint(strokePaint);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            bitmapCanvas.drawBitmap(maskBitmap,0,0,null);
            bitmapCanvas.drawBitmap(originalBitmap,0,0,null);
        }
        if(eventListener!=null){
            eventListener.onPreview(resultBitmap);
        }
    }
    /**
     * 从当前可绘制图形中提取出用于绘制锚点的Path对象集合
     */
    private void extractStrokePaths(Bitmap bitmap) {
        // resultBitmap starts as a second copy, so it shows the plain image before any style; the
        // mask is a new bitmap of the same size, and both canvases are rebuilt here.
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        maskBitmap = BitmapCreator.createBitmap(bitmap.getWidth(),bitmap.getHeight());
        bitmapCanvas = new Canvas(resultBitmap);
        maskCanvas = new Canvas(maskBitmap);

        // The copy is converted to a matrix, color-converted and thresholded in place, and the
        // result is traced for contours.
        Mat matSrc = new Mat(resultBitmap.getHeight(), resultBitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(resultBitmap, matSrc);
        Imgproc.cvtColor(matSrc, matSrc, 6);
        Imgproc.threshold(matSrc, matSrc, 0, 255, 0);

        ArrayList<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(matSrc, contours, new Mat(), 0, 1);
        // With no contours the previous paths are dropped and this returns before any redraw.
        if(contours.size()==0){
            strokePaths = null;
            return;
        }

        ArrayList<Integer> contoursSizes = new ArrayList<>();
        for(int i=0;i<contours.size();i++) {
            contoursSizes.add(contours.get(i).toList().size());
        }

        // Contours with at most a quarter of the largest contour's point count are dropped: with a
        // largest of 400 points, only those above 100 are kept.
        int maxContourSize = Collections.max(contoursSizes);
        ArrayList<MatOfPoint> maxContours = new ArrayList<>();
        for(int i=0;i<contours.size();i++){
            MatOfPoint contour = contours.get(i);
            if(contour.toList().size() > (maxContourSize/4.0f)) {
                maxContours.add(contour);
            }
        }
        // 遍历全部的轮廓
        ArrayList<Point> drawAllPoints = new ArrayList<>();
        strokePaths = new ArrayList<>();
        for (int i = 0; i < maxContours.size(); i++) {
            MatOfPoint contour = maxContours.get(i);
            MatOfPoint2f drawContour = new MatOfPoint2f(contour.toArray());

            List<Point> points = drawContour.toList();
            drawAllPoints.addAll(points);

            if(points.size()<50){
                int ww = points.size();
            }
            // Keeps the first point and every step-th point, where step is points/50 floored and
            // at least 1: 230 points give step 4 and 58 vertices, while fewer than 100 points give
            // step 1 and keep them all.
            int randomNumber = (int)(points.size()/50.0);
            if(randomNumber<1){
                randomNumber = 1;
            }

            Path drawPath = new Path();
            for (int j=0;j<points.size();j++) {
                Point pointItem= points.get(j);
                if(j==0) {
                    drawPath.moveTo((float) pointItem.x, (float) pointItem.y);
                }
                else if(j%randomNumber==0){
                    drawPath.lineTo((float) pointItem.x, (float) pointItem.y);
                }
            }
            // close() joins the last kept point back to the first, so the stroke and the
            // FILL_AND_STROKE eraser treat it as a closed shape.
            drawPath.close();
            strokePaths.add(drawPath);
        }

        // Redraws with the current style so a new source is previewed at once.
        redraw();
    }

    /**
     * 回收图片资源
     */
    public void recycleBitmaps() {
        // Canvases are dropped with their bitmaps; resultBitmap is not recycled, so a bitmap
        // already given to onConfirm or onPreview stays usable after release or a new source.
        bitmapCanvas = null;
        maskCanvas = null;

        // 回收原始的图片
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (maskBitmap!= null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (alphaBitmap!= null && !alphaBitmap.isRecycled()) {
            alphaBitmap.recycle();
            alphaBitmap = null;
        }
    }

    public void show() {
        // Makes the panel visible before the slide-up starts so the animation is drawn.
        setVisibility(VISIBLE);
        animateIn(controlContainer, 200);
    }
}
