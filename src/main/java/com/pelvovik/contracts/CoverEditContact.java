package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

/**
 * Opens the picture editor (EditPictureActivity) on a cover picture and hands back the edited
 * picture's path (a uri string); null when the edit was cancelled.
 */
public class CoverEditContact extends ActivityResultContract<CoverEditContact.Params, String> {

    /**
     * The picture, the ratio the cover must take (0: free), the editor's title, its first
     * function (1 crop, 2 doodle then text, 3 doodle then stickers, else none) and whether it edits a
     * cover.
     */
    public static class Params {
        final String path;
        final float aspectRatio;
        final String title;
        final int function;
        final boolean cover;

        public Params(String path, float aspectRatio, String title, int function, boolean cover) {
            this.path = path;
            this.aspectRatio = aspectRatio;
            this.title = title;
            this.function = function;
            this.cover = cover;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Params input) {
        // The extras are the ones EditPictureActivity reads in onCreate.
        Intent intent = new Intent().setClassName(context, "com.pelvovik.demo.picture.EditPictureActivity");
        intent.putExtra("from_cover", input.cover);
        intent.putExtra("ASP", input.aspectRatio);
        intent.putExtra("title", input.title);
        intent.putExtra("picture_path", input.path);
        intent.putExtra("function", input.function);
        return intent;
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringExtra("picture_path");
    }
}
