/*
 * Shows a bottom-sheet dialog for choosing between video and picture. Both choice buttons report a
 * single integer code, TYPE_VIDEO or TYPE_PIC, through the listener given to the constructor and
 * then close the dialog. The close button only dismisses, so no type is reported.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

@Keep
public class MediaTypeSelectDialog extends BaseDialog {
    /**
     * Codes passed to onSelectMediaType: 0 for the video button, 1 for the picture button.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_PIC = 1;

    private ImageView tvClose;
    private Button typeVideo;
    private Button typePic;

    private SelectResultListener selectResultListener;

    public MediaTypeSelectDialog(@NonNull Context context, SelectResultListener selectResultListener) {
        super(context);
        this.selectResultListener = selectResultListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_media_type_select);
        typeVideo = findViewById(R.id.type_video);
        typePic = findViewById(R.id.type_pic);
        tvClose = findViewById(R.id.close);

        // The listener is called with no null check, so it must be non-null; the call happens
        // before dismiss.
        typeVideo.setOnClickListener(view -> {
            selectResultListener.onSelectMediaType(TYPE_VIDEO);
            dismiss();
        });
        typePic.setOnClickListener(view -> {
            selectResultListener.onSelectMediaType(TYPE_PIC);
            dismiss();
        });

        tvClose.setOnClickListener(view -> dismiss());
        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);
    }

    /**
     * Gets one of the TYPE_ codes above as its argument.
     */
    @Keep
    public interface SelectResultListener{
        void onSelectMediaType(int mediaType);
    }


}
