package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;

/**
 * Opens the crop and trim screen (InterceptAndCropActivity) for one media and hands back where it
 * is shown, the part kept, its angle, flip and trim start (seconds); null when cancelled.
 */
public class CropMediaContract extends ActivityResultContract<CropMediaContract.CropMediaInput, CropMediaContract.CropMediaResult> {

    /** The media to crop, the length (ms) to keep, the media it replaces, and the preview's shape. */
    public static class CropMediaInput {
        final MediaObject media;
        final int trimTime;
        final MediaObject originalMedia;
        final float previewAsp;
        final int containerWidth;
        final int containerHeight;

        public CropMediaInput(MediaObject media, int trimTime, MediaObject originalMedia, float previewAsp,
                              int containerWidth, int containerHeight) {
            this.media = media;
            this.trimTime = trimTime;
            this.originalMedia = originalMedia;
            this.previewAsp = previewAsp;
            this.containerWidth = containerWidth;
            this.containerHeight = containerHeight;
        }
    }

    /** Where the media is shown and the part of it kept (fractions), its angle, flip and trim start. */
    public static class CropMediaResult {
        public final RectF showRectF;
        public final RectF clipRectF;
        public final int angle;
        public final FlipType flipType;
        public final float startTime;

        CropMediaResult(RectF showRectF, RectF clipRectF, int angle, FlipType flipType, float startTime) {
            this.showRectF = showRectF;
            this.clipRectF = clipRectF;
            this.angle = angle;
            this.flipType = flipType;
            this.startTime = startTime;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, CropMediaInput input) {
        Intent intent = new Intent().setClassName(context, "com.pelvovik.activity.InterceptAndCropActivity");
        intent.putExtra("media", input.media);
        intent.putExtra("trim_time", input.trimTime);
        intent.putExtra("media_original", input.originalMedia);
        intent.putExtra("preview_asp", input.previewAsp);
        intent.putExtra("container_width", input.containerWidth);
        intent.putExtra("container_height", input.containerHeight);
        return intent;
    }

    @Override
    public CropMediaResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        RectF show = intent.getParcelableExtra("show");
        RectF crop = intent.getParcelableExtra("crop");
        FlipType flipType = FlipType.values()[intent.getIntExtra("flip", 0)];
        return new CropMediaResult(show, crop, intent.getIntExtra("angle", 0), flipType,
                intent.getFloatExtra("trim_start", 0));
    }
}
