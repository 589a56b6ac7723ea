package app.edit.data;

import static org.junit.Assert.assertEquals;

import com.pelvovik.model.ExtEffectInfo;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.vecore.models.MediaObject;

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

    private final int[] position = {3500};
    private final EditorView editor = (EditorView) Proxy.newProxyInstance(EditorView.class.getClassLoader(),
            new Class[]{EditorView.class},
            (proxy, method, args) -> method.getName().equals("getCurrentPosition") ? position[0] : null);

    @Test
    public void keyFrameButtonAddsAKeyFrameAtThePlayheadAndTakesItAwayAgain() {
        EditDataHelper helper = new EditDataHelper(editor);
        ExtEffectInfo effect = new ExtEffectInfo();
        effect.setTimelineRange(2f, 6f);

        helper.clearEffectKeyFrames(effect, false);
        position[0] = 2500;
        helper.clearEffectKeyFrames(effect, false);
        assertEquals(2, effect.getKeyFrames().size());
        // In time order, seconds from the effect's start.
        assertEquals(0.5f, effect.getKeyFrames().get(0).getAtTime(), 0.001f);
        assertEquals(1.5f, effect.getKeyFrames().get(1).getAtTime(), 0.001f);

        position[0] = 3500;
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

        helper.applyKeyframe(media, scene, false);
        assertEquals(1, media.getAnimationList().size());
        assertEquals(1.5f, media.getAnimationList().get(0).getAtTime(), 0.001f);
        assertEquals(0.6f, media.getAnimationList().get(0).getRectPosition().right, 0.001f);
        assertEquals(30f, media.getAnimationList().get(0).getRotate(), 0.001f);

        helper.applyKeyframe(media, scene, false);
        assertEquals(null, media.getAnimationList());
    }
}
