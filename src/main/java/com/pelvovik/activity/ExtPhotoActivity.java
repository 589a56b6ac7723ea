/*
 * Lets the user type a text, pick a text colour and a background colour, and see them on a preview
 * TextView. On save, it draws the text into a 720x1280 PNG in the cache directory and returns that
 * file in the result intent. The ExtPicInfo in info is the shared state: the text watcher and both
 * colour lists write into it, and each change calls refreshPreview. save reads info back to draw
 * the bitmap. A caller can pass an ExtPicInfo to edit a picture again; without one, the picture
 * starts as black text on white.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorAdapter;
import com.pelvovik.model.ExtPicInfo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Makes a picture from a text: the words centred on a plain background, in the colours picked.
 * The picture is written as a PNG file and returned as media ("extra_media_list" and
 * "extra_media_objects") with the ExtPicInfo that lets it be edited again ("extra_ext_pic_info").
 */
public class ExtPhotoActivity extends BaseActivity {

    /**
     * The same key is read from the starting intent and written into the result, so a returned
     * info can be handed back in to edit that picture again.
     */
    private static final String EXTRA_INFO = "extra_ext_pic_info";
    static final int PICTURE_WIDTH = 720;
    static final int PICTURE_HEIGHT = 1280;

    private ExtPicInfo info;
    private EditText textInput;
    private TextView preview;

    /**
     * start and openForResult both open a new picture; the Context is cast to Activity, so a
     * Context that is not an Activity throws ClassCastException.
     */
    public static void start(Context context, int requestCode) {
        startForResult((Activity) context, null, requestCode);
    }

    public static void openForResult(Context context, int requestCode) {
        startForResult((Activity) context, null, requestCode);
    }

    public static void startForResult(Activity activity, int requestCode) {
        startForResult(activity, null, requestCode);
    }

    /** Opens the picture of info again for editing; a null info starts a new picture. */
    public static void startForResult(Activity activity, ExtPicInfo info, int requestCode) {
        Intent intent = new Intent(activity, ExtPhotoActivity.class);
        if (info != null) {
            intent.putExtra(EXTRA_INFO, info);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** Draws the text, wrapped and centred, on the background colour. */
    static Bitmap drawPicture(String text, int textColor, int bgColor, int width, int height) {
        // Each call makes a new full-size ARGB bitmap; the caller owns it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // Text size and margin scale with width: at 720 wide the text is 60px, the margin 72px,
        // and lines wrap at 576px.
        paint.setTextSize(width / 12f);
        int margin = width / 10;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width - 2 * margin)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        // Centres the layout vertically: for 1280 high and a 200px layout, the top offset is (1280
        // - 200) / 2 = 540. A layout taller than the picture gives a negative offset, so its top
        // and bottom fall outside the bitmap.
        canvas.translate(margin, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ext_photo);
        // Null when the screen was opened for a new picture.
        info = getIntent().getParcelableExtra(EXTRA_INFO);
        if (info == null) {
            info = new ExtPicInfo();
            info.setTextColor(Color.BLACK);
            info.setBgColor(Color.WHITE);
        }
        textInput = findView(R.id.et_text);
        preview = findView(R.id.tv_preview);
        // The text is set before the watcher is added, so it does not fire afterTextChanged; the
        // preview is drawn once at the end of onCreate instead.
        textInput.setText(info.getText());
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit goes into info first, so save and the preview always see the current
                // text.
                info.setText(s.toString());
                refreshPreview();
            }
        });
        // The boolean picks which colour of info the list sets: true for the text, false for the
        // background.
        bindColors(R.id.rv_text_color, true);
        bindColors(R.id.rv_bg_color, false);
        findView(R.id.btn_cancel).setOnClickListener(v -> finish());
        findView(R.id.btn_save).setOnClickListener(v -> save());
        refreshPreview();
    }

    private void bindColors(int id, boolean text) {
        RecyclerView recyclerView = findView(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ColorAdapter adapter = new ColorAdapter();
        adapter.setOnItemClickListener((position, color) -> {
            if (text) {
                info.setTextColor(color);
            } else {
                info.setBgColor(color);
            }
            refreshPreview();
        });
        recyclerView.setAdapter(adapter);
    }

    private void refreshPreview() {
        preview.setText(info.getText());
        preview.setTextColor(info.getTextColor());
        preview.setBackgroundColor(info.getBgColor());
    }

    private void save() {
        // With empty text, no file is written; a message is shown and the screen stays open.
        if (TextUtils.isEmpty(info.getText())) {
            showToastRes(R.string.ext_photo_empty);
            return;
        }
        Bitmap bitmap = drawPicture(info.getText(), info.getTextColor(), info.getBgColor(), PICTURE_WIDTH, PICTURE_HEIGHT);
        // A timestamp in the name gives each save a new file in the app's cache directory.
        File file = new File(getCacheDir(), "ext_pic_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream whether the compress and result steps succeed or
        // throw.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            MediaObject media = new MediaObject(file.getAbsolutePath());
            ArrayList<MediaObject> list = new ArrayList<>();
            list.add(media);
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_media_list", list);
            intent.putExtra("extra_media_objects", media);
            // Marks the returned media as a text picture.
            intent.putExtra("extra_media_objects_ext_isextpic", 1);
            intent.putExtra(EXTRA_INFO, info);
            setResult(RESULT_OK, intent);
            finish();
        } catch (IOException | InvalidArgumentException e) {
            // Covers a failed file write and a MediaObject that rejects the path; the message is
            // shown and the screen stays open without a result.
            showToast2(e.getMessage());
        }
    }
}
