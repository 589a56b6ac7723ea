package com.dalrivio.publik.contacts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.contracts.CropMediaContract;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

/**
 * Crops the picked cover picture to the video's shape on the crop screen; hands back the scene with
 * its picture shown and cropped as chosen there, or null when the crop was cancelled.
 */
public class CoverCropContact extends ActivityResultContract<CoverCropContact.CropRequest, Scene> {
    /** The width the crop screen lays the cover out at; the height follows the aspect ratio. */
    private static final int CONTAINER_WIDTH = 1080;

    /** The scene whose first media is the cover picture, and the video's width over height. */
    public static class CropRequest {
        final Scene scene;
        final float aspectRatio;

        public CropRequest(Scene scene, float aspectRatio) {
            this.scene = scene;
            this.aspectRatio = aspectRatio;
        }
    }

    private final CropMediaContract crop = new CropMediaContract();
    /** The request that the crop screen is open for: its result is applied to this scene. */
    private CropRequest pending;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, CropRequest input) {
        pending = input;
        MediaObject media = input.scene.getAllMedia().get(0);
        int height = Math.max(2, Math.round(CONTAINER_WIDTH / input.aspectRatio));
        return crop.createIntent(context, new CropMediaContract.CropMediaInput(media, 0, media,
                input.aspectRatio, CONTAINER_WIDTH, height));
    }

    @Override
    public Scene parseResult(int resultCode, @Nullable Intent intent) {
        CropMediaContract.CropMediaResult result = crop.parseResult(resultCode, intent);
        CropRequest request = pending;
        pending = null;
        if (result == null || request == null) {
            return null;
        }
        MediaObject media = request.scene.getAllMedia().get(0);
        media.setShowRectF(result.showRectF);
        media.setClipRectF(result.clipRectF);
        media.setShowAngle(result.angle);
        media.setFlipType(result.flipType);
        return request.scene;
    }
}
