/*
 * Hosts a GalleryFragment over the whole content area, in video mode or not as the launcher asked.
 * It finishes with RESULT_OK and the picked media's path as soon as a gallery item is clicked.
 */
package com.dalrivio.publik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalrivio.publik.fragment.GalleryFragment;
import com.dalrivio.publik.model.GalleryMedia;

/**
 * The full picker of one video or picture: the gallery over the whole screen; the media tapped is
 * handed back as its path in "extra_media_list".
 */
public class SelectMediaActivity2 extends AppCompatActivity {

    public static final String EXTRA_VIDEO = "extra_video";
    public static final String EXTRA_MEDIA = "extra_media_list";

    /**
     * context must be an Activity, since it is cast to one to start for a result; any other
     * Context throws ClassCastException.
     */
    public static void launchSelect(Context context, boolean video, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity2.class);
        intent.putExtra(EXTRA_VIDEO, video);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryFragment gallery = GalleryFragment.newInstance();
        // Without the extra, the gallery opens in video mode.
        gallery.setVideoMode(getIntent().getBooleanExtra(EXTRA_VIDEO, true));
        gallery.setOnGalleryListener(new GalleryFragment.OnGalleryListener() {
            @Override
            public void onFormatChanged(boolean isVideo) {
            }

            @Override
            public void onLeftClick(GalleryMedia media) {
                // Left and right clicks both pick the media.
                onPicked(media);
            }

            @Override
            public void onRightClick(GalleryMedia media) {
                onPicked(media);
            }
        });
        // The fragment replaces the window's content view, so the screen needs no layout of its
        // own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, gallery).commit();
    }

    private void onPicked(GalleryMedia media) {
        // The extra holds one path string; leaving with back sets no result, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA, media.getDataPath()));
        finish();
    }
}
