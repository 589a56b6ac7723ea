/*
 * Robolectric test of the recording preview, opened on small temporary take files. Tapping export
 * is expected to finish the screen with value 88 and a path to a different file of the same
 * length. Pressing back and then picking the second row of the dialog's menu is expected to finish
 * the screen with value 0x5a and delete the take. open, take and findList build the launch intent,
 * write the takes and find the dialog's list.
 */
package com.pelvovik.demo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvovik.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The recording preview: save the take to the gallery, or leave and throw it away. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The intent comes from PreviewActivity.createIntent, called from a plain activity, so it
     * carries the take's path the way a real launch does. setup runs create, start and resume, so
     * the buttons exist before the test clicks them.
     */
    private PreviewActivity open(File take) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = PreviewActivity.createIntent(caller, take.getPath());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * Eight bytes give the take a nonzero length. An empty take would let an empty copy pass the
     * length check.
     */
    private File take(String name) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        }
        return f;
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null when the
     * tree has none. The dialog's menu list is reached through its window's decor view rather than
     * an id.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void saveCopiesTheTakeToTheGalleryAndLeavingCanDiscardIt() throws Exception {
        File first = take("take1.mp4");
        PreviewActivity saving = open(first);
        // No looper idle comes before the asserts, so the save is expected to finish the screen
        // within the click itself.
        saving.findViewById(R.id.btn_export).performClick();
        assertTrue(saving.isFinishing());
        Intent saved = shadowOf(saving).getResultIntent();
        assertEquals(88, saved.getIntExtra("value", 0));
        File copy = new File(saved.getStringExtra("intent_key_video_path"));
        // Different paths with equal lengths (8 and 8) show a separate copy was written in full
        // rather than the take handed back.
        assertNotEquals(first.getPath(), copy.getPath());
        assertEquals(first.length(), copy.length());

        File second = take("take2.mp4");
        PreviewActivity leaving = open(second);
        leaving.onBackPressed();
        // The dialog that the back press raises is shown only once the main looper runs, so idle
        // before reading the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Clicks position 1 with id 1, the second row, passing no row view.
        menu.performItemClick(null, 1, 1);
        // Idles again so work the menu click posted runs before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(leaving.isFinishing());
        // The discard result carries 0x5a (90), so the caller can tell it apart from the save's
        // 88.
        assertEquals(0x5a, shadowOf(leaving).getResultIntent().getIntExtra("value", 0));
        assertFalse(second.exists());
    }
}
