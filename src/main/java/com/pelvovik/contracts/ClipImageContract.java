package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

/**
 * Opens the picture clipping screen (ImageClipActivity) on a picture file and hands back the path
 * of the clipped copy; null when cancelled.
 */
public class ClipImageContract extends ActivityResultContract<String, String> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String imgPath) {
        return new Intent().setClassName(context, "com.pelvovik.activity.ImageClipActivity")
                .putExtra("imgPath", imgPath);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringExtra("imgPath");
    }
}
