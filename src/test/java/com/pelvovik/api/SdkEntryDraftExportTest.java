/*
 * Exports one saved draft twice through SdkEntry.onExportDraft, first with the engine's test key
 * refused and then with it accepted. Each time it checks the end code the listener gets and the
 * file at the returned path. The export helper resets a shared result slot and pumps the main
 * looper until the listener fills it, so both runs can share one listener.
 */
package com.pelvovik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.BaseVirtual;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.media.PathUtils2;

/**
 * The draft list's export: a saved draft is written as a video at the path the entry hands back, once the engine
 * accepts its key; without it the export fails and writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkEntryDraftExportTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void refuseTheKeyAgain() {
        VECore.acceptKeyForTest(false);
    }

    @Test
    public void aSavedDraftIsExportedToTheReturnedFileOnceTheKeyIsAccepted() throws Exception {
        PathUtils2.initPaths(RuntimeEnvironment.getApplication(), folder.newFolder("root"));
        ShortVideoInfoImp draft = new ShortVideoInfoImp();
        draft.setName("trip");
        draft.setPreviewSize(320, 240);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
        draft.setSceneList(Collections.singletonList(scene));
        DraftManager.getInstance().insert(draft);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Integer.MIN_VALUE marks that no end has been reported yet, a value distinct from both
        // codes checked below.
        int[] result = {Integer.MIN_VALUE};

        ExportListener listener = new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int code, int extra, String info) {
                // Only the end code is kept; start and progress reports are ignored.
                result[0] = code;
            }
        };

        String path = export(activity, draft, listener, result);
        // With the key refused, the export must end with RESULT_ERROR and leave no file at the
        // returned path.
        assertEquals(BaseVirtual.RESULT_ERROR, result[0]);
        assertFalse(new File(path).exists());

        VECore.acceptKeyForTest(true);
        path = export(activity, draft, listener, result);
        assertEquals(BaseVirtual.RESULT_SUCCESS, result[0]);
        // Once the key is accepted, the same draft ends with RESULT_SUCCESS and a non-empty file.
        assertTrue(new File(path).length() > 0);
    }

    private static String export(Activity activity, ShortVideoInfoImp draft, ExportListener listener, int[] result)
            throws InterruptedException {
        // The slot is reset first so that a code left from the previous run cannot end the wait at
        // once.
        result[0] = Integer.MIN_VALUE;
        String path = SdkEntry.onExportDraft(activity, draft, listener, false);
        // Polls at most 200 times, 10 ms apart, which is about 2 s plus the idling; if no end
        // arrives, the slot stays MIN_VALUE and the caller's assert fails.
        for (int i = 0; i < 200 && result[0] == Integer.MIN_VALUE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The path is returned whether or not the export ended.
        return path;
    }
}
