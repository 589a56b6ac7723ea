package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

/**
 * Opens the picture clipping screen (ImageClipActivity) on the picture chosen as cover, its frame
 * held at the cover's width-to-height ratio when the proportion mode is 1 (fixed), and hands back
 * the clipped copy's path; null when cancelled.
 */
public class CoverEditContact extends ActivityResultContract<CoverEditContact.Params, String> {

    /** Base of the width and height handed on for a ratio. */
    private static final int RATIO_BASE = 1000;

    /** The picture, the cover's ratio (width / height), the screen's title, the proportion mode. */
    public static class Params {
        final String path;
        final float aspectRatio;
        final String title;
        final int proportionMode;
        final boolean cover;

        public Params(String path, float aspectRatio, String title, int proportionMode, boolean cover) {
            this.path = path;
            this.aspectRatio = aspectRatio;
            this.title = title;
            this.proportionMode = proportionMode;
            this.cover = cover;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Params params) {
        float ratio = params.aspectRatio > 0 ? params.aspectRatio : 1f;
        return new Intent().setClassName(context, "com.pelvovik.activity.ImageClipActivity")
                .putExtra("imgPath", params.path)
                .putExtra("width", Math.round(RATIO_BASE * ratio))
                .putExtra("height", RATIO_BASE)
                .putExtra("bili", params.proportionMode);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringExtra("imgPath");
    }
}
