package com.dalrivio.publik.contacts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.contracts.SelectMediaContract;

import java.util.List;

/**
 * Picks the one picture that becomes the cover, from the album; hands back its path in a list, null
 * or empty when nothing was picked.
 */
public class CoverContact extends ActivityResultContract<Void, List<String>> {
    /** The album's format for pictures only. */
    private static final int FORMAT_PICTURES = 2;

    private final SelectMediaContract album = new SelectMediaContract();

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, @Nullable Void input) {
        return album.createIntent(context, new SelectMediaContract.SelectMediaInput(FORMAT_PICTURES, false));
    }

    @Override
    public List<String> parseResult(int resultCode, @Nullable Intent intent) {
        return album.parseResult(resultCode, intent);
    }
}
