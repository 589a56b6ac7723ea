/*
 * Hosts a picture editor that decodes the picture at the intent's path and keeps all edit state in
 * one PictureInfo model. It builds previews and results by filling a canvas with the model's text
 * colour and drawing a transformed source bitmap on it. Outside menus 1 and 2 it then draws two
 * cached layers, one of doodle lines and subtitles and one of effect bitmaps, and crops the result
 * to the model's fractional bounds. A menu fragment reports the active menu index and calls back
 * into the activity, which switches between the preview, the crop view and the text/doodle
 * controller. Saving reloads the source with BitmapLoader and drops the cached layers so they are
 * rebuilt at the new size. A single worker thread then renders and writes the result, and the UI
 * thread reports failure or finishes, returning the Uri to cover callers.
 */
package com.pelvovik.demo.picture;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.picture.model.SubtitleInfo;
import com.pelvovik.demo.picture.photoview.PhotoView;
import com.pelvovik.demo.picture.view.CropView;
import com.pelvovik.ui.ColorDragView;
import com.vecore.base.lib.utils.BitmapUtils;

import app.media.BitmapLoader;
import app.media.DialogUtils;
import app.media.PathUtils2;
import app.media.TimeUtils;
import app.picture.BitmapUtils2;
import app.picture.PictureInfo;
import editor.PictureEditController;
import app.model.DoodleLine;
import com.dalrivio.publik.model.EffectInfo2;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EditPictureActivity extends BaseActivity implements EditMenuFragment.MenuActionListener {

    private TextView btnExport; // 「保存」按钮

    /**
     * Fixed width/height ratio from the "ASP" extra; 0 means none, and only a value above 0 on a
     * cover launch makes init and onResetClick lock the crop bounds.
     */
    private float ASP = 0f;//默认是0， 不为0时为指定
    private PhotoView ivImage;
    private LinearLayout ll_main;

    private EditMenuFragment mMenuFragment;
    private CropView cv_crop;


    /**
     * Shared edit state: size, rotation, scale, pivot, flips, crop bounds as fractions, doodle
     * lines, subtitles, effects, and the colour painted behind the picture.
     */
    private PictureInfo dataModel;
    /**
     * While editing this is a sample bounded by 960×960; onSure replaces it with BitmapLoader.load
     * output just before saving.
     */
    private Bitmap sourceBitmap;
    private PictureEditController mTextFragment;
    private String title;
    private ThreadPoolExecutor executor;
    private boolean from_cover = false;
    /**
     * Ratio mode: -1 by default, 0 when a cover opens with a fixed ratio, and switched among 1, 2
     * and -1 by onCropClick and onScaleClick.
     */
    private int crop_scale = -1;
    private String path;
    /**
     * Bitmap given to the crop view on its first show, made from sourceBitmap with
     * Bitmap.createBitmap.
     */
    private Bitmap copySourceBitmap() {
        return Bitmap.createBitmap(sourceBitmap);
    }

    /**
     * Layer of effect bitmaps from renderDoodles; renderResultBitmap rebuilds it only when it is
     * null or recycled.
     */
    private Bitmap sticker; // 贴纸缓存
    /**
     * Layer of doodle lines and subtitles from renderSubtitles; same rebuild rule as sticker.
     */
    private Bitmap trailBitmap;

    /**
     * applyTransform output for the source; rotation, flip and scale changes reach
     * renderResultBitmap's output only after this is recycled or set to null.
     */
    private Bitmap overlayBitmap;
    /**
     * Startup choice from the "function" extra: 1 opens crop, 2 the text editor, 3 the sticker
     * editor, any other value the first menu.
     */
    private int function;

    /**
     * Builds a w×h layer from the model's doodle lines (getStickers) and subtitles, or returns
     * null when both lists are empty so the caller skips it.
     */
    private Bitmap renderSubtitles(int w, int h) {

        if (dataModel.getStickers().size() <= 0 && dataModel.getSubtitles().size() <= 0) {
            return null;
        }

        // Model-to-output factor taken from widths only and used for both axes; a 960-wide model
        // rendered at 480 gives 0.5.
        float proportion = w / (dataModel.getWidth() + 0f);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //绘制涂鸦
        Bitmap trail = Bitmap.createBitmap(dataModel.getWidth(), dataModel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas trailCanvas = new Canvas(trail);

        ArrayList<DoodleLine> list = dataModel.getStickers();
        for (int i = 0; i < list.size(); i++) {
            DoodleLine line = list.get(i);
            trailCanvas.drawPath(line.getPath(), line.getPaint());
        }


        Matrix matrix = new Matrix();
        matrix.postScale(proportion, proportion);
        // The trail is scaled by proportion and drawn at the origin; with proportion 1 it covers
        // the layer exactly.
        canvas.drawBitmap(Bitmap.createBitmap(trail, 0, 0, trail.getWidth(), trail.getHeight(), matrix, false), 0, 0, null);
        //绘制字幕
        Bitmap text = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(text);

        // 绘制字幕
        ArrayList<String> textContainer = new ArrayList<>();
        ArrayList<SubtitleInfo> subtitles = dataModel.getSubtitles();
        for (int i = 0; i < subtitles.size(); i++) {
            SubtitleInfo subtitleInfo = subtitles.get(i);
            String content = subtitleInfo.getText();
            // Each newline-separated segment is wrapped on its own and passed to drawSubtitleText
            // as a separate block centred on the subtitle's centre point.
            String[] contentArr = content.split("\n");
            for (String s : contentArr) {
                // The list is reused for every segment, so it is emptied first.
                textContainer.clear();
                if (s.length() < 12) {
                    textContainer.add(s);
                } else {
                    //行数
                    int lineCount = s.length() / 12;
                    for (int j = 0; j < lineCount; j++) {
                        textContainer.add(s.substring(j * 12, (j + 1) * 12));
                    }
                    if (s.length() % 12 != 0) {
                        textContainer.add(s.substring(lineCount * 12));
                    }
                }
                drawSubtitleText(textCanvas, subtitleInfo, textContainer, w, h, proportion);
            }
        }
        canvas.drawBitmap(text, 0, 0, null);

        return bitmap;
    }

    /**
     * 绘制贴图效果
     */
    private Bitmap renderDoodles(int w, int h) {
        // Returns null when there are no effects, so renderResultBitmap leaves this layer out.
        if (dataModel.getEffects().size() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        ArrayList<EffectInfo2> effectInfos = dataModel.getEffects();
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo2 effectInfo = effectInfos.get(i);
            // Each effect builds its own matrix for the factor p, which is the output width over
            // the model width.
            float p = w * 1.0f / dataModel.getWidth();
            Matrix matrix = new Matrix(effectInfo.getMatrix(p));
            canvas.drawBitmap(effectInfo.getBitmap(), matrix, paint);
        }
        return bitmap;
    }

    /**
     * 应用修正效果(旋转，缩放，翻转等)
     *
     * @param origin 源图像
     * @return Bitmap
     */
    private Bitmap applyTransform(Bitmap origin) {
        // Returns null if either the input or the source is missing or recycled; the source's size
        // sets the flip pivots below.
        if (origin == null || origin.isRecycled()) {
            return null;
        }

        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The post* calls append, so the flips apply first, then scale about the centre, then
        // rotation about the bounds centre, then the pivot shift.
        Matrix matrix = new Matrix();
        boolean flipV = dataModel.isFlippedV();
        if (dataModel.isFlippedH()) {
            matrix.postScale(-1.0f, 1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
        }
        if (flipV) {
            matrix.postScale(1.0f, -1.0f, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
        }

        matrix.postScale(dataModel.getScale(), dataModel.getScale(), origin.getWidth() / 2f, origin.getHeight() / 2.0f);


        RectF rectF = dataModel.getBounds();
        // Bounds are fractions, so the rotation centre is the crop area's centre in pixels; bounds
        // (0,0,0.5,1) on 1000×500 rotate about (250,250).
        matrix.postRotate(dataModel.getRotation(), origin.getWidth() * rectF.centerX(), origin.getHeight() * rectF.centerY());
        // A pivot of 0.5 means no shift; pivotX 0.6 on a 1000-pixel width moves the picture 100
        // pixels right.
        matrix.postTranslate((dataModel.getPivotX() - 0.5f) * origin.getWidth(), (dataModel.getPivotY() - 0.5f) * origin.getHeight());

        canvas.drawBitmap(origin, matrix, null);
        return bitmap;
    }

    /**
     * Draws one block of pre-wrapped lines, centred at the subtitle's fractional centre on a w×h
     * canvas and rotated about the block's own centre. The font size is the subtitle size times
     * proportion, and null or empty input draws nothing.
     */
    private void drawSubtitleText(Canvas canvas, SubtitleInfo subtitleInfo,
                                  ArrayList<String> temp,
                                  int w, int h, float proportion) {
        Paint paint;
        Rect textBounds;
        Paint.FontMetricsInt fontMetricsInt;
        if (temp == null || temp.size() <= 0) {
            return;
        }
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(subtitleInfo.getTextSize() * proportion);
        paint.setColor(subtitleInfo.getTextColor());

        // Maps the bold and italic flags to one of the four default typeface styles.
        Typeface tf1 = null;
        if (subtitleInfo.isBold() && subtitleInfo.isItalic()) {
            tf1 = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        } else if (subtitleInfo.isBold() && !subtitleInfo.isItalic()) {
            tf1 = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        } else if (!subtitleInfo.isBold() && subtitleInfo.isItalic()) {
            tf1 = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            tf1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
        paint.setTypeface(tf1);
        textBounds = new Rect();
        Rect totalBounds = new Rect();
        totalBounds.set(0, 0, 0, 0);
        fontMetricsInt = paint.getFontMetricsInt();
        // Full line height from top to bottom metrics; it is the minimum row height, so even blank
        // pieces take a row.
        int defaultHeight = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
        for (int i = 0; i < temp.size(); i++) {
            String text = temp.get(i);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            int offsetHeight = Math.max(defaultHeight, textBounds.height());
            // An empty piece measures zero height, so it gets a row of defaultHeight and
            // adjustRect still advances.
            if (textBounds.height() <= 0) {
                textBounds.set(0, 0, 0, offsetHeight);
            }
            // totalBounds ends as wide as the widest line, and as tall as the sum of max(line
            // height, defaultHeight).
            adjustRect(totalBounds, textBounds, 0, defaultHeight);
        }
        // totalBounds starts at (0,0), so this moves its centre to (w·centerX, h·centerY); a
        // 200×100 block at 0.5,0.5 on 960×540 lands at left 380, top 220.
        totalBounds.offset((int) (w * subtitleInfo.getCenterX() - totalBounds.width() / 2),
                (int) (h * subtitleInfo.getCenterY() - totalBounds.height() / 2));
        canvas.save();
        canvas.rotate(subtitleInfo.getRotation(), totalBounds.centerX(), totalBounds.centerY());
        // 文字竖直居中
        float offsetY = defaultHeight / 2.0f - fontMetricsInt.bottom;
        // Rows are equal slices of the block height, so one tall line spreads out every row.
        float interval = totalBounds.height() / (temp.size() + 0f);
        float baseLineY = totalBounds.top + interval / 2 + offsetY;
        for (int i = 0; i < temp.size(); i++) {
            canvas.drawText(temp.get(i), totalBounds.centerX(), baseLineY, paint);
            baseLineY += interval;
        }
        canvas.restore();
    }


    /**
     * Creates one worker with a one-slot queue. While a save runs, a newer request displaces any
     * queued one (DiscardOldestPolicy), and the thread ends after 10 idle seconds.
     */
    private ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 10,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    /**
     * Binds views and listeners; it must run before init, which uses ll_main, cv_crop and ivImage.
     */
    private void initViews() {
        ll_main = (LinearLayout) findView(R.id.root);
        // 初始化头部和尾部
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        btnExport = (TextView) findView(R.id.btnExport);
        btnExport.setText(getString(R.string.save));

        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        btnExport.setOnClickListener(this::onExportClick);
        ivImage = (PhotoView) findView(R.id.show_image);
        // Lets the preview zoom out to half size.
        ivImage.setMinimumScale(0.5f);
        ivImage.setOnViewTapListener(EditPictureActivity::onViewTap);

        CropView crop = (CropView) findView(R.id.cv_crop);
        cv_crop = crop;
        cv_crop.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        crop.setListener(this::onCropClick);
        ColorDragView colorDragView = (ColorDragView) findView(R.id.color_bg);
        // 监听颜色块
        colorDragView.setColorChangedListener(this::onColorChanged);
    }


    /**
     * Modes 2 and 3 both open the doodle menu first, which also passes the display rect to the
     * controller, and then switch to text or sticker editing.
     */
    private void initMenuByFunction() {
        if (1 == function) {
            //如果是剪切文件
            onCropMenu();
            mMenuFragment.selectMenu(1);
        } else if (2 == function) {
            //如果是画布编辑
            onDoodleMenu();
            onTextClick();
            mMenuFragment.selectMenu(2);
        } else if (3 == function) {
            onDoodleMenu();
            onStickerClick();
            mMenuFragment.selectMenu(2);
        } else {
            mMenuFragment.selectMenu(0);
        }


    }

    /**
     * Taps on the preview are ignored.
     */
    private static void onViewTap(View view, float x, float y) {
    }

    //关闭本页
    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onExportClick(View view) {
        onSure();
    }

    /**
     * Only changes crop_scale when it is neither -1 nor 1: 2 becomes -1, any other value such as 0
     * becomes 1, and the ratio prompt is shown.
     */
    private void onCropClick() {
        if (crop_scale != -1 && crop_scale != 1) {
            //只能是比例固定和自由控制两种
            if (crop_scale == 2) {
                crop_scale = -1;
            } else {
                crop_scale = 1;
            }
            showToast2(getString(R.string.cover_prompt_proportion));
        }
    }

    /**
     * The picked colour goes into the model's text colour, which renderResultBitmap uses to fill
     * the canvas behind the picture; the crop view then switches to mode 4.
     */
    private void onColorChanged(int color, int index) {
        dataModel.setTextColor(color);
        cv_crop.setMode(4);
    }

    /**
     * Turns the list index into top-left-anchored fractional bounds: 0 is 1:1, 1 is 16:9, 2 is
     * 9:16, 3 is 4:3, 4 is 3:4. Any other index keeps the image's own ratio, which gives the full
     * rectangle.
     */
    private void onCropRatioSelected(DialogInterface dialog, int which) {
        float aspectRatio = dataModel.getWidth() * 1.0f / dataModel.getHeight();
        float bcAspectRatio = aspectRatio;
        if (which == 0) {
            bcAspectRatio = 1;
        } else if (which == 1) {
            bcAspectRatio = 16f / 9;
        } else if (which == 2) {
            bcAspectRatio = 9f / 16;
        } else if (which == 3) {
            bcAspectRatio = 4f / 3;
        } else if (which == 4) {
            bcAspectRatio = 3f / 4;
        }
        RectF newRect = null;
        // A wider image keeps full height and narrows width: 1000×500 (ratio 2) with 1:1 gives
        // (0,0,0.5,1). A taller one keeps full width: 500×1000 with 1:1 gives (0,0,1,0.5).
        if (aspectRatio > bcAspectRatio) {
            newRect = new RectF(0, 0, bcAspectRatio / aspectRatio, 1);
        } else {
            newRect = new RectF(0, 0, 1, aspectRatio / bcAspectRatio);
        }
        dataModel.setBounds(newRect);
        cv_crop.setMode(3);
    }

    /**
     * The crop is confirmed first only when the menu index equals the crop button id; then the
     * plain preview returns.
     */
    private void onBackConfirmed(DialogInterface dialog, int which) {
        if (mMenuFragment.getMenuIndex() == R.id.rb_menu_crop) {
            cv_crop.confirm();
        }
        resetPreview();
        dialog.dismiss();
    }

    /**
     * Hides the crop view and both panels, resets the menu fragment, re-renders synchronously into
     * ivImage and turns zoom back on.
     */
    private void resetPreview() {
        showImageOnly();
        mMenuFragment.resetMenu();
        refreshPreview();
        ivImage.setZoomable(true);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
        dialog.dismiss();
    }

    /**
     * Called on the UI thread after both save attempts fail, closing the loading dialog that
     * onSure opened.
     */
    private void showSaveFailure() {
        DialogUtils.hideLoading();
        showToast2(getString(R.string.photo_save_fail));
    }

    /**
     * Only cover callers get RESULT_OK, with the Uri string under "picture_path", the same key the
     * launch intent uses for the input path.
     */
    private void finishWithResult(Uri uri) {
        DialogUtils.hideLoading();

        if (from_cover) {
            Intent intent = new Intent();
            intent.putExtra("picture_path", "" + uri.toString());
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 将渲染后的图片保存到相册，失败时改存到文件，再回到主线程处理结果。
     */
    private void saveCoverAndFinish() {
        // Runs on the worker thread, so it renders without updating ivImage and posts every UI
        // step back with runOnUiThread.
        Bitmap resultBm = renderResultBitmap(false);
        Uri uri = BitmapUtils2.saveCoverToGallery(this, resultBm);
        // The gallery insert gave no Uri, so this falls back to a timestamped PNG at quality 100
        // and uses its plain path as the Uri.
        if (uri == null) {
            String savePath = PathUtils2.getPathByName("cover_" + TimeUtils.now() + ".png");
            try {
                BitmapUtils.saveBitmapToFile(resultBm, true, 100, savePath);
                uri = Uri.parse(savePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // uri is still null only when the gallery insert and the file write have both failed.
        if (uri == null) {
            runOnUiThread(this::showSaveFailure);
        } else {
            // The lambda needs an effectively final local.
            Uri finalUri = uri;
            runOnUiThread(() -> finishWithResult(finalUri));
        }
    }

    /**
     * UI-thread failure step used by saveFromBackground; same steps as showSaveFailure.
     */
    private void showSaveFailureAsync() {
        DialogUtils.hideLoading();
        showToast2(getString(R.string.photo_save_fail));
    }

    /**
     * UI-thread finish step used by saveFromBackground; same steps as finishWithResult.
     */
    private void finishWithResultAsync(Uri uri) {
        DialogUtils.hideLoading();

        if (from_cover) {
            Intent intent = new Intent();
            intent.putExtra("picture_path", "" + uri.toString());
            setResult(RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Builds the model and the first preview, then the text/doodle controller. For a cover with a
     * fixed ratio it locks the crop bounds, and last it defers the startup menu.
     */
    private void init() {
        dataModel = new PictureInfo();
        // The model size comes from this sample, and renderSubtitles and renderDoodles divide by
        // that width.
        sourceBitmap = BitmapUtils2.decodeSampled(this, path, 960, 960);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            dataModel.setSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        setupMenuFragment();
        //加载图片
        refreshPreview();
        //只显示图片
        showImageOnly();
        // The crop view gets the same model object that the render methods read.
        cv_crop.setDataModel(dataModel);
        /**
         * 处理文字录入
         */
        mTextFragment = new PictureEditController(this, ll_main, dataModel);
        // Any change or update from the controller returns to the plain preview and re-renders.
        mTextFragment.setListener(new PictureEditController.PictureEditListener() {
            @Override
            public void onChange() {
                resetPreview();
            }

            @Override
            public void onUpdate() {
                resetPreview();
            }
        });
        if (from_cover) {
            //如果是封面
            //只有在有指定比例的时候才切换至裁剪并使用指定比例
            if (ASP > 0) {
                //指定了固定比例
                crop_scale = 0;
                // Opens in the crop menu (index 1), with crop_scale 0 marking the fixed ratio.
                mMenuFragment.setMenuIndex(1);

                // Uses the same fitting as onCropRatioSelected with ASP as the target; a 960×540
                // image with ASP 1 gives bounds (0,0,0.5625,1).
                float aspectRatio = dataModel.getWidth() * 1.0f / dataModel.getHeight();
                float bcAspectRatio = ASP;
                RectF newRect = null;
                if (aspectRatio > bcAspectRatio) {
                    newRect = new RectF(0, 0, bcAspectRatio / aspectRatio, 1);
                } else {
                    newRect = new RectF(0, 0, 1, aspectRatio / bcAspectRatio);
                }
                dataModel.setBounds(newRect);
                cv_crop.setMode(3);

            }
        }

        // The fragment transaction is committed asynchronously, so the startup menu is applied in
        // a later message posted to the container rather than immediately.
        findView(R.id.menu_fragment).post(this::initMenuByFunction);
    }

    /**
     * Same render-and-save steps as saveCoverAndFinish; onSure uses this for the crop menu (index
     * 1), and it reports through the Async UI callbacks.
     */
    private void saveFromBackground() {
        Bitmap resultBm = renderResultBitmap(false);
        Uri uri = BitmapUtils2.saveCoverToGallery(this, resultBm);
        if (uri == null) {
            String savePath = PathUtils2.getPathByName("cover_" + TimeUtils.now() + ".png");
            try {
                BitmapUtils.saveBitmapToFile(resultBm, true, 100, savePath);
                uri = Uri.parse(savePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (uri == null) {
            runOnUiThread(this::showSaveFailureAsync);
        } else {
            Uri finalUri = uri;
            runOnUiThread(() -> finishWithResultAsync(finalUri));
        }
    }

    /**
     * 渲染图片内容到result上
     * 包括涂鸦与录入的文字
     **/
    private Bitmap renderResultBitmap(boolean reloadDrawable) {
        // Decodes the sample again if the source is null.
        if (sourceBitmap == null) {
            sourceBitmap = BitmapUtils2.decodeSampled(this, path, 960, 960);
        }
        Bitmap bitmap = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // With no usable source it shows the failure toast and returns null.
        if (bitmap == null) {
            showToast2(getString(R.string.photo_save_fail));

            return null;
        }

        // The colour fills the canvas first, so it shows where the transformed picture leaves
        // transparent gaps, such as the corners after a rotation or scale-down.
        bitmap.eraseColor(dataModel.getTextColor());

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The transformed source is reused until it is recycled or set to null, so a callers'
        // transform change needs that first.
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            overlayBitmap = applyTransform(sourceBitmap);
        }
        canvas.drawBitmap(overlayBitmap, 0, 0, null);

        //在裁剪模式和画笔模式就不显示了

        if (mMenuFragment.getMenuIndex() != 2 && mMenuFragment.getMenuIndex() != 1) {

            // Each layer is rebuilt only when missing, at the output size, so its scale factor
            // matches the picture.
            if (trailBitmap == null || trailBitmap.isRecycled()) {
                trailBitmap = renderSubtitles(bitmap.getWidth(), bitmap.getHeight());
            }
            if (sticker == null || sticker.isRecycled()) {
                sticker = renderDoodles(bitmap.getWidth(), bitmap.getHeight());
            }

            if (trailBitmap != null) {
                canvas.drawBitmap(trailBitmap, 0, 0, null);
            }

            if (sticker != null) {
                canvas.drawBitmap(sticker, 0, 0, null);
            }
        }

        // The crop keeps the top-left corner and uses only the bounds' width and height; 960×720
        // with bounds (0,0,0.75,1) yields 720×720.
        RectF bounds = dataModel.getBounds();
        final Bitmap cropBitmap = Bitmap.createBitmap(bitmap,
                0,
                0,
                (int) (bitmap.getWidth() * bounds.width()),
                (int) (bitmap.getHeight() * bounds.height()));
        // refreshPreview passes true on the UI thread; the save paths pass false and only use the
        // returned bitmap.
        if (reloadDrawable) {
            ivImage.setImageDrawable(new BitmapDrawable(getResources(), cropBitmap));
        }
        return cropBitmap;
    }

    /**
     * 刷新图片
     */
    private void refreshPreview() {
        // Renders synchronously on the calling thread while the loading dialog is shown.
        DialogUtils.showLoading(this, getString(R.string.loading));
        renderResultBitmap(true);
        DialogUtils.hideLoading();
    }

    /**
     * 初始化菜单
     */
    private void setupMenuFragment() {
        // Reuses an existing fragment and replaces whatever sits in the menu container.
        if (mMenuFragment == null) {
            mMenuFragment = EditMenuFragment.newInstance();
        }
        mMenuFragment.setActionListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.menu_fragment, mMenuFragment);
        fragmentTransaction.commit();
    }

    /**
     * Packs the extras under the keys onCreate reads; aspectRatio is width/height with 0 for none,
     * and function selects the startup menu as in initMenuByFunction.
     */
    public static Intent createEditIntent(Context context, String path, float aspectRatio, String title, int function, boolean isCover) {
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("from_cover", isCover);
        intent.putExtra("ASP", aspectRatio);
        intent.putExtra("title", title);
        intent.putExtra("picture_path", path);
        intent.putExtra("function", function);
        return intent;
    }

    public static void startEditor(Context context, String path, float aspectRatio, String title, int function, boolean isCover, int requestCode) {
        // context must be an Activity, because it is cast to start for a result and to set the
        // fade transition.
        Intent intent = createEditIntent(context, path, aspectRatio, title, function, isCover);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 按当前菜单保存编辑结果
     */
    private void onSure() {
        // 当前菜单
        int menuIndex = mMenuFragment.getMenuIndex();
        // Menus 1 and 0 reload the full source, clear every cached layer so it is rebuilt at the
        // new size, and save on the worker. Menu 2 hands saving to the controller, and other
        // indexes do nothing.
        if (menuIndex == 1) {
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            DialogUtils.showLoading(this, getString(R.string.loading));
            // The BitmapLoader result replaces the 960-bounded sample and may differ in size,
            // which is why the layers below are dropped.
            sourceBitmap = BitmapLoader.load(this, path, null);
            if (trailBitmap != null && !trailBitmap.isRecycled()) {
                trailBitmap.recycle();
                trailBitmap = null;
            }
            if (sticker != null && !sticker.isRecycled()) {
                sticker.recycle();
                sticker = null;
            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            // The loading dialog stays up until the posted UI step hides it.
            getExecutor().execute(() -> saveFromBackground());
        } else if (menuIndex == 2) {
            mTextFragment.save(true);
        } else if (menuIndex == 0) {
            DialogUtils.showLoading(this, getString(R.string.loading));
            sourceBitmap = BitmapLoader.load(this, path, null);
            if (trailBitmap != null && !trailBitmap.isRecycled()) {
                trailBitmap.recycle();
                trailBitmap = null;
            }
            if (sticker != null && !sticker.isRecycled()) {
                sticker.recycle();
                sticker = null;
            }
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            getExecutor().execute(() -> saveCoverAndFinish());
        }
    }

    // adjust the target size
    private void adjustRect(Rect target, Rect adjustRect,
                            int intervalWidth, int intervalHeight) {
        // Widens target to the wider of the two widths, then adds intervalWidth plus
        // max(adjustRect height, intervalHeight) to its bottom. From 0×0, a 200×40 line with
        // intervalHeight 50 gives 200×50, and a following 150×30 line gives 200×100.
        if (target == null || adjustRect == null) {
            return;
        }
        Rect temp = target;
        int offsetWidth = 0;
        int offsetHeight = 0;
        if (temp.width() > adjustRect.width()) {
            offsetWidth = 0;
        } else {
            offsetWidth = adjustRect.width() - temp.width();
        }
        offsetHeight = Math.max(adjustRect.height(), intervalHeight);
        temp.set(temp.left, temp.top, temp.right + offsetWidth, temp.bottom
                + intervalWidth + offsetHeight);

    }

    /**
     * Shows the preview and hides the crop view and both option panels.
     */
    private void showImageOnly() {
        ivImage.setVisibility(View.VISIBLE);
        cv_crop.setVisibility(View.GONE);
        setViewShown(R.id.rl_menu_crop, false);
        setViewShown(R.id.rl_menu_doodle, false);

    }


    @Override
    public void onDoodleMenu() {

        // Re-renders, resets zoom and shows the doodle panel, then drops both layers so the next
        // render rebuilds them from the model.
        refreshPreview();
        ivImage.setScale(1, true);
        setViewShown(R.id.rl_menu_doodle, true);
        //先释放画笔与贴纸层
        if (trailBitmap != null && !trailBitmap.isRecycled()) {
            trailBitmap.recycle();
            trailBitmap = null;
        }

        if (sticker != null && !sticker.isRecycled()) {
            sticker.recycle();
            sticker = null;
        }
        // The controller receives the image's display rectangle, read after the zoom reset call.
        mTextFragment.setDisplayRect(ivImage.getDisplayRect());
        onDoodleClick();

    }


    @Override
    public void onStickerClick() {
        mTextFragment.showStickerEditor();
    }

    @Override
    public void onDoodleClick() {
        mTextFragment.showDoodleEditor();
    }

    @Override
    public void onTextClick() {
        mTextFragment.showTextEditor();
    }

    /**
     * Cancel runs the same per-menu save as the save button.
     */
    @Override
    public void onCancel() {
        onSure();
    }


    /**
     * Swaps the preview for the crop view and shows the crop options.
     */
    @Override
    public void onCropMenu() {

        setViewShown(R.id.rl_menu_crop, true);
        ivImage.setVisibility(View.GONE);
        onCropMenuShowCrop();
    }

    // 显示裁剪界面
    public void onCropMenuShowCrop() {
        setViewShown(R.id.menu_background, false);
        // A bitmap is passed only when the crop view was hidden; while it stays visible it keeps
        // the one it has.
        if (cv_crop.getVisibility() == View.GONE) {
            cv_crop.setVisibility(View.VISIBLE);
            final Bitmap bitmap = copySourceBitmap();
            cv_crop.setBitmap(bitmap);
        }
    }

    @Override
    public void onScaleClick() {
        setViewShown(R.id.menu_background, false);
        String[] size = getResources().getStringArray(R.array.crop_scale);
        // For covers, crop_scale changes only when it is neither -1 nor 2: 1 becomes -1, any other
        // value such as 0 becomes 2, and the prompt is shown.
        if (from_cover) {
            if (crop_scale != -1 && crop_scale != 2) {
                //只能是比例固定和自由控制两种
                if (crop_scale == 1) {
                    crop_scale = -1;
                } else {
                    crop_scale = 2;
                }
                showToast2(getString(R.string.cover_prompt_proportion));
            }
        }

        // onCropRatioSelected gets the picked index, so the crop_scale array order is what selects
        // the 0–4 ratios there.
        DialogUtils.showList(this, getString(R.string.compress_size_constrain), size,
                this::onCropRatioSelected);
    }

    @Override
    public void onBackgroundClick() {
        // Toggles the background panel; the other crop actions close it.
        if (findView(R.id.menu_background).getVisibility() == View.GONE) {

            setViewShown(R.id.menu_background, true);
        } else {
            setViewShown(R.id.menu_background, false);
        }
    }

    @Override
    public void onRotateClick() {
        setViewShown(R.id.menu_background, false);
        // Each tap subtracts 90 degrees, and applyTransform uses postRotate, so the picture turns
        // counter-clockwise on screen.
        dataModel.setRotation(dataModel.getRotation() - 90);
        cv_crop.setMode(2);
    }

    @Override
    public void onMirrorHorizontal() {
        setViewShown(R.id.menu_background, false);
        // Toggles the vertical flip flag, which applyTransform applies as a y-axis scale of -1.
        dataModel.setFlippedV(!dataModel.isFlippedV());
        cv_crop.setMode(1);
    }

    @Override
    public void onMirrorVertical() {
        setViewShown(R.id.menu_background, false);
        // Toggles the horizontal flip flag, which applyTransform applies as an x-axis scale of -1.
        dataModel.setFlippedH(!dataModel.isFlippedH());
        cv_crop.setMode(1);
    }

    @Override
    public void onResetClick() {
        //重置时统一直接重置RectF
        dataModel.setTextColor(Color.BLACK);
        dataModel.setRotation(0);
        dataModel.setScale(1);
        dataModel.setPivotX(0.5f);
        dataModel.setPivotY(0.5f);
        dataModel.setFlippedH(false);
        dataModel.setFlippedV(false);
        dataModel.setBounds(null);
        // A cover with a fixed ratio gets its locked bounds back; otherwise the bounds stay null.
        if (from_cover) {
            if (ASP > 0) {
                float aspectRatio = dataModel.getWidth() * 1.0f / dataModel.getHeight();
                float bcAspectRatio = ASP;
                RectF newRect = null;
                if (aspectRatio > bcAspectRatio) {
                    newRect = new RectF(0, 0, bcAspectRatio / aspectRatio, 1);
                } else {
                    newRect = new RectF(0, 0, 1, aspectRatio / bcAspectRatio);
                }
                //加载RectF
                dataModel.setBounds(newRect);
            }
        }

        cv_crop.setMode(0);
    }


    @Override
    public void onBackPressed() {
        // Menus 0 and 1 ask before exiting, menu 2 calls the controller's save with false, and any
        // other index asks before returning to the preview.
        int menuIndex = mMenuFragment.getMenuIndex();
        if (menuIndex == 0) {
            showExitConfirm();
        } else if (menuIndex == 2) {
            mTextFragment.save(false);
        } else if (menuIndex == 1) {
            showExitConfirm();
        } else {
            showBackConfirm();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);

        Intent intent = getIntent();
        // Without a picture path the activity closes before any view is bound.
        path = intent.getStringExtra("picture_path");
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        title = getString(R.string.desc);
        // The extra replaces the default title, which becomes null when the extra is absent.
        title = intent.getStringExtra("title");
        ASP = intent.getFloatExtra("ASP", 0f);
        from_cover = intent.getBooleanExtra("from_cover", false);
        function = intent.getIntExtra("function", 0);

        //初始化视图
        initViews();
        //初始化数据
        init();

    }

    @Override
    protected void onDestroy() {
        // Releases the controller, model and crop view; shutdown() rejects new tasks but lets a
        // queued or running save finish.
        super.onDestroy();
        if (mTextFragment != null) {
            mTextFragment.release();
        }
        if (dataModel != null) {
            dataModel.release();
        }
        if (cv_crop != null) {
            cv_crop.release();
        }
        if (executor != null) {
            executor.shutdown();
        }
    }


    /**
     * Cancel does nothing, and confirm finishes without saving.
     */
    public void showExitConfirm() {
        DialogUtils.showConfirmDialog(this, getString(R.string.dialog_tips),
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel), R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                    onExitCancelled(dialog, which);
                },
                getString(R.string.sure), R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                    onExitConfirmed(dialog, which);
                },
                false, null).show();
    }

    private static void onBackCancelled(DialogInterface dialog, int which) {
        // 取消返回
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        // 取消退出
    }

    /**
     * Confirm goes back to the plain preview through onBackConfirmed, and cancel does nothing.
     */
    public void showBackConfirm() {
        DialogUtils.showConfirmDialog(this, getString(R.string.dialog_tips),
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel), R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                    onBackCancelled(dialog, which);
                },
                getString(R.string.sure), R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                    onBackConfirmed(dialog, which);
                },
                false, null).show();
    }

}
