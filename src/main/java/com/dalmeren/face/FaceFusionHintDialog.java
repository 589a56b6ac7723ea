/*
 * Dialog with the face-fusion hint layout. Its confirm button closes the dialog and then calls
 * OnConfirmListener, which FaceFusionActivity uses to open the choice between camera and album.
 */
package com.dalmeren.face;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

public class FaceFusionHintDialog extends BaseDialog {
    private OnConfirmListener listener;

    public FaceFusionHintDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_fusion_hint);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is called without a null check, so the constructor must receive a
                // non-null one.
                listener.onConfirm();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
