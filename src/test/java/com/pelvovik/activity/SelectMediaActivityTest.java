package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.ImageItem;
import com.vecore.base.gallery.IImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The album as the function list opens it: a picture picked from the gallery list comes back by its path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectMediaActivityTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The album, built on the intent that opens it with its permissions granted, with the picture at path picked from its list. */
    static SelectMediaActivity pick(Intent started, String path) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        album.insertImage(new ImageItem(new IImage() {
            @Override
            public long getId() {
                return 1;
            }

            @Override
            public String getDataPath() {
                return path;
            }

            @Override
            public String getMimeType() {
                return "image/png";
            }

            @Override
            public boolean isValid() {
                return true;
            }
        }), false);
        return album;
    }

    @Test
    public void aPickedPictureIsHandedBackToTheCaller() throws Exception {
        File picture = folder.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.openAlbum(caller, 0, 7);
        SelectMediaActivity activity = pick(shadowOf(caller).getNextStartedActivity(), picture.getPath());
        activity.findViewById(R.id.import_btn).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Collections.singletonList(picture.getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("album_result"));
    }
}
