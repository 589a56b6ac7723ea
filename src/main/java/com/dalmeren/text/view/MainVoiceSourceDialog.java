/*
 * Shows a bottom-sheet dialog for picking a voice source: recording, video or music. Each of the
 * three source buttons calls its matching method on the listener given to the constructor and then
 * closes the dialog. The close button dismisses without calling the listener, so the caller gets
 * no callback in that case.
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
public class MainVoiceSourceDialog extends BaseDialog {
    private ImageView tvClose;
    private Button tvRecord;
    private Button tvVideo;
    private Button tvMusic;

    private SelectResultListener selectResultListener;

    public MainVoiceSourceDialog(@NonNull Context context, SelectResultListener selectResultListener) {
        super(context);
        this.selectResultListener = selectResultListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_voice_source);
        tvRecord = findViewById(R.id.dialog_voice_source_record);
        tvVideo = findViewById(R.id.dialog_voice_source_video);
        tvMusic = findViewById(R.id.dialog_voice_source_music);
        tvClose = findViewById(R.id.dialog_voice_source_close);

        // The listener is used without a null check, so the constructor must receive a non-null
        // one; it is called before dismiss.
        tvRecord.setOnClickListener(view -> {
            selectResultListener.record();
            dismiss();
        });
        tvMusic.setOnClickListener(view -> {
            selectResultListener.music();
            dismiss();
        });
        tvVideo.setOnClickListener(view -> {
            selectResultListener.video();
            dismiss();
        });
        tvClose.setOnClickListener(view -> dismiss());
        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);
    }

    /**
     * One method per source button; tapping a button calls only its own method.
     */
    @Keep
    public interface SelectResultListener{
        void video();
        void music();
        void record();
    }


}
