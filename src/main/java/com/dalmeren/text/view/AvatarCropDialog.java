/*
 * Decodes the picture once, when the dialog is created, so setCutSource must be called before the
 * dialog is shown. Each tap on confirm crops, scales and saves a new file. A failed decode or a
 * failed write shows a toast instead of calling the listener.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes an avatar from a picture: shows the picture and, on confirm, cuts its centred square,
 * scales it to at most 512 px, writes it as a PNG under the cache folder and hands the file's path
 * to the listener. The caller dismisses the dialog.
 */
public class AvatarCropDialog extends BaseDialog {
    private static final int MAX_SIZE = 512;

    private String sourcePath;
    private OnCutListener listener;

    public AvatarCropDialog(@NonNull Context context) {
        super(context);
    }

    public void setCutSource(String path, OnCutListener listener) {
        this.sourcePath = path;
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_crop);
        // Leaves 20 dp free on each side of the window.
        setMargin(20);
        ImageView imageView = findViewById(R.id.avatar_crop_image);
        Bitmap source = BitmapFactory.decodeFile(sourcePath);
        if (source != null) {
            imageView.setImageBitmap(source);
        }
        findViewById(R.id.avatar_crop_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.avatar_crop_confirm).setOnClickListener(v -> {
            // A picture that could not be decoded gives no path, so it ends in the same toast as a
            // failed write.
            String path = source == null ? null : cut(source);
            if (path == null) {
                Toast.makeText(getContext(), "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            if (listener != null) {
                listener.onCut(path);
            }
        });
    }

    private String cut(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        // Takes the centred square: a 1200x800 picture gives side 800 taken from x = 200, y = 0,
        // and a 300x400 picture gives side 300 taken from y = 50.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        // Only larger squares are scaled, to exactly 512x512; smaller ones keep their size.
        if (side > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        // The millisecond time in the name gives each cut a new file, unless two cuts fall in the
        // same millisecond.
        File file = new File(getContext().getCacheDir(), "avatar_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public interface OnCutListener {
        void onCut(String path);
    }
}
