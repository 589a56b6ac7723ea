package com.pelvovik.model;

import android.content.Context;

import com.pelvovik.mvp.model.SortModel;

/**
 * The sort model under its other name: every list it loads is SortModel's.
 */
public class SortModelEx extends SortModel {

    public SortModelEx(Context context, String typeUrl, String dataUrl, String type, ResultCallback callback) {
        super(context, typeUrl, dataUrl, type, callback);
    }
}
