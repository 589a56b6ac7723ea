/*
 * Android screen for editing a picture whose file path arrives in the "path" extra, with four
 * modes (none, mosaic, crop and brush), a reset action and a save action. The menu buttons set the
 * editMode field, and updateEditMode applies it to MosaicView and CropImageView. The image is
 * loaded into MosaicView on an io thread before the current mode is applied on the main thread.
 * Crop mode creates a crop window from the image's on-screen rectangle. Saving takes MosaicView's
 * bitmap, maps that window back to bitmap pixels if one exists, writes a JPEG, requests a media
 * scan and finishes.
 */
package com.dalmeren.picture;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.picture.BitmapUtils2;

import utils.PermissionUtils;
import app.util.Logger;
import util.PlayModel;

import com.blankj.utilcode.util.AppUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.picture.view.CommentInfo;
import com.dalmeren.picture.view.CropImageView;
import com.dalmeren.picture.view.MosaicView;
import com.dalmeren.ui.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class PictureEditActivity extends BaseActivity {

    /**
     * Log tag passed to every Logger call in cropRegion and saveBitmapToFile.
     */
    public final String TAG = "PictureEditActivity";

    TextView cropMenu;
    TextView mosaicMenu;
    TextView brushMenu;
    TextView resetMenu;
    CropImageView cropImageView;
    MosaicView mosaicView;

    /**
     * Non-null only while a crop window exists; saveImageAsync crops only in that case, and
     * refreshCropRect builds a new window only when this is null.
     */
    private CommentInfo cropOverlay;
    /**
     * Pixel offset that setupCropRect adds to the window and parent bounds, and that cropToDisplay
     * subtracts again when mapping back to the image.
     */
    private int cropPadding;

    private String imagePath;
    /**
     * 0 is none, 1 mosaic, 2 crop, 3 brush, as dispatched in updateEditMode.
     */
    private int editMode = 0;

    /**
     * Set just before the async save starts and cleared in doFinally, so further save taps are
     * ignored while a save runs.
     */
    private boolean saving = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_edit);
    }

    @Override
    protected void initViews() {
        setTitleBar("图片编辑", v -> onBackPressed());
        titleBuilder.setRedTheme();
        titleBuilder.setRightText("保存", v -> onSaveClick(v));
        cropMenu = (TextView) findViewById(R.id.cropMenu);
        mosaicMenu = (TextView) findViewById(R.id.mosaicMenu);
        brushMenu = (TextView) findViewById(R.id.brushMenu);
        resetMenu = (TextView) findViewById(R.id.resetMenu);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        mosaicView = (MosaicView) findViewById(R.id.mosaicView);

        cropMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the menu of the active mode turns editing off (0); the mosaic and brush
                // menus below toggle the same way.
                if (editMode != 2) {
                    editMode = 2;
                } else {
                    editMode = 0;
                }
                updateEditMode();
            }
        });
        mosaicMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editMode != 1) {
                    editMode = 1;
                } else {
                    editMode = 0;
                }
                updateEditMode();
            }
        });
        brushMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editMode != 3) {
                    editMode = 3;
                } else {
                    editMode = 0;
                }
                updateEditMode();
            }
        });

        resetMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In none mode a reset runs only if there is something to undo: a mosaic or brush
                // path, a visible crop view or an installed cropper. In any other mode it always
                // runs.
                if (editMode == 0) {
                    if (mosaicView.hasMosaicPath()||mosaicView.hasBrushPath()||cropImageView.getVisibility() == View.VISIBLE||cropImageView.hasCropper()) {
                        resetEdit();
                    }
                } else {
                    resetEdit();
                }
            }
        });

        imagePath = getIntent().getStringExtra("path");

        //动态设置下裁剪显示范围
        mosaicView.setOnImageDisplayRectChangedListener(rect -> onDisplayRectChanged(rect));

        // Loading runs on an io thread and the mode is applied on the main thread; if loading
        // throws, the error is only logged and onImageLoaded is not called.
        Observable.create(e -> loadImage(e)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(o -> onImageLoaded(o), Logger::printError);
    }

    private void loadImage(ObservableEmitter e) throws Exception {
        mosaicView.setSrcPath(imagePath);
        // The emitted value is ignored; its arrival is what triggers onImageLoaded.
        e.onNext(true);
    }

    private void onImageLoaded(Object o) throws Exception {
        // Applies whatever mode is current once the image is set, which crop mode needs because
        // its window is sized from the image display rect.
        updateEditMode();
    }

    @Override
    public void onBackPressed() {
        new PromptDialog(this, "确定放弃图片编辑吗？", (dlg, ok) -> onDiscardConfirmed(dlg, ok)).show();
    }

    /**
     * The dialog is dismissed in both cases, but the activity finishes only when the user
     * confirms.
     */
    private void onDiscardConfirmed(Dialog dlg, boolean ok) {
        dlg.dismiss();
        if (ok) {
            finish();
        }
    }

    private void saveImage() {
        if (saving) {
            return;
        }
        // With no bitmap, the method returns before the saving flag is set and before the progress
        // dialog is shown.
        final Bitmap bitmap = mosaicView.getMosaicBitmap();
        if (bitmap == null) {
            showToast(getString(R.string.failed_to_save_picture));
            return;
        }
        // The timestamp holds the full date and time down to the millisecond, so each save gets
        // its own file name.
        String fileName = String.format("%s_%s_%d.jpg", AppUtils.getAppName(), DateFormat.format("yyyyMMddkkmmss", new Date()), System.currentTimeMillis() % 1000);
        final String path = FileManager.get().getOutImagePath(fileName);
        showProgressDialog("图片保存中");
        saving = true;
        // doFinally dismisses the progress dialog and clears saving whether the save completes or
        // errors.
        Observable
                .create(e -> saveImageAsync(bitmap, path, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> onSaveFinished())
                .subscribe(o -> ignoreResult(o), Logger::printError);
    }

    private void saveImageAsync(Bitmap bitmap, String path, ObservableEmitter e) throws Exception {
        // When cropping, the full bitmap is recycled and only the cropped copy is written. If
        // cropToDisplay returns null, saveBitmapToFile shows the failure toast. The media scan
        // runs in both branches.
        if (cropOverlay != null) {
            Bitmap cropped = cropToDisplay(bitmap);
            recycleBitmap(bitmap);
            saveBitmapToFile(path, cropped);
        } else {
            saveBitmapToFile(path, bitmap);
        }
        PlayModel.scanFile(this, path);
        e.onNext(0);
        e.onComplete();
    }

    private void onSaveFinished() throws Exception {
        dismissProgressDialog();
        saving = false;
    }

    /**
     * Maps the crop window from view coordinates to bitmap pixels. The scale is the displayed size
     * divided by the bitmap size. Example: a 2000x1000 bitmap shown in a 1000x500 rect at left 40
     * gives scaleX 0.5. A window left of 242 with padding 2 gives 242-40-2 = 200, then 200/0.5 =
     * 400 bitmap pixels.
     */
    private Bitmap cropToDisplay(Bitmap bitmap) {
        RectF imageRect = mosaicView.getImageZoomRect();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scaleX = imageRect.width()/bitmapWidth;
        float scaleY = imageRect.height()/bitmapHeight;
        Rect cropWindowRect = cropOverlay.getCropRect();
        float left = cropWindowRect.left - imageRect.left - cropPadding;
        float top = cropWindowRect.top - imageRect.top - cropPadding;
        float right = cropWindowRect.right - imageRect.left - cropPadding;
        float bottom = cropWindowRect.bottom- imageRect.top - cropPadding;
        // The int casts truncate toward zero, so fractional pixel edges are dropped.
        Rect cropRect = new Rect((int)(left/scaleX), (int)(top/scaleY), (int)(right/scaleX), (int)(bottom/scaleY));
        return cropRegion(bitmap, cropRect, bitmapWidth, bitmapHeight);
    }

    private static void ignoreResult(Object o) throws Exception {
    }

    /**
     * Re-encodes the bitmap as an in-memory JPEG at quality 100 so BitmapRegionDecoder can decode
     * just cropRect. It returns null when the rect is rejected, on IOException or on
     * OutOfMemoryError, each of which is logged.
     */
    private Bitmap cropRegion(Bitmap bitmap, Rect cropRect, int viewWidth, int viewHeight) {
        ByteArrayInputStream is = null;
        Bitmap cropBitmap = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            is = new ByteArrayInputStream(baos.toByteArray());
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            try {
                cropBitmap = decoder.decodeRegion(cropRect, new BitmapFactory.Options());
                // If the region is wider than viewWidth or taller than viewHeight, each axis is
                // scaled by viewWidth/width and viewHeight/height of the rect.
                if (cropBitmap != null && (cropRect.width() > viewWidth || cropRect.height() > viewHeight)){
                    Matrix matrix = new Matrix();
                    matrix.postScale((float)viewWidth/cropRect.width(), (float)viewHeight/cropRect.height());
                    cropBitmap = Bitmap.createBitmap(cropBitmap, 0, 0, cropBitmap.getWidth(), cropBitmap.getHeight(), matrix, true);
                }
            } catch (IllegalArgumentException e) {
                // Rectangle probably outside of the image...
                Logger.d(TAG, "Rectangle " + cropRect + " is outside of the image ("
                        + width + "," + height + ")");
            } finally {
                // Releases the decoder whether decodeRegion succeeds or throws.
                decoder.recycle();
            }
        } catch (IOException ex) {
            Logger.e(TAG, "Error cropping image: " + ex.getMessage(), ex);
        } catch (OutOfMemoryError oom) {
            Logger.e(TAG, "OOM cropping image: " + oom.getMessage(), oom);
        } finally {
            // Closes the stream in the outer finally, so it also runs after an IOException or an
            // OOM.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.e(TAG, "Close inputStream IOException: " + e.getMessage(), e);
                }
            }
        }
        return cropBitmap;
    }

    /**
     * The null and isRecycled checks let callers pass a null crop result or an already recycled
     * bitmap without error.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Each mode setter sets all three menu selections, so at most one menu is highlighted. Only
     * crop mode enables cropImageView.
     */
    private void setNoneMode() {
        mosaicMenu.setSelected(false);
        cropMenu.setSelected(false);
        brushMenu.setSelected(false);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.NONE);
        cropImageView.setEnabled(false);
    }

    private void setMosaicMode() {
        mosaicMenu.setSelected(true);
        cropMenu.setSelected(false);
        brushMenu.setSelected(false);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.PATH);
        cropImageView.setEnabled(false);
    }

    private void setCropMode() {
        mosaicMenu.setSelected(false);
        cropMenu.setSelected(true);
        brushMenu.setSelected(false);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.NONE);
        cropImageView.setEnabled(true);
        // Only crop mode shows the crop view; the other setters leave its visibility alone, and
        // only clearMosaic hides it.
        cropImageView.setVisibility(View.VISIBLE);
        cropImageView.setMosaicView(mosaicView);
    }

    private void setBrushMode() {
        mosaicMenu.setSelected(false);
        cropMenu.setSelected(false);
        brushMenu.setSelected(true);
        mosaicView.setEnabled(true);
        mosaicView.setMode(MosaicView.Mode.BRUSH);
        cropImageView.setEnabled(false);
    }

    /**
     * Resets the mosaic view, hides the crop view and returns the controls to none mode.
     */
    private void clearMosaic() {
        mosaicView.reset();
        cropImageView.setVisibility(View.GONE);
        setNoneMode();
    }

    /**
     * editMode is zeroed before clearMosaic, so the field and the highlighted menus agree
     * afterwards.
     */
    private void resetEdit() {
        mosaicView.clear();
        if (cropOverlay != null) {
            cropImageView.clearCropper();
            cropOverlay = null;
        }
        editMode = 0;
        clearMosaic();
    }

    /**
     * Writes a JPEG at quality 100, and a non-empty returned path means success, which triggers a
     * media-scan broadcast for that file. When bitmap and path are non-null, the bitmap is
     * recycled and the activity finishes whether the write succeeded or not. Otherwise a failure
     * toast is shown and the screen stays open.
     */
    private void saveBitmapToFile(String path, Bitmap bitmap) {
        if (bitmap != null && path != null) {
            String result = BitmapUtils2.saveBitmap(new File(path), bitmap, Bitmap.CompressFormat.JPEG, 100);
            Logger.d(TAG, "saveBitmap path = " + result);
            if (!TextUtils.isEmpty(result)) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + result)));
                showToast(getString(R.string.success_to_save_picture));
            } else {
                showToast(getString(R.string.failed_to_save_picture));
            }
            recycleBitmap(bitmap);
            finish();
        } else {
            showToast(getString(R.string.failed_to_save_picture));
        }
    }

    private void updateEditMode() {
        // Crop mode also makes sure a crop window exists.
        if (editMode == 2) {
            setCropMode();
            refreshCropRect();
        } else if (editMode == 1) {
            setMosaicMode();
        } else if (editMode == 3) {
            setBrushMode();
        } else {
            setNoneMode();
        }
    }

    /**
     * Keeps an existing window, so leaving and re-entering crop mode preserves the user's
     * adjustments.
     */
    private void refreshCropRect() {
        if (cropOverlay != null) {
            return;
        }
        setupCropRect(mosaicView.getImageDisplayRect());
    }

    private void onDisplayRectChanged(Rect rect) {
        // A window that existed is discarded and rebuilt from mosaicView's current display rect,
        // not from the rect passed in; if none existed, nothing is built.
        if (cropOverlay != null) {
            cropOverlay = null;
            refreshCropRect();
        }
    }

    private void onSaveClick(View view) {
        saveImage();
    }

    /**
     * A null rect leaves cropOverlay null. The centering terms evaluate to zero, so the window
     * covers the whole displayed image, shifted by cropPadding. Example: with padding 6, the image
     * rect (40,100)-(1040,600) gives the window (46,106)-(1046,606).
     */
    private void setupCropRect(Rect imageRect) {
        if (imageRect == null)
            return;

        cropOverlay = new CommentInfo(cropImageView);
        cropPadding = PermissionUtils.dp2px(2.0F);

        int imageWidth = imageRect.width();
        int imageHeight = imageRect.height();
        int left = imageRect.left + (imageWidth - imageWidth)/2 + cropPadding;
        int top = imageRect.top + (imageHeight - imageHeight)/2 + cropPadding;
        RectF rect = new RectF(left, top, left + imageWidth, top + imageHeight);
        // Parent bounds span mosaicView's full size, offset by the same padding as the window.
        Rect parentRect = new Rect(cropPadding, cropPadding, cropPadding + mosaicView.getWidth(), cropPadding + mosaicView.getHeight());
        cropOverlay.init(parentRect, rect, false);
        cropImageView.setCropper(cropOverlay);
    }

    @Keep
    public static void start(Context context, String imagePath) {
        context.startActivity(new Intent(context, PictureEditActivity.class)
                .putExtra("path", imagePath)
        );
    }
}
