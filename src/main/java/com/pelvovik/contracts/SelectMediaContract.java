package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * Opens the album (SelectMediaActivity) to pick pictures and/or videos and hands back their paths;
 * null when nothing was picked.
 */
public class SelectMediaContract extends ActivityResultContract<SelectMediaContract.SelectMediaInput, List<String>> {

    /**
     * What to pick: the album format (0 pictures and videos, 1 videos, 2 pictures), one or several,
     * and for a replacement the shortest length (ms) a video must have, whether the album replaces
     * a part, and whether it serves a picture book.
     */
    public static class SelectMediaInput {
        final int formatType;
        final boolean multiple;
        final int minDuration;
        final boolean replace;
        final boolean book;

        public SelectMediaInput(int formatType, boolean multiple) {
            this(formatType, multiple, 0, false, false);
        }

        public SelectMediaInput(int formatType, boolean multiple, int minDuration, boolean replace) {
            this(formatType, multiple, minDuration, replace, false);
        }

        public SelectMediaInput(int formatType, boolean multiple, int minDuration, boolean replace, boolean book) {
            this.formatType = formatType;
            this.multiple = multiple;
            this.minDuration = minDuration;
            this.replace = replace;
            this.book = book;
        }
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, SelectMediaInput input) {
        Intent intent = new Intent().setClassName(context, "com.pelvovik.activity.SelectMediaActivity");
        intent.putExtra("action_append", true);
        intent.putExtra("album_only", true);
        intent.putExtra("hide_text", true);
        intent.putExtra("album_format_type", input.formatType);
        intent.putExtra("append_max", input.multiple ? 0 : 1);
        intent.putExtra("replace_min_time", input.minDuration);
        intent.putExtra("is_replace", input.replace);
        intent.putExtra("is_book", input.book);
        return intent;
    }

    @Override
    public List<String> parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getStringArrayListExtra("album_result");
    }
}
