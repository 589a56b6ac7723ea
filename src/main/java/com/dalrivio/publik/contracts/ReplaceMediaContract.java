package com.dalrivio.publik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import com.dalrivio.publik.SelectMediaActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a local video or picture in the full picker: the result is the list of the paths picked
 * (empty when the picker was left).
 */
public class ReplaceMediaContract extends ActivityResultContract<ReplaceMediaContract.Request, List> {

    /** What to pick: mediaType 1 a video, else a picture. */
    public static class Request {
        public final int mediaType;
        public final boolean multiple;

        public Request(int mediaType, boolean multiple) {
            this.mediaType = mediaType;
            this.multiple = multiple;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Request request) {
        return new Intent(context, SelectMediaActivity2.class)
                .putExtra(SelectMediaActivity2.EXTRA_VIDEO, request.mediaType == 1);
    }

    @Override
    public List parseResult(int resultCode, Intent intent) {
        List<String> paths = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String path = intent.getStringExtra(SelectMediaActivity2.EXTRA_MEDIA);
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }
}
