/*
 * Lets the user split one picture into a grid of image tiles and save each tile as its own PNG.
 * The activity builds or receives a MaterialTemplate, hands it to a MaterialDrawer that draws into
 * templateView, and uses touchView to move, edit, crop, delete or raise the template's draw units.
 * duoLianTouchView overlays the grid and supplies the fractional cut rectangles. On save,
 * exportImages renders the template once at media size and crops every rectangle out of that
 * bitmap. Side panels for background, text and grid settings share menuContentLayout, which
 * showMenuContent and hideMenuContentLayout slide in and out.
 */
package com.dalmeren.material;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import utils.BitmapFileUtils;
import utils.MediaScanUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.SubtitleEditor;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingTextView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialDrawer;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.PicDuoLianTouchView;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.util2.ToastUtils2;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.Emitter;
import io.reactivex.Observer;

public class PicDuoLianEditActivity extends BaseActivity {

    private MaterialTemplateView templateView;
    private MaterialDrawer drawer;
    private MaterialTemplateTouchView touchView;
    private MaterialTemplate template;
    private LinearLayout menuContentLayout;

    private String path;
    private int mediaWidth, mediaHeight;
    private PicDuoLianTouchView duoLianTouchView;

    /**
     * Holds the index passed to getGridWhRatio, so the grid panel reopens with the current aspect
     * choice selected.
     */
    private int ratioIndex=4;//默认3:4

    /**
     * Holds the index passed to getGridRowColumn, so showGridSettings reopens with the current
     * grid layout selected.
     */
    private int gridIndex=1;//默认行=1，列=3

    /**
     * Lets the user pick a file, then adds it as a new image unit. The file must exist, or a toast
     * is shown and nothing is added.
     */
    private void addImgDrawUnit(){
        MediaSelector mediaSelector = new MediaSelector(this);
        mediaSelector.selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String mediaPath) {
                if(!TextUtils.isEmpty(mediaPath) && new File(mediaPath).exists()){
                    decorateRx2(new DecorateTask() {
                        @Override
                        public void execute() {
                            // The new unit is 300 template units wide, and its height follows the
                            // view's aspect ratio. For example, an 800x600 px view gives 300 x
                            // 225.
                            float ww = 300;
                            float hh = templateView.getHeight() * ww / templateView.getWidth();
                            ImgDrawUnit dong = ImgDrawUnit.createImgDrawUnit(PicDuoLianEditActivity.this,mediaPath, ww, hh);
                            template.addDrawUnit(dong);
                        }

                        @Override
                        public void onFinish() {
                            refreshViews();
                        }
                    });
                }else {
                    ToastUtils2.showShort(activity,"文件不存在，请选择其他素材！");
                }
            }
        });
    }

    /**
     * Adds a text unit with fixed defaults (size 72, max line width 600, yellow colour, start time
     * 0). The unit is laid out through onTextChange, because the drawer must rebuild its text
     * layout before the unit can render.
     */
    private void addTextUnit(){
        LineInfo lineInfo = new LineInfo();
        lineInfo.setStr("添加文字");
        lineInfo.updateId();
        lineInfo.setFontPath(FileManager.get().getDefaultFontPath());
        lineInfo.setTextSize(72);
        lineInfo.setSubLineMaxWidth(600);
        lineInfo.setTextColor("#FEE231");
        lineInfo.setBeginTime(0);
        MaterialTextLineInfo textUnit = new MaterialTextLineInfo(lineInfo,null,0);
        template.addDrawUnit(textUnit);
        onTextChange();
    }

    /**
     * Routes every gesture that touchView reports on a draw unit to the matching editor or dialog.
     * The drawer is passed in so the touch view works on the same units that the drawer paints.
     */
    private void setupTouchListener(){
        touchView.setData(drawer, new MaterialTemplateTouchView.OperateListener() {
            @Override
            public void onTextWordEdit(MaterialTemplateTouchView touchView, MaterialTextLineInfo textLineInfo) {
                // Converts the line into a Subtitle for the shared editor. The result is copied
                // back into the same LineInfo only when the edit is not cancelled, so a cancel
                // leaves the line untouched.
                Subtitle subtitle = Subtitle.lineInfo2Subtitle(activity,textLineInfo.getLineInfo());
                new SubtitleEditor(PicDuoLianEditActivity.this).edit(subtitle, true,
                        0, 0, false, new SubtitleEditor.EditCallback() {
                            @Override
                            public void onEditComplete(Subtitle subtitle, boolean cancel) {
                                if(!cancel){
                                    Subtitle.subtitle2LineInfo(PicDuoLianEditActivity.this,textLineInfo.getLineInfo(),subtitle);
                                    onTextChange();
                                }
                            }
                        });
            }

            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView touchView, DrawUnit unit) {
                // Only text units open the text settings panel. Other unit types ignore the modify
                // gesture.
                if(unit instanceof MaterialTextLineInfo){
                    editTextLine((MaterialTextLineInfo)unit);
                }
            }

            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView touchView, DrawUnit du) {
            }

            @Override
            public void onDrawUnitPosChange(MaterialTemplateTouchView touchView, DrawUnit unit) {
                templateView.postInvalidate();
            }

            @Override
            public void onDrawUnitDelete(MaterialTemplateTouchView touchView, DrawUnit unit) {
                // Deletion waits for confirmation. It then removes the unit from the template,
                // redraws, and tells the touch view so it stops tracking the removed unit.
                new PromptDialog(PicDuoLianEditActivity.this, "确定删除吗？", (dialog, confirmBtnClicked) -> {
                    dialog.dismiss();
                    if(confirmBtnClicked && template!=null){
                        template.removeDrawUnit(unit);
                        templateView.postInvalidate();
                        touchView.onDrawUnitRemoved(unit);
                    }
                }).show();

            }

            @Override
            public void onSetTop(MaterialTemplateTouchView touchView, DrawUnit unit) {
                confirmSetTop(unit);
            }

            @Override
            public void onAddKeyFrame(MaterialTemplateTouchView touchView, DrawUnit drawUnit) {

            }

            @Override
            public void onReplacePic(MaterialTemplateTouchView touchView, ImgDrawUnit drawUnit) {
                // The background image cannot be swapped through the file picker. It opens the
                // background panel instead, where an image or a colour can be chosen.
                if(drawUnit.isBg()){
                    showBackgroundSettings();
                }else {
                    replaceImage(drawUnit);
                }
            }

            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView touchView, final ImgDrawUnit imgDrawUnit) {
                CropLansoPicLayerDialog cropLansoPicLayerDialog = new CropLansoPicLayerDialog(PicDuoLianEditActivity.this);
                cropLansoPicLayerDialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCropped(RectF rectF) {
                        imgDrawUnit.setCropPercent(rectF);
                        refreshViews();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                cropLansoPicLayerDialog.setImgDrawUnit(imgDrawUnit);
                cropLansoPicLayerDialog.show();
            }
        });
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Renders the whole template into one bitmap of mediaWidth x mediaHeight, then copies each
     * grid rectangle from duoLianTouchView into its own bitmap and PNG file. Each saved path is
     * passed to the media scanner. All paths are emitted together in a single onNext.
     */
    private void exportImages(Emitter<ArrayList<String>> emitter) throws Exception {
        ArrayList<RectF> rectFArrayList = duoLianTouchView.getResult();


        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap bitmap = Bitmap.createBitmap(mediaWidth, mediaHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // Template coordinates assume a width of 600, so the canvas is scaled to map 600 units
        // onto the bitmap width. For example, mediaWidth 1200 gives scale 2.
        float scale = canvas.getWidth() / (float) 600;
        canvas.scale(scale, scale);
        drawer.draw(this, canvas, 0);

        // Every tile of one export shares a timestamp-based prefix. The tiles differ only by their
        // _part suffix.
        String time = System.currentTimeMillis()+"";
        String newPath = "poster_"+time;
        String outImagePath;
        ArrayList<String> pathList = new ArrayList<>();
        // Walks the rectangles from last to first. The file suffix uses the list index i, so part
        // numbers still match the rectangle order, but pathList is filled in reverse.
        for (int i = rectFArrayList.size()-1; i >=0 ; i--) {
            RectF rectF = rectFArrayList.get(i);

            // The rectangles are fractions of the picture. For example, with a 1200x1600 picture,
            // a rect of (0,0,0.5,1) gives a 600x1600 tile, cut from source rect (0,0,600,1600).
            int itemWidth = (int) (mediaWidth*rectF.width());
            int itemHeight = (int) (mediaHeight*rectF.height());

            Bitmap bitmap1 = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap1);
            canvas1.setDrawFilter(paintFlagsDrawFilter);

            Rect srcRect = new Rect((int)(bitmap.getWidth()*rectF.left),(int)(bitmap.getHeight()*rectF.top),
                    (int)(bitmap.getWidth()*rectF.right),(int)(bitmap.getHeight()*rectF.bottom));
            RectF dstRect = new RectF(0, 0, canvas1.getWidth(), canvas1.getHeight());

            canvas1.drawBitmap(bitmap, srcRect, dstRect, null);

            outImagePath = FileManager.get().getOutImagePath(newPath+"_part"+i+ ".png");
            BitmapFileUtils.saveBitmap(outImagePath,bitmap1);
            pathList.add(outImagePath);

            MediaScanUtils.scanFile(PicDuoLianEditActivity.this, outImagePath);
        }

        emitter.onNext(pathList);
    }

    /**
     * The dialog is always dismissed. The unit is moved to the top of the draw order only when the
     * confirm button was pressed.
     */
    private void applySetTop(DrawUnit drawUnit, Dialog dialog, boolean confirmBtnClicked) {
        dialog.dismiss();
        if(confirmBtnClicked){
            drawer.setTop(drawUnit);
            refreshViews();
        }
    }

    /**
     * Replaces the picture of an existing image unit with a newly picked file. The progress dialog
     * is dismissed on both success and error, so a failed load does not leave it on screen.
     */
    private void replaceImage(ImgDrawUnit imgDrawUnit){
        MediaSelector mediaSelector = new MediaSelector(this);
        mediaSelector.selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String mediaPath) {
                if(!TextUtils.isEmpty(mediaPath) && new File(mediaPath).exists()){
                    Observable<Boolean> observable = Observable.create(emitter -> {
                        imgDrawUnit.replacePath(PicDuoLianEditActivity.this, mediaPath);
                        emitter.onNext(true);
                    });
                    showProgressDialog(false,"素材导入中");
                    ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onNext(Boolean result) {
                            dismissProgressDialog();
                            refreshViews();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }
                    });
                }else {
                    ToastUtils2.showShort(activity,"文件不存在，请选择其他素材！");
                }
            }
        });
    }

    private void editTextLine(MaterialTextLineInfo textLineInfo){
        showTextSettings(textLineInfo);
    }

    /**
     * Both views must be invalidated, because templateView paints the content and touchView paints
     * selection handles on top of it.
     */
    private void refreshViews(){
        templateView.postInvalidate();
        touchView.postInvalidate();
    }

    /**
     * Gives templateView, touchView and duoLianTouchView the same dimension ratio (for example
     * "600:800"), so the touch overlay and the grid line up exactly with the drawn template. The
     * selection is cleared before the template is handed to the drawer and redrawn.
     */
    private void applyTemplate(){
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) templateView.getLayoutParams();
        layoutParams.dimensionRatio = template.getWidth()+":"+template.getHeight();
        templateView.setLayoutParams(layoutParams);

        layoutParams = (ConstraintLayout.LayoutParams) touchView.getLayoutParams();
        layoutParams.dimensionRatio = template.getWidth()+":"+template.getHeight();
        touchView.setLayoutParams(layoutParams);
        touchView.clearSelect();

        layoutParams = (ConstraintLayout.LayoutParams) duoLianTouchView.getLayoutParams();
        layoutParams.dimensionRatio = template.getWidth()+":"+template.getHeight();
        duoLianTouchView.setLayoutParams(layoutParams);

        drawer.setMaterialTemplate(this, template);
        templateView.postInvalidate();
    }


    /**
     * Maps a grid index to {rows, columns}. Indices 0 to 4 give 1x2, 1x3, 2x2, 2x3 and 3x3, and
     * any other index falls back to 1x3.
     */
    private int[] getGridRowColumn(int index){
        int[] values = {1,3};
        switch (index) {
            case 0:
                values = new int[]{1,2};
                break;
            case 1:
                values = new int[]{1,3};
                break;
            case 2:
                values = new int[]{2,2};
                break;
            case 3:
                values = new int[]{2,3};
                break;
            case 4:
                values = new int[]{3,3};
                break;
        }
        return values;
    }

    /**
     * Exports only when checkUserVip returns true. On success it posts a SAVE_SUCCESS event and
     * finishes the activity. On failure it only dismisses the progress dialog and shows a toast,
     * so the user can retry.
     */
    private void saveImages(){
        if(checkUserVip()){
            Observable<ArrayList<String>> observable = Observable.create(emitter -> {
                exportImages(emitter);
            });
            showProgressDialog(false,"图片导出中");
            ObservableDecorator.decorateRx2(observable).subscribe(new Observer<ArrayList<String>>() {
                @Override
                public void onNext(ArrayList<String> pathList) {
                    dismissProgressDialog();
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgressDialog();
                    Toast.makeText(PicDuoLianEditActivity.this, "图片生成失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }
    }

    /**
     * Opens the background panel. Setting id -1 closes it, id 8 sets an image background, and id 7
     * sets a colour background. Each choice clears the other kind, so image and colour are never
     * both set by this panel.
     */
    private void showBackgroundSettings(){
        menuContentLayout.removeAllViews();
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForMaterialTemplateEdit(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int id, Object obj) {
                switch (id) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 8:
                        MenuAction menuAction = (MenuAction)obj;
                        String path = menuAction.getValue();
                        // Loading the image runs inside the observable while a progress dialog
                        // shows. The colour is set to null there so the image is what the template
                        // draws.
                        Observable<Boolean> observable = Observable.create(emitter -> {
                            template.setImgBackground(PicDuoLianEditActivity.this, path);
                            template.setBgColor(null);
                            emitter.onNext(true);
                        });
                        showProgressDialog(false,"素材导入中");
                        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                            @Override
                            public void onNext(Boolean result) {
                                dismissProgressDialog();
                                refreshViews();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }
                        });
                        break;
                    case 7:
                        menuAction = (MenuAction)obj;
                        template.setImgBackground(PicDuoLianEditActivity.this, null);
                        template.setBgColor(menuAction.getValue());
                        refreshViews();
                        break;
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * Opens the text panel for one line. Every setting id except -1 edits the shared LineInfo and
     * then calls onTextChange, so the drawer rebuilds the text layout before redrawing.
     */
    private void showTextSettings(MaterialTextLineInfo textLineInfo){
        LineInfo lineInfo = textLineInfo.getLineInfo();
        menuContentLayout.removeAllViews();
        SettingTextView settingTextView = new SettingTextView(this);
        settingTextView.setUpForText(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int id, Object obj) {
                switch (id) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 4:
                        MenuAction menuAction = (MenuAction)obj;
                        lineInfo.setMask(menuAction.getValue());
                        onTextChange();
                        break;
                    case 2:
                        String fontPath = (String)obj;
                        setTextFont(fontPath,lineInfo);
                        onTextChange();
                        break;
                    case 117:
                        // New text resets the render mode and drops the word list, so word data
                        // built for the old string is not applied to the new one.
                        lineInfo.setStr((String)obj);
                        lineInfo.setRenderMode(0);
                        lineInfo.setWordInfos(null);
                        onTextChange();
                        break;
                    case 47:
                        // A vertical line stores the alignment on the Y axis, and a horizontal
                        // line on the X axis. onAlignIndexChange then moves the line's area within
                        // the current view size.
                        int textAlign = Integer.parseInt(((MenuAction)obj).getValue());
                        if(lineInfo.isVertical()){
                            lineInfo.setAlignY(textAlign);
                        }else{
                            lineInfo.setAlignX(textAlign);
                        }
                        LineInfo.onAlignIndexChange(textLineInfo.getArea(),lineInfo,templateView.getWidth(),templateView.getHeight());
                        onTextChange();
                        break;
                    case 118:
                        lineInfo.setTextSize((Integer)obj);
                        onTextChange();
                        break;
                    case 7:
                        LineInfo.setColorType(((MenuAction)obj).getValue(), lineInfo);
                        onTextChange();
                        break;
                    case 155:
                        LineInfo.setTextShaderColor(((MenuAction)obj).getValue(), lineInfo);
                        onTextChange();
                        break;
                    case 62:
                        float lineMargin = Float.parseFloat(((MenuAction)obj).getValue());
                        lineInfo.setLineMargin(lineMargin);
                        onTextChange();
                        break;
                    case 3:
                        LineInfo.setTextGradientColors(((MenuAction)obj).getValue(), lineInfo);
                        onTextChange();
                        break;
                    case 158:
                        MenuAction menuAction1 = (MenuAction)obj;
                        String color1 = menuAction1.getValue();
                        lineInfo.setBorderColor(color1);
                        // A border colour with a width of 0 would not show, so choosing a
                        // non-empty colour bumps the width to 1. A width the user already set is
                        // kept.
                        if(!TextUtils.isEmpty(color1) && lineInfo.getBorderWidth() == 0){
                            lineInfo.setBorderWidth(1);
                        }
                        onTextChange();
                        break;
                    case 157:
                        onTextChange();
                        break;
                    case 159:
                        onTextChange();
                        break;
                    case 48:
                        float wordMargin = Float.parseFloat(((MenuAction)obj).getValue());
                        lineInfo.setWordMargin(wordMargin);
                        onTextChange();
                        break;
                    case 73:
                        LineInfo.setMultiColorType(((MenuAction)obj).getValue(), lineInfo);
                        onTextChange();
                        break;
                }
            }
        },lineInfo);
        showMenuContent(settingTextView);
    }

    /**
     * Sets the font on the line and on each of its words. Words that carry their own typeface
     * would otherwise keep the old font. A null word list only updates the line.
     */
    private void setTextFont(String path,LineInfo lineInfo){
        lineInfo.setFontPath(path);
        if(lineInfo.getWordInfos() != null){
            for(WordInfo wordInfo : lineInfo.getWordInfos()){
                wordInfo.setTypeface(path);
            }
        }
    }

    private void confirmSetTop(DrawUnit drawUnit){
        new PromptDialog(this, "确定要置顶吗？", (dialog, confirmBtnClicked) -> {
            applySetTop(drawUnit,dialog,confirmBtnClicked);
        }).show();
    }

    /**
     * Opens the grid panel with the current ratio and grid indices. A change updates the stored
     * index and pushes the new ratio or rows and columns straight to duoLianTouchView, without
     * touching the template.
     */
    private void showGridSettings(){
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForPicDuoLian(ratioIndex,gridIndex, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int id, Object obj) {
                switch (id) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 42:
                        MenuAction menuAction = (MenuAction)obj;
                        ratioIndex = Integer.parseInt(menuAction.getValue());
                        float ratio = getGridWhRatio(ratioIndex);
                        duoLianTouchView.setGridWhRatio(ratio);
                        break;
                    case 174:
                        menuAction = (MenuAction)obj;
                        gridIndex = Integer.parseInt(menuAction.getValue());
                        int[] arrays = getGridRowColumn(gridIndex);
                        duoLianTouchView.setGridRowColumn(arrays[0],arrays[1]);
                        break;
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }
    /**
     * Starts the editor on a picture file with the default title.
     */
    @Keep
    public static void start(Activity activity, String path) {
        start(activity, path, null);
    }

    @Keep
    public static void start(Activity activity, String path, String title) {
        Intent intent = new Intent(activity, PicDuoLianEditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Keep
    public static void start(Activity activity, MaterialTemplate template) {
        Intent intent = new Intent(activity, PicDuoLianEditActivity.class);
        if(template != null){
            intent.putExtra("material_template",template);
        }
        activity.startActivity(intent);
    }

    /**
     * Returns the width:height ratio for an index, rounded through a formatted string. For
     * example, 9/16 = 0.5625 becomes 0.56, 16/9 becomes 1.778, and 3/4 becomes 0.75. Any index
     * outside 0 to 4 returns 0.
     */
    public float getGridWhRatio(int index) {

        float ratio = 0;
        switch (index) {
            case 0: ratio = Float.parseFloat(String.format(Locale.US,"%.2f",9f/16f));break;//9:16
            case 1: ratio = Float.parseFloat(String.format(Locale.US,"%.3f",16f/9f));break;//16:9
            case 2: ratio = 1;break;//1:1
            case 3: ratio = Float.parseFloat(String.format(Locale.US,"%.3f",4/3f));break;//4:3
            case 4: ratio = Float.parseFloat(String.format(Locale.US,"%.3f",3/4f));break;//3:4
        }
        return  ratio;
    }

    @Override
    protected void hideMenuContentLayout() {
        // An empty layout means the panel is already hidden, because the end listener below
        // removes all children.
        if(menuContentLayout.getChildCount()==0){
            return;
        }
        // Slides the panel down by its own height over 300 ms. Only after the animation ends are
        // its children removed and its height set to 0, so the content stays visible while it
        // slides.
        int toDistance = menuContentLayout.getHeight();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(menuContentLayout,"translationY",0,toDistance);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                layoutParams.height = 0;
                menuContentLayout.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(objectAnimator);
        animatorSet.start();
    }

    @Override
    protected void initViews() {

        LinearLayout ll = (LinearLayout) findViewById(R.id.menu_list_view);
        int childCount = ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = ll.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Each menu button gets a third of the screen width. For example, a 1080 px screen
            // gives 360 px per button.
            layoutParams.width = (1* ScreenUtils.getScreenWidth(this) / 3);
            view.setLayoutParams(layoutParams);
        }

        templateView = findViewById(R.id.edit_view);
        touchView = findViewById(R.id.touch_view);
        duoLianTouchView = findViewById(R.id.duo_lian_touch_view);

        // The grid defaults are applied before the template is set up, so the overlay shows the
        // 3:4, 1x3 layout from the start.
        duoLianTouchView.setGridWhRatio(getGridWhRatio(ratioIndex));
        int[] arrays = getGridRowColumn(gridIndex);
        duoLianTouchView.setGridRowColumn(arrays[0],arrays[1]);

        Intent intent = getIntent();

        // A passed template wins. Otherwise a new one is built from the picture at path, and the
        // picture's pixel size becomes the export size.
        template = (MaterialTemplate) intent.getSerializableExtra("material_template");
        if(template == null){
            path = intent.getStringExtra("path");
            MediaInfo info = new MediaInfo(path);
            info.prepare();
            mediaWidth = info.getWidth();
            mediaHeight = info.getHeight();

            template = new MaterialTemplate();
            template.setWidth(600);
            //设置模版宽高
            template.setHeight(600f * mediaHeight / mediaWidth);
            float ww = 300;
            float hh = template.getHeight() * ww / template.getWidth();
            //加入背景
            ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(this,path, ww, hh);
            // The picture becomes a background unit that fills the whole template and is fixed in
            // place. onReplacePic therefore treats it as the background.
            imgDrawUnit.setArea(new RectF(0,0,template.getWidth(),template.getHeight()));
            imgDrawUnit.setBg(true);
            imgDrawUnit.setFixed(true);
            template.addDrawUnit(imgDrawUnit);
        }else{
            // For a passed template, the export size is its own width and height, rounded to whole
            // pixels.
            mediaWidth = Math.round(template.getWidth());
            mediaHeight = Math.round(template.getHeight());
        }

        // The drawer must exist before setupTouchListener and applyTemplate, because both hand it
        // to the views.
        drawer = new MaterialDrawer();
        templateView.setDrawer(drawer);
        setupTouchListener();

        applyTemplate();

        menuContentLayout = (LinearLayout) findViewById(R.id.menuContentLayout);

        findViewById(R.id.addText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTextUnit();
            }
        });
        findViewById(R.id.add_img_draw_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addImgDrawUnit();
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGridSettings();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_duo_lian_edit);

        String title = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            title = "多联图片";
        }
        // The back arrow goes through onBackPressed. The save button starts the tile export.
        setTitleBar(title, view -> onBackClick(view))
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveImages();
                    }
                });


    }

    @Override
    protected void onTextChange() {
        drawer.initText(this);
        refreshViews();
    }

    @Override
    protected void showMenuContent(View view) {
        // The panel is 200 dp tall (600 px at density 3). It is first pushed down by its full
        // height, then slides up to 0 over 300 ms. The end listener pins the final translation at
        // 0.
        int height = ScreenUtils.dpToPx(this,200);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        layoutParams.height = height;
        menuContentLayout.setLayoutParams(layoutParams);
        menuContentLayout.setTranslationY(height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);

        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view,lp);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(menuContentLayout,"translationY",height,0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(objectAnimator);
        animatorSet.start();
    }
}
