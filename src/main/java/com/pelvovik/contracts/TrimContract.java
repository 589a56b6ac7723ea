/*
 * Hands one MediaObject to the trim screen under EXTRA_MEDIA and reads back the kept part as a
 * Scene under EXTRA_SCENE, giving null when cancelled or when no data comes back.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

/**
 * Opens the trim screen (TrimMediaActivity) for one media and hands back the scene of the part
 * kept; null when cancelled.
 */
public class TrimContract extends ActivityResultContract<MediaObject, Scene> {

    /**
     * Both keys must match what TrimMediaActivity reads and writes, or the exchange silently
     * yields nothing.
     */
    private static final String EXTRA_MEDIA = "extra_media";
    private static final String EXTRA_SCENE = "intent_extra_scene";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, MediaObject media) {
        return new Intent().setClassName(context, "com.pelvovik.activity.TrimMediaActivity")
                .putExtra(EXTRA_MEDIA, media);
    }

    @Override
    public Scene parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        // Null as well when the reply lacks the scene extra.
        return intent.getParcelableExtra(EXTRA_SCENE);
    }
}
