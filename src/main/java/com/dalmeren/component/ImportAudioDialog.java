/*
 * Offers three uses for an imported audio file. Drawable names set before show are looked up in
 * onCreate and put on the matching images. Each choice closes the dialog and then passes its type
 * code to the listener. Cancel only closes it.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

/**
 * Asks what to make of an imported audio file: a text video (0), a hand-write video (1) or an
 * audio edit (2). The choice closes the dialog and goes to the SelectListener.
 */
public class ImportAudioDialog extends Dialog {

    public interface SelectListener {
        void onSelectOperate(int type);
    }

    private final SelectListener listener;
    /**
     * Drawable names, null until set. A null name leaves the layout's image.
     */
    private String textVideoImg;
    private String handWriteVideoImg;
    private String audioEditImg;

    public ImportAudioDialog(@NonNull Context context, SelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /** The drawable, by name, shown for the text video choice. */
    public void setTextVideoImg(String name) {
        textVideoImg = name;
    }

    public void setHandWriteVideoImg(String name) {
        handWriteVideoImg = name;
    }

    public void setAudioEditImg(String name) {
        audioEditImg = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_import_audio);
        showImage(R.id.importTextVideoImg, textVideoImg);
        showImage(R.id.importHandWriteVideoImg, handWriteVideoImg);
        showImage(R.id.importAudioEditImg, audioEditImg);
        findViewById(R.id.importTextVideo).setOnClickListener(v -> select(0));
        findViewById(R.id.importHandWriteVideo).setOnClickListener(v -> select(1));
        findViewById(R.id.importAudioEdit).setOnClickListener(v -> select(2));
        findViewById(R.id.importCancel).setOnClickListener(v -> dismiss());
    }

    private void showImage(int viewId, String name) {
        if (name == null) {
            return;
        }
        // getIdentifier returns 0 when no drawable of that name exists in the app's package, so an
        // unknown name keeps the layout's image.
        int resId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (resId != 0) {
            ((ImageView) findViewById(viewId)).setImageResource(resId);
        }
    }

    private void select(int type) {
        // The dialog is closed first and then the listener gets the type. With a null listener, a
        // choice only closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onSelectOperate(type);
        }
    }
}
