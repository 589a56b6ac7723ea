package app.edit.data;

import static org.junit.Assert.assertEquals;

import com.pelvovik.model.ExtEffectInfo;

import org.junit.Test;

import java.lang.reflect.Proxy;

import app.edit.callback.EditorView;

/** The key frame button on an effect of the timeline, as the editor screen's keyframe menu calls it. */
public class EditDataHelperTest {

    @Test
    public void keyFrameButtonAddsAKeyFrameAtThePlayheadAndTakesItAwayAgain() {
        int[] position = {3500};
        EditorView editor = (EditorView) Proxy.newProxyInstance(EditorView.class.getClassLoader(),
                new Class[]{EditorView.class},
                (proxy, method, args) -> method.getName().equals("getCurrentPosition") ? position[0] : null);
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
}
