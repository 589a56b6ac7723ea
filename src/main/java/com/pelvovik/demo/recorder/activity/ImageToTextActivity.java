/*
 * Picks a picture by path, lets the user rotate and frame it in a crop view, and reads the framed
 * text with a recognizer set up for Chinese. The crop view and the recognition code share one
 * PictureInfo model, which holds rotation, scale, pivot, flip flags, a fill color and crop bounds
 * given as fractions of the image size. The rotate and reset buttons edit that model and switch
 * the crop view's mode. The recognize button renders the source through the model onto a
 * color-filled canvas, cuts out the bounds and sends the piece to the recognizer, whose callbacks
 * show the text or a failure toast.
 */
package com.pelvovik.demo.recorder.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.picture.view.CropView;

import app.picture.BitmapUtils2;
import app.picture.PictureInfo;

import misc.BitmapAnalyzer;
import misc.TextRecognitionProcessor;

import app.media.DialogUtils;

/**
 * 图片转字符
 */
public class ImageToTextActivity extends BaseActivity {

    /**
     * Opens this screen for a result, with the path stored under "picture_path". onCreate reads
     * the path back and finishes at once if it is empty.
     */
    public static void start(Activity context, String path, int requestCode) {
        Intent intent = new Intent(context, ImageToTextActivity.class);
        intent.putExtra("picture_path", path);
        context.startActivityForResult(intent, requestCode);
    }

    private String imagePath;
    /**
     * Cached render of the source through the model's transform. onSure recycles it before each
     * run, so edits made since the last run take effect.
     */
    private Bitmap transformedBitmap;
    private Bitmap sourceBitmap;
    private CropView cropView;
    private EditText resultText;
    private TextView sureButton;
    private TextView titleView;
    private BitmapAnalyzer imageProcessor;

    /**
     * Passed to the crop view in init, so the crop view and the rendering code read the same
     * transform and bounds.
     */
    private PictureInfo cropModel;
    private float aspectRatio = 0f; // 0=自由裁剪; >0=固定宽高比
    private boolean useFixedRatio = false; // 是否启用固定比例 裁剪

    /**
     * Stops any previous recognizer before building a new one, so only the latest instance stays
     * live.
     */
    private void initRecognizer() {
        if (imageProcessor != null) {
            imageProcessor.stop();
        }
        imageProcessor =
                new TextRecognitionProcessor(
                        this,
                        new ChineseTextRecognizerOptions.Builder().build(),
                        new TextRecognitionProcessor.TextListener() {
                            @Override
                            public void onTextRecognized(Text text) {
                                // On success the crop tools are hidden and the editable text field
                                // and copy button are shown in their place.
                                titleView.setText(R.string.vemultitrack_recorder_image2text_result);
                                cropView.setVisibility(View.GONE);
                                findView(R.id.ll_menu).setVisibility(View.GONE);
                                findView(R.id.view).setVisibility(View.GONE);
                                resultText.setText(text.getText());
                                sureButton.setVisibility(View.VISIBLE);
                                resultText.setVisibility(View.VISIBLE);
                                DialogUtils.dismissLoading();
                            }

                            @Override
                            public void onFailure(Exception e) {
                                // On failure the crop screen stays as it is, so the user can
                                // adjust and try again.
                                DialogUtils.dismissLoading();
                                showToastRes(R.string.vemultitrack_recorder_image2text_result_failed);
                            }
                        });
    }

    /**
     * Returns null when the source is missing or recycled, and the caller then leaves the crop
     * view empty.
     */
    private Bitmap cloneSourceBitmap() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }
        return Bitmap.createBitmap(sourceBitmap);
    }

    /**
     * Draws src into a same-size ARGB_8888 bitmap. Post-concatenation applies the steps in order:
     * the flips about the source centre, the scale about the centre, the rotation, then the pivot
     * shift. Pixels that the drawn image does not cover stay transparent.
     */
    private Bitmap renderTransformed(Bitmap src) {
        if (src == null
                || src.isRecycled()
                || sourceBitmap == null
                || sourceBitmap.isRecycled()) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        boolean flippedH = cropModel.isFlippedH();
        boolean flippedV = cropModel.isFlippedV();
        // isFlippedV mirrors left to right and isFlippedH mirrors top to bottom, as the scale
        // signs show.
        if (flippedV) {
            matrix.postScale(-1, 1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        if (flippedH) {
            matrix.postScale(1, -1, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        matrix.postScale(cropModel.getScale(), cropModel.getScale(), src.getWidth() / 2f, src.getHeight() / 2f);
        RectF rect = cropModel.getBounds();
        // The rotation centre is the centre of the crop bounds in pixels. For example, bounds from
        // 0.2 to 0.6 on a 1000-pixel-wide image give x = 400.
        matrix.postRotate(cropModel.getRotation(), src.getWidth() * rect.centerX(), src.getHeight() * rect.centerY());
        // The pivot is offset from the middle. A pivot X of 0.6 on a 1000-pixel-wide image moves
        // the picture 100 px right.
        matrix.postTranslate((cropModel.getPivotX() - 0.5f) * src.getWidth(),
                (cropModel.getPivotY() - 0.5f) * src.getHeight());
        canvas.drawBitmap(src, matrix, null);
        return newBitmap;
    }

    private void bindViews() {
        findView(R.id.iv_left).setOnClickListener(this::onBackClicked);
        cropView = (CropView) findView(R.id.cv_crop);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        resultText = (EditText) findView(R.id.tv_text);
        sureButton = (TextView) findView(R.id.tv_sure);
        titleView = (TextView) findView(R.id.tv_title);
        sureButton.setOnClickListener(this::onCopyClicked);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Copies whatever the field holds at that moment, including any edits the user made to the
     * recognized text.
     */
    private void onCopyClicked(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", resultText.getText().toString());
        clipboard.setPrimaryClip(clip);
        showToastRes(R.string.vemultitrack_recorder_image2text_copy_board);
    }

    private void onRotateClicked(View v) {
        rotateLeft();
    }

    private void onSelectAllClicked(View v) {
        reset();
    }

    private void onRecognizeClicked(View v) {
        onSure();
    }

    /**
     * Posted from onCreate, so it runs from the crop view's message queue.
     */
    private void showCropBitmap() {
        Bitmap bitmap = cloneSourceBitmap();
        if (bitmap == null) {
            return;
        }
        cropView.setBitmap(bitmap);
    }

    /**
     * Reloads the source if it was cleared, then composes the transformed image over a canvas of
     * the source size and cuts out the crop bounds. With an 800x600 source and bounds (0.25, 0.5,
     * 0.75, 1), the piece starts at (200, 300) and is 400x300.
     */
    private Bitmap cropAndRecognize(boolean saveOrRecognize) {
        if (sourceBitmap == null) {
            sourceBitmap = BitmapUtils2.decodeSampled(this, imagePath, 960, 960);
        }
        Bitmap original = sourceBitmap == null || sourceBitmap.isRecycled()
                ? null
                : Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (original == null) {
            showToast2(getString(R.string.photo_save_fail));
            return null;
        }
        // Areas left uncovered after rotation or scaling take the model's color, which reset sets
        // to black, rather than staying transparent.
        original.eraseColor(cropModel.getTextColor());
        Canvas canvas = new Canvas(original);
        canvas.setDrawFilter(
                new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (transformedBitmap == null || transformedBitmap.isRecycled()) {
            transformedBitmap = renderTransformed(sourceBitmap);
        }
        canvas.drawBitmap(transformedBitmap, 0, 0, null);
        RectF rect = cropModel.getBounds();
        // The int casts truncate, so fractional edges round down to whole pixels.
        Bitmap target = Bitmap.createBitmap(original, (int) (original.getWidth() * rect.left),
                (int) (original.getHeight() * rect.top), (int) (original.getWidth() * rect.width()),
                (int) (original.getHeight() * rect.height()));
        initRecognizer();
        runRecognition(target);
        return target;
    }

    private void startRecognition() {
        DialogUtils.showLoading(this, getString(R.string.vemultitrack_recorder_loading_identify));
        cropAndRecognize(true);
    }

    /**
     * A null bitmap is ignored. Results arrive only through the listener set in initRecognizer.
     */
    private void runRecognition(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (imageProcessor != null) {
            imageProcessor.analyze(bitmap);
        } else {
            Log.e(tag,
                    "Null imageProcessor, please check adb logs for imageProcessor creation error");
        }
    }

    /**
     * Each press subtracts 90 degrees with no wrap-around, so the angle runs -90, -180, -270, -360
     * and so on.
     */
    private void rotateLeft() {
        cropModel.setRotation(cropModel.getRotation() - 90);
        cropView.setMode(2);
    }

    /**
     * The model's size comes from the decoded bitmap, and stays unset if decoding fails.
     */
    private void init() {
        cropModel = new PictureInfo();
        sourceBitmap = BitmapUtils2.decodeSampled(this, imagePath, 960, 960);
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            cropModel.setSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        cropView.setDataModel(cropModel);

        // --- 固定宽高比裁剪初始化 ---
        if (useFixedRatio && aspectRatio > 0) {
            // imgRatio is height over width. When the image is taller than the target ratio, the
            // bounds keep the full height and narrow the width. A 1000x2000 image with ratio 1
            // gives a width of 0.5, which is a 1000x1000 square.
            float imgRatio = cropModel.getHeight() * 1f / cropModel.getWidth();
            RectF fixBounds;
            if (imgRatio > aspectRatio) {
                fixBounds = new RectF(0f, 0f, aspectRatio / imgRatio, 1f);
            } else {
                fixBounds = new RectF(0f, 0f, 1f, imgRatio / aspectRatio);
            }
            cropModel.setBounds(fixBounds);
            cropView.setMode(3);
        }
    }

    /**
     * Clearing the cache here makes cropAndRecognize re-render the source with the current
     * rotation and flips.
     */
    private void onSure() {
        if (transformedBitmap != null && !transformedBitmap.isRecycled()) {
            transformedBitmap.recycle();
            transformedBitmap = null;
        }
        startRecognition();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * bindViews must run before init, because init hands the model to cropView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_to_text);
        imagePath = getIntent().getStringExtra("picture_path");
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }
        bindViews();
        init();

        findView(R.id.llXuanzhuan).setOnClickListener(this::onRotateClicked);
        findView(R.id.llQuanxuan).setOnClickListener(this::onSelectAllClicked);
        findView(R.id.llShibie).setOnClickListener(this::onRecognizeClicked);

        cropView.post(this::showCropBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 无图片路径时提前结束，未初始化
        if (cropModel != null) {
            cropModel.release();
        }
        if (cropView != null) {
            cropView.release();
        }
        // Stops the recognizer so no callback reaches views after the screen is destroyed.
        if (imageProcessor != null) {
            imageProcessor.stop();
            imageProcessor = null;
        }
    }

    /**
     * Restores the model's default transform. With a fixed ratio it rebuilds the same bounds as
     * init, and otherwise it clears them before putting the crop view in mode 0.
     */
    public void reset() {
        cropModel.setTextColor(Color.BLACK);
        cropModel.setRotation(0f);
        cropModel.setScale(1f);
        cropModel.setPivotX(0.5f);
        cropModel.setPivotY(0.5f);
        cropModel.setFlippedH(false);
        cropModel.setFlippedV(false);
        cropModel.setBounds(null);
        // === 若启用固定宽高比，强制恢复比例 ===
        if (useFixedRatio && aspectRatio > 0) {
            float imgRatio = cropModel.getHeight() * 1f / cropModel.getWidth();
            RectF fixBounds;
            if (imgRatio > aspectRatio) {
                fixBounds = new RectF(0f, 0f, aspectRatio / imgRatio, 1f);
            } else {
                fixBounds = new RectF(0f, 0f, 1f, imgRatio / aspectRatio);
            }
            cropModel.setBounds(fixBounds);
        }
        cropView.setMode(0);
    }
}
