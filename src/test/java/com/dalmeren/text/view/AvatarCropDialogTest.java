/*
 * Tests the avatar crop dialog's confirm step. A 1200 × 800 PNG is written to the cache folder and
 * given to the dialog with a callback. Confirming must pass back the path of an image that is 512
 * px square.
 */
package com.dalmeren.text.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmeren.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The avatar crop that the chat screens' header pickers hand their pictures to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AvatarCropDialogTest {

    @Test
    public void confirmWritesTheCentredSquareScaledToAtMost512() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = new File(activity.getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // The centred square of a 1200 × 800 picture is 800 × 800, starting 200 px in from the
            // left; scaled down to at most 512, it becomes 512 × 512.
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AvatarCropDialog dialog = new AvatarCropDialog(activity);
        AtomicReference<String> cut = new AtomicReference<>();
        dialog.setCutSource(source.getAbsolutePath(), cut::set);
        dialog.show();

        dialog.findViewById(R.id.avatar_crop_confirm).performClick();

        // The path must already be set when the click returns, so the confirm step has to call
        // back without delay.
        assertNotNull(cut.get());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the width and height from the file, without decoding any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cut.get(), bounds);
        assertEquals(512, bounds.outWidth);
        assertEquals(512, bounds.outHeight);
    }
}
