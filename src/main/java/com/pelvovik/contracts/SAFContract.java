/*
 * Builds a storage access framework open-document request from an OpenDocumentRequest and turns
 * the picker's reply into an ActivityResultData of uris plus the reply's flags. createIntent maps
 * the MIME list onto the intent's type and extras; parseResult reads several picks from the clip
 * data or a single pick from the data uri.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import result.ActivityResultData;

/**
 * Opens documents through the storage access framework (ACTION_OPEN_DOCUMENT) and hands back
 * the picked uris with the grant flags; null when nothing was picked.
 */
public class SAFContract extends ActivityResultContract<OpenDocumentRequest, ActivityResultData> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, OpenDocumentRequest input) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = input.getMimeTypes();
        if (mimeTypes == null || mimeTypes.length == 0) {
            intent.setType("*/*");
        } else if (mimeTypes.length == 1) {
            intent.setType(mimeTypes[0]);
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.isMultiple());
        // Asks for read and persistable grants on the returned uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    @Override
    public ActivityResultData parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = intent.getClipData();
        // A multiple pick arrives as clip data; when clip data exists the data uri is not read,
        // and items without a uri are dropped.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        // An empty pick gives null, the same as a cancel.
        if (uris.isEmpty()) {
            return null;
        }
        return new ActivityResultData(uris, intent.getFlags());
    }
}
