/*
 * ParamHandler holds the editor's sound, sticker, effect and doodle lists and drives the undo and
 * redo views passed to its constructor; tests that do not use undo pass null. Edits made between
 * beginEdit and commitEdit undo as a single step, and clicking the views undoes or redoes them.
 * insertDuration, moveSceneRange and recordRemove shift or drop data by timeline position, and
 * recordRemove's changes can be undone. TimeUtils.saveDoodleIcon is checked for writing no file
 * for an empty doodle and a sized icon otherwise.
 */
package app.edit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import com.pelvovik.model.ExtEffectInfo;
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
        // Undo starts disabled because nothing has been recorded yet.
        assertFalse(undo.isEnabled());

        // The sound and the sticker added before commitEdit form one undo step, so a single click
        // removes both.
        handler.beginEdit("sound", 1);
        handler.addSound(new SoundInfo(), true);
        // addSticker is expected to return the sticker's id.
        assertEquals(5, handler.addSticker(stickerWithId(5), true));
        handler.commitEdit(1);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // performClick runs the click listener that the handler set on the undo view.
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
        // An empty doodle returns false and writes no file.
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
        // The icon is 200 px wide, and its height of 200 / (16 / 9) = 112.5 rounds to 113.
        assertEquals(200, size.outWidth);
        assertEquals(113, size.outHeight);
    }

    @Test
    public void mediaInsertedOnTheTrackMovesOnlyTheDataAfterIt() {
        Context context = RuntimeEnvironment.getApplication();
        ParamHandler handler = new ParamHandler(context, null, null);
        StickerInfo before = stickerWithId(1);
        before.setTimelineRange(500, 1500);
        StickerInfo after = stickerWithId(2);
        after.setTimelineRange(3000, 4000);
        handler.addSticker(before, false);
        handler.addSticker(after, false);
        SoundInfo sound = new SoundInfo();
        sound.setStart(2000);
        sound.setEnd(2500);
        handler.addSound(sound, false);

        // 1200 ms of media goes in at 2000 ms of a 5000 ms video.
        handler.insertDuration(2000, 5000, 1200);

        assertEquals(500, before.getStart());
        assertEquals(4200, after.getStart());
        assertEquals(5200, after.getEnd());
        assertEquals(3200, sound.getStart());
        assertEquals(3700, sound.getEnd());
    }

    /** Scenes 0-2000, 2000-5000 and 5000-6000 ms, a sticker on each, as the timeline moves and deletes them. */
    @Test
    public void sceneMovesAndDeletesTakeTheirDataAlong() {
        View undo = new View(RuntimeEnvironment.getApplication());
        ParamHandler handler = new ParamHandler(RuntimeEnvironment.getApplication(), undo, null);
        StickerInfo first = stickerWithId(1);
        first.setTimelineRange(500, 1500);
        StickerInfo second = stickerWithId(2);
        second.setTimelineRange(2500, 3500);
        StickerInfo third = stickerWithId(3);
        third.setTimelineRange(5200, 5800);
        handler.addSticker(first, false);
        handler.addSticker(second, false);
        handler.addSticker(third, false);

        // The first scene goes behind the second (it now starts at 3000), as TimelineListener asks.
        handler.moveSceneRange(0, 2000, 3000, 3000, 0, 2000);
        // The first scene's sticker moves 3000 later (500 to 3500), the second's moves 2000
        // earlier (2500 to 500), and the third, in an untouched scene, stays.
        assertEquals(3500, first.getStart());
        assertEquals(500, second.getStart());
        assertEquals(5200, third.getStart());
        // The last scene goes to the front.
        handler.moveSceneRange(5000, 6000, -5000, 6000, 1000, -1000);
        // The third sticker moves 5000 earlier (5200 to 200), and the two scenes now behind it
        // each move 1000 later (3500 to 4500 and 500 to 1500).
        assertEquals(200, third.getStart());
        assertEquals(4500, first.getStart());
        assertEquals(1500, second.getStart());

        // The scene 1000-4000 (the second's) is deleted: its sticker goes, the later ones move up.
        handler.recordRemove(1000, 4000, 0, 4000, 6000, -3000);
        // The second sticker at 1500 lies inside 1000-4000 and goes, the first at 4500 moves 3000
        // earlier to 1500, and the third at 200 lies before the cut and stays.
        assertEquals(2, handler.getStickerList().size());
        assertEquals(1500, first.getStart());
        assertEquals(200, third.getStart());
        // The delete was recorded as an undo step, so this click brings back the removed sticker.
        undo.performClick();
        assertEquals(3, handler.getStickerList().size());
    }

    /** Scenes 0-2000 and 2000-5000 ms; the first is cut, with an effect and a doodle lying in it. */
    @Test
    public void aCutSceneTakesItsEffectsAndDoodlesAlong() {
        ParamHandler handler = new ParamHandler(RuntimeEnvironment.getApplication(), null, null);
        ExtEffectInfo inside = new ExtEffectInfo();
        inside.setTimelineRange(0.5f, 1.5f);
        ExtEffectInfo later = new ExtEffectInfo();
        later.setTimelineRange(2.5f, 3.5f);
        handler.addEffect(inside);
        handler.addEffect(later);
        DoodleInfo doodle = new DoodleInfo();
        doodle.setTimeLine(0.2f, 1.8f);
        handler.addDoodle(doodle, false);

        handler.recordRemove(0, 2000, 0, 2000, 5000, -2000);

        // The effect at 0.5-1.5 s and the doodle at 0.2-1.8 s lie inside the cut and go; the
        // effect at 2.5 s moves 2000 ms earlier, and getStart reads 500, in milliseconds, although
        // setTimelineRange took seconds.
        assertEquals(1, handler.getEffectList().size());
        assertEquals(500, handler.getEffectList().get(0).getStart());
        assertEquals(0, handler.getDoodleList().size());
    }

    private static StickerInfo stickerWithId(int id) {
        StickerInfo sticker = new StickerInfo();
        sticker.setId(id);
        return sticker;
    }
}
