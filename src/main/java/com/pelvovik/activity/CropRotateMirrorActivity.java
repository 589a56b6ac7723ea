/*
 * Lets the user crop, turn and mirror the first media of the scene in the intent, changing that
 * MediaObject in place and returning the same scene on save. startCrop passes the preview's ratio
 * and whether turning is locked, and the crop begins as a centred frame of that ratio;
 * startForResult passes only whether the ratio buttons show. Every edit goes through the media's
 * setters and then refresh, which copies angle and flip onto the preview ImageView.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

/**
 * Crops, rotates and mirrors the first media of a scene. The crop is a centred frame of a chosen
 * aspect ratio (free keeps the whole picture); rotation turns by 90 degrees; the mirrors flip
 * left-right and up-down. Save returns the scene as "intent_extra_scene".
 */
public class CropRotateMirrorActivity extends BaseActivity {

    /**
     * The same key brings the scene in and carries the edited scene back out in save.
     */
    static final String EXTRA_SCENE = "intent_extra_scene";
    private static final String EXTRA_RATIO = "extra_ratio";
    private static final String EXTRA_TIME = "extra_time";
    private static final String EXTRA_LOCK_ANGLE = "extra_lock_angle";
    private static final String EXTRA_SHOW_RATIO = "extra_show_ratio";

    private Scene scene;
    private MediaObject media;
    private ImageView previewView;
    private TextView ratioText;
    /**
     * The preview's aspect ratio from startCrop; it is 0 for the album paths, which skips the
     * starting frame.
     */
    private float previewRatio;
    private boolean lockAngle;

    /** From the editor: crop the scene's media in a frame of the preview's aspect ratio. */
    public static void startCrop(Activity activity, Scene scene, float ratio, float time, boolean lockAngle, int requestCode) {
        Intent intent = new Intent(activity, CropRotateMirrorActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        intent.putExtra(EXTRA_RATIO, ratio);
        intent.putExtra(EXTRA_TIME, time);
        intent.putExtra(EXTRA_LOCK_ANGLE, lockAngle);
        activity.startActivityForResult(intent, requestCode);
    }

    /** From the album: showRatio offers the preset ratios. */
    public static void startForResult(Activity activity, Scene scene, int requestCode, boolean showRatio) {
        Intent intent = new Intent(activity, CropRotateMirrorActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        intent.putExtra(EXTRA_SHOW_RATIO, showRatio);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The context is cast, so it must be an Activity; note the argument order differs from the
     * other overload.
     */
    public static void startForResult(Context context, Scene scene, boolean showRatio, int requestCode) {
        startForResult((Activity) context, scene, requestCode, showRatio);
    }

    /**
     * The largest frame of the given aspect ratio (width / height) centred in a picture of the
     * given size, in fractions of the picture; a ratio of 0 or less gives the whole picture.
     */
    static RectF centredFrame(int width, int height, float ratio) {
        // Checked before dividing: a zero size or a ratio of 0 or less gives the full frame.
        if (ratio <= 0 || width <= 0 || height <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        float pictureRatio = width * 1.0f / height;
        // A target wider than the picture keeps the full width and trims top and bottom: a
        // 1000x1000 picture at 16/9 gives h = 0.5625, top 0.21875, bottom 0.78125.
        if (ratio > pictureRatio) {
            float h = pictureRatio / ratio;
            return new RectF(0, (1 - h) / 2, 1, (1 + h) / 2);
        }
        // Otherwise the frame keeps full height and trims the sides: 1920x1080 at 9/16 gives w =
        // 0.5625 / 1.7778 = 0.3164, left about 0.342, right about 0.658.
        float w = ratio / pictureRatio;
        return new RectF((1 - w) / 2, 0, (1 + w) / 2, 1);
    }

    /** The flip that results from mirroring the current one left-right or up-down. */
    static FlipType mirror(FlipType current, boolean horizontal) {
        // The flip is split into two axes so mirroring one leaves the other as it was; VERTICAL
        // mirrored left-right becomes VERTICAL_HORIZONTAL.
        boolean h = current == FlipType.FLIP_TYPE_HORIZONTAL || current == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = current == FlipType.FLIP_TYPE_VERTICAL || current == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        if (horizontal) {
            h = !h;
        } else {
            v = !v;
        }
        if (h && v) {
            return FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        }
        return h ? FlipType.FLIP_TYPE_HORIZONTAL : v ? FlipType.FLIP_TYPE_VERTICAL : FlipType.FLIP_TYPE_NONE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_rotate_mirror);
        Intent intent = getIntent();
        scene = intent.getParcelableExtra(EXTRA_SCENE);
        // With no scene or no media there is nothing to edit, so the activity closes without
        // setting a result.
        if (scene == null || scene.getAllMedia().isEmpty()) {
            finish();
            return;
        }
        media = scene.getAllMedia().get(0);
        previewRatio = intent.getFloatExtra(EXTRA_RATIO, 0);
        lockAngle = intent.getBooleanExtra(EXTRA_LOCK_ANGLE, false);
        // Defaults to true, so startCrop, which never sets this extra, shows the ratio buttons.
        boolean showRatio = intent.getBooleanExtra(EXTRA_SHOW_RATIO, true);

        previewView = findView(R.id.iv_preview);
        ratioText = findView(R.id.tv_ratio);
        Glide.with(this).load(media.getMediaPath()).into(previewView);
        findView(R.id.ll_ratio).setVisibility(showRatio ? View.VISIBLE : View.GONE);
        findView(R.id.iv_rotate).setVisibility(lockAngle ? View.GONE : View.VISIBLE);

        findView(R.id.btn_ratio_free).setOnClickListener(v -> setRatio(0, R.string.crop_free));
        findView(R.id.btn_ratio_1_1).setOnClickListener(v -> setRatio(1f, R.string.crop_1_1));
        findView(R.id.btn_ratio_9_16).setOnClickListener(v -> setRatio(9f / 16, R.string.crop_9_16));
        findView(R.id.btn_ratio_16_9).setOnClickListener(v -> setRatio(16f / 9, R.string.crop_16_9));
        findView(R.id.iv_rotate).setOnClickListener(v -> rotate());
        findView(R.id.iv_mirror_left_right).setOnClickListener(v -> flip(true));
        findView(R.id.iv_mirror_up_down).setOnClickListener(v -> flip(false));
        findView(R.id.btn_reset).setOnClickListener(v -> reset());
        findView(R.id.btn_cancel).setOnClickListener(v -> finish());
        findView(R.id.btn_save).setOnClickListener(v -> save());
        if (previewRatio > 0) {
            // The editor's crop starts with a frame of the preview's shape.
            media.setClipRectF(toPixels(centredFrame(media.getWidth(), media.getHeight(), previewRatio)));
        }
        refresh();
    }

    /**
     * centredFrame works in fractions from 0 to 1, but the clip is set in the media's pixels: 0.25
     * of a 1920-wide media is 480.
     */
    private RectF toPixels(RectF fraction) {
        return new RectF(fraction.left * media.getWidth(), fraction.top * media.getHeight(),
                fraction.right * media.getWidth(), fraction.bottom * media.getHeight());
    }

    private void setRatio(float ratio, int label) {
        // Free sets an empty RectF, the same value reset uses to clear the crop.
        media.setClipRectF(ratio > 0 ? toPixels(centredFrame(media.getWidth(), media.getHeight(), ratio)) : new RectF());
        ratioText.setText(label);
        refresh();
    }

    private void rotate() {
        // Steps by 90 and wraps at 360, so 270 goes to 0; an angle off these steps keeps its
        // offset, so 45 goes to 135.
        media.setShowAngle((media.getShowAngle() + 90) % 360);
        refresh();
    }

    private void flip(boolean horizontal) {
        media.setFlipType(mirror(media.getFlipType(), horizontal));
        refresh();
    }

    /**
     * Returns crop, turn and mirror to neutral and the label to free, even when startCrop began
     * with a framed crop.
     */
    private void reset() {
        media.setClipRectF(new RectF());
        media.setShowAngle(0);
        media.setFlipType(FlipType.FLIP_TYPE_NONE);
        ratioText.setText(R.string.crop_free);
        refresh();
    }

    /** Shows the turn and the mirrors on the preview picture. */
    private void refresh() {
        FlipType flip = media.getFlipType();
        boolean h = flip == FlipType.FLIP_TYPE_HORIZONTAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = flip == FlipType.FLIP_TYPE_VERTICAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        // Each flipped axis scales the view by -1, so the preview shows the edit without decoding
        // the picture again.
        previewView.setRotation(media.getShowAngle());
        previewView.setScaleX(h ? -1 : 1);
        previewView.setScaleY(v ? -1 : 1);
    }

    private void save() {
        Intent intent = new Intent();
        // The media was edited in place, so the scene carries every change; cancel finishes
        // without a result.
        intent.putExtra(EXTRA_SCENE, scene);
        setResult(RESULT_OK, intent);
        finish();
    }
}
