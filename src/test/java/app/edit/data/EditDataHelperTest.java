/*
 * Drives EditDataHelper with a proxied EditorView whose only real answer is the playhead time held
 * in position. clearEffectKeyFrames and applyKeyframe act as a toggle, adding a key frame at the
 * playhead and removing it on a second press. updateKeyFrame is checked for interpolation between
 * key frames, and syncMedia for how a split shares them. Tests change position between calls to
 * move the playhead.
 */
package app.edit.data;

import static org.junit.Assert.assertEquals;

import com.pelvovik.model.ExtEffectInfo;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pelvovik.ui.edit.EditDragMediaView;
import com.vecore.models.AnimationObject;
import com.vecore.models.MediaObject;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import app.edit.callback.EditorView;

/** The key frame button on an effect and on a scene's media, as the editor screen's keyframe menu calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditDataHelperTest {

    /**
     * Playhead time in milliseconds, read by the proxy on every call, so assigning position[0]
     * moves the playhead.
     */
    private final int[] position = {3500};
    /**
     * getCurrentPosition returns position[0] and every other method returns null; a method with a
     * primitive return type would fail when that null is unboxed.
     */
    private final EditorView editor = (EditorView) Proxy.newProxyInstance(EditorView.class.getClassLoader(),
            new Class[]{EditorView.class},
            (proxy, method, args) -> method.getName().equals("getCurrentPosition") ? position[0] : null);

    @Test
    public void keyFrameButtonAddsAKeyFrameAtThePlayheadAndTakesItAwayAgain() {
        EditDataHelper helper = new EditDataHelper(editor);
        ExtEffectInfo effect = new ExtEffectInfo();
        effect.setTimelineRange(2f, 6f);

        // With the effect starting at 2 s, pressing at 3500 ms adds a key frame at 1.5 s, and
        // pressing at 2500 ms adds one at 0.5 s, which is sorted ahead of it.
        helper.clearEffectKeyFrames(effect, false);
        position[0] = 2500;
        helper.clearEffectKeyFrames(effect, false);
        assertEquals(2, effect.getKeyFrames().size());
        // In time order, seconds from the effect's start.
        assertEquals(0.5f, effect.getKeyFrames().get(0).getAtTime(), 0.001f);
        assertEquals(1.5f, effect.getKeyFrames().get(1).getAtTime(), 0.001f);

        position[0] = 3500;
        // Pressing again at 3500 ms, where a key frame already exists, removes it and leaves only
        // the one at 0.5 s.
        helper.clearEffectKeyFrames(effect, false);
        assertEquals(1, effect.getKeyFrames().size());
        assertEquals(0.5f, effect.getKeyFrames().get(0).getAtTime(), 0.001f);
    }

    @Test
    public void keyFrameButtonOnASceneKeepsTheMediaPlaceAtThePlayhead() throws Exception {
        EditDataHelper helper = new EditDataHelper(editor);
        MediaObject media = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        media.setShowRectF(new RectF(0.1f, 0.1f, 0.6f, 0.6f));
        media.setShowAngle(30);
        int[] scene = {2000, 7000};

        // The scene starts at 2000 ms and the playhead is at 3500, so the key frame lands at 1.5 s
        // and captures the current show rect (right 0.6) and angle 30.
        helper.applyKeyframe(media, scene, false);
        assertEquals(1, media.getAnimationList().size());
        assertEquals(1.5f, media.getAnimationList().get(0).getAtTime(), 0.001f);
        assertEquals(0.6f, media.getAnimationList().get(0).getRectPosition().right, 0.001f);
        assertEquals(30f, media.getAnimationList().get(0).getRotate(), 0.001f);

        // A second press at the same time removes the only key frame, and the list is expected to
        // become null rather than empty.
        helper.applyKeyframe(media, scene, false);
        assertEquals(null, media.getAnimationList());
    }

    /** Key frames at 0 s and 2 s of a scene at 2000-5000 ms, as the playhead moves and as the scene is split at 1.5 s. */
    @Test
    public void dragFrameFollowsTheKeyFramesAndASplitSharesThem() throws Exception {
        EditDataHelper helper = new EditDataHelper(editor);
        MediaObject media = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        media.setAnimationList_2(new ArrayList<>(Arrays.asList(
                new AnimationObject(0).setRectPosition(new RectF(0f, 0f, 0.2f, 0.2f)),
                new AnimationObject(2).setRectPosition(new RectF(0.6f, 0.6f, 0.8f, 0.8f)))));
        EditDragMediaView view = new EditDragMediaView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 1000, 1000);

        // One second in: halfway between the two places, 0.3-0.5 of the preview.
        helper.updateKeyFrame(3000, media, new int[]{2000, 5000}, view);
        // The interpolated rect 0.3-0.5 has its centre at 0.4, and 0.4 of the 1000 px view is 400.
        assertEquals(400f, view.getCenter().x, 0.5f);

        // After the split at 1.5 s, the head keeps the key frame at 0 s and the tail keeps the one
        // at 2 s, rebased to 2 - 1.5 = 0.5 s.
        MediaObject tail = media.copy();
        media.setTimeRange(0f, 1.5f);
        tail.setTimeRange(1.5f, 3f);
        helper.syncMedia(media, tail);
        assertEquals(1, media.getAnimationList().size());
        assertEquals(1, tail.getAnimationList().size());
        assertEquals(0.5f, tail.getAnimationList().get(0).getAtTime(), 0.001f);
    }
}
