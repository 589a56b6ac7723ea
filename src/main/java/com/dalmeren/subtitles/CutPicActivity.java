/*
 * Lets the user crop a picture given by file path and returns the cropped file's path to the
 * caller. startForResult passes the source as the "path" extra. initViews sets up the title bar's
 * save action, finds the crop view and then calls loadBitmap, which decodes the picture and sizes
 * the view to its aspect ratio. Saving returns RESULT_OK with the cropped path under the same
 * "path" key and finishes.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.CutPicView;
import com.dalmeren.ui.R;
import com.valnero.animation.utils.BitmapUtils;

public class CutPicActivity extends BaseActivity {

    private CutPicView cutPicView;
    private Bitmap bitmap;
    private String path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_pic);
    }

    private void loadBitmap(){
        // An empty or missing path leaves the crop view without a bitmap.
        path = getIntent().getStringExtra("path");
        if(TextUtils.isEmpty(path))
            return;

        // Decoded with the 400 and 400 arguments; a null result also leaves the view empty.
        bitmap = BitmapUtils.decodeBitmap(path, 400, 400);
        if(bitmap == null)
            return;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)cutPicView.getLayoutParams();
        // The view takes the bitmap's aspect ratio; for example, a 400 by 300 bitmap gives
        // "400:300".
        params.dimensionRatio = bitmap.getWidth() + ":" + bitmap.getHeight();
        cutPicView.setLayoutParams(params);
        cutPicView.setBitmap(bitmap);
    }

    public static void startForResult(Activity act, String path, int requestCode) {
        Intent intent = new Intent(act, CutPicActivity.class);
        intent.putExtra("path", path);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initViews() {
        setTitleBar("图片裁剪", (View.OnClickListener) v -> onBackPressed())
                .setRightText("保存").setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This local path shadows the field: it holds the saved crop, not the
                        // source picture.
                        String path = cutPicView.saveCroppedImage(200);
                        // On failure the activity stays open, so the user can try again.
                        if(TextUtils.isEmpty(path)){
                            Toast.makeText(CutPicActivity.this, "裁剪失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent data = new Intent();
                            data.putExtra("path", path);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });

        // Must be assigned before loadBitmap runs, because loadBitmap reads and sizes cutPicView.
        cutPicView = findViewById(R.id.cut_pic_view);
        loadBitmap();
    }
}
