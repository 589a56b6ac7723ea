/*
 * Shows a bottom-sheet dialog that asks whether lyrics should come from a video or from music.
 * Each of the two choice buttons first calls the matching method on the listener passed to the
 * constructor and then closes the dialog. The close button only dismisses, without calling the
 * listener.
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
public class ExtractLyricDialog extends BaseDialog {
    private ImageView tvClose;
    private Button tvVideo;
    private Button tvMusic;

    private SelectResultListener selectResultListener;

    public ExtractLyricDialog(@NonNull Context context, SelectResultListener selectResultListener) {
        super(context);
        this.selectResultListener = selectResultListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extract_lyric);
        tvVideo = findViewById(R.id.dialog_lyric_source_video);
        tvMusic = findViewById(R.id.dialog_lyric_source_music);
        tvClose = findViewById(R.id.dialog_voice_source_close);
        // The listener is called without a null check, so a listener must be given to the
        // constructor before these buttons are tapped.
        tvVideo.setOnClickListener(view -> {
            selectResultListener.video();
            dismiss();
        });
        tvMusic.setOnClickListener(view -> {
            selectResultListener.music();
            dismiss();
        });
        tvClose.setOnClickListener(view -> dismiss());
        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);
    }

    /**
     * Receives the user's choice; exactly one method is called per choice tap.
     */
    @Keep
    public interface SelectResultListener{
        void video();
        void music();
    }


}
