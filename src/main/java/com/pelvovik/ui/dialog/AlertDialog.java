/*
 * Gives the inherited helper's pop-up a public constructor in this package, passing only the
 * context upward.
 */
package com.pelvovik.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import dialog.AlertDialogHelper;

/**
 * Function description: Pop-up window
 */
public class AlertDialog extends AlertDialogHelper {
    public AlertDialog(@NonNull Context context) {
        super(context);
    }
}
