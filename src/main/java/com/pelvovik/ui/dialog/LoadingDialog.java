package com.pelvovik.ui.dialog;

import android.content.Context;

/**
 * The modal spinner with a line of text, under the dialog package's name.
 */
public class LoadingDialog extends com.pelvovik.ui.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
