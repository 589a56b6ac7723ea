/*
 * Shows a dialog anchored at the bottom of the screen that offers two GIF sources, video or album.
 * A tap on either source calls the matching method of the listener passed to the constructor, then
 * dismisses the dialog. The close icon only dismisses it.
 */
package com.dalmeren.gif;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

@Keep
public class MakeGifDialog extends BaseDialog {
    private Button tvVideo;
    private Button tvAlbum;
    private ImageView tvClose;
    /**
     * Must be non-null, because each source tap calls it before dismiss().
     */
    private SelectResultListener selectResultListener ;

    public MakeGifDialog(@NonNull Context context, SelectResultListener selectResultListener) {
        super(context);
        this.selectResultListener = selectResultListener ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gif_make);
        tvVideo = findViewById(R.id.dialog_gif_source_video);
        tvAlbum = findViewById(R.id.dialog_gif_source_album);
        tvClose = findViewById(R.id.dialog_voice_source_close);

        tvVideo.setOnClickListener(v->{
            selectResultListener.video();
            dismiss();
        });
        tvAlbum.setOnClickListener(v->{
            selectResultListener.album();
            dismiss();
        });
        tvClose.setOnClickListener(v->{
            dismiss();

        });
        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);
    }

    @Keep
    public interface SelectResultListener{
        void video();
        void album();
    }
}
