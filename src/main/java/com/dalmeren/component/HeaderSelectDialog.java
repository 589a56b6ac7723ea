/*
 * Offers two picture sources, the local album or the camera, and reports the tap to the
 * SourceSelectListener given at construction.
 */
package com.dalmeren.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

public class HeaderSelectDialog extends BaseDialog {

    private SourceSelectListener listener;

    /**
     * The listener is called without a null check, so a non-null one must be supplied.
     */
    public HeaderSelectDialog(@NonNull Context context, SourceSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_header_select);
        findViewById(R.id.select_from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so whatever the callback opens
                // appears with this dialog already closed.
                dismiss();
                listener.openLocalAlbum();
            }
        });

        findViewById(R.id.select_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.openCamera();
            }
        });
    }

    public interface SourceSelectListener {
        public void openLocalAlbum();

        public void openCamera();
    }
}
