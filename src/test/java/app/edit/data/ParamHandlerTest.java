package app.edit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.doodle.DoodleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.media.TimeUtils;

/** The editor's edit data as its screen joins it: undo and redo through the screen's buttons, and the doodle's list icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParamHandlerTest {

    @Test
    public void undoButtonTakesAnEditBackAndTheRedoButtonDoesItAgain() {
        Context context = RuntimeEnvironment.getApplication();
        View undo = new View(context);
        View redo = new View(context);
        ParamHandler handler = new ParamHandler(context, undo, redo);
        assertFalse(undo.isEnabled());

        handler.beginEdit("sound", 1);
        handler.addSound(new SoundInfo(), true);
        assertEquals(5, handler.addSticker(stickerWithId(5), true));
        handler.commitEdit(1);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        assertEquals(0, handler.getSoundList().size());
        assertEquals(0, handler.getStickerList().size());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        assertEquals(1, handler.getSoundList().size());
        assertEquals(5, handler.getStickerList().get(0).getId());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void doodleIconIsWrittenOnlyWhenSomethingWasDrawn() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doodle");
        DoodleInfo doodle = new DoodleInfo();
        String empty = new File(dir, "empty.png").getPath();
        assertFalse(TimeUtils.saveDoodleIcon(doodle, empty, 16 / 9f));
        assertFalse(new File(empty).exists());

        doodle.initDoodle(0xFFFF0000, 0.3f, 1f, 1f, -1);
        doodle.startPoint(10, 10, 0, 0);
        doodle.painting(300, 120, 0, 0);
        doodle.endPoint();
        String icon = new File(dir, "icon.png").getPath();
        assertTrue(TimeUtils.saveDoodleIcon(doodle, icon, 16 / 9f));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(icon, size);
        assertEquals(200, size.outWidth);
        assertEquals(113, size.outHeight);
    }

    private static StickerInfo stickerWithId(int id) {
        StickerInfo sticker = new StickerInfo();
        sticker.setId(id);
        return sticker;
    }
}
