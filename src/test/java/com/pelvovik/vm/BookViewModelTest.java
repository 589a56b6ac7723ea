/*
 * Builds a two-page book in a ParamHandler, each page a scene with one picture over time range 0
 * to 2, and adds texts and a picture overlay. It then drives BookViewModel as its screen does. The
 * first test trims the first page's range from the handler and then calls deleteScene, expecting
 * the page and its text gone and the later items moved back once. The second changes every page's
 * length and expects a text added only to the handler to stay where it was.
 */
package com.pelvovik.vm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.edit.data.ParamHandler;

/** Deleting a page of a book video as its screen does: the page's texts go, the later ones and the pictures on later pages move back once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookViewModelTest {

    private static Scene page() throws Exception {
        Scene scene = VirtualVideo.createScene();
        MediaObject media = new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The first page's range is given as 0 to 2000 in the test below.
        media.setTimeRange(0, 2);
        scene.addMedia(media);
        return scene;
    }

    private static WordInfoExt word(int start, int end) {
        WordInfoExt word = new WordInfoExt();
        word.setTimeline(start, end);
        return word;
    }

    @Test
    public void deletingTheFirstPageMovesWhatFollowsBackByItsLength() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ParamHandler handler = new ParamHandler(context, null, null);
        BookViewModel model = new BookViewModel();
        model.setEditor(handler);
        ArrayList<Scene> pages = new ArrayList<>();
        pages.add(page());
        pages.add(page());
        WordInfoExt first = word(0, 1000);
        WordInfoExt second = word(2500, 3500);
        // Texts at 0..1000 on page one and at 2500..3500 on page two.
        handler.addWord(first, false);
        handler.addWord(second, false);
        CollageInfo picture = new CollageInfo(new MediaObject(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), null, null);
        // The overlay starts on page two and is expected to read 2000 before the delete.
        picture.fixMediaLine(2, 4);
        handler.addCollage(picture, false);

        int[] range = {0, 2000};
        // The handler is trimmed first, as the screen does, with a shift of 0 - 2000 = -2000. The
        // expected start of 500 (2500 - 2000) for the second text shows that later items move back
        // once in all.
        handler.removeRange(range[0], range[1], range[1], 4000, range[0] - range[1]);
        // deleteScene returns the removed length, 2000, and drops the page from pages.
        int removed = model.deleteScene(handler, pages, 0, range, 4000);

        assertEquals(2000, removed);
        assertEquals(1, pages.size());
        assertEquals(1, handler.getWordList().size());
        assertEquals(500, handler.getWordList().get(0).getStart());
        // The overlay moves back from 2000 to 0.
        assertEquals(0, handler.getCollages().get(0).getStart());
    }

    @Test
    public void settingEveryPageLengthKeepsATextOfNoPageInPlace() throws Exception {
        ParamHandler handler = new ParamHandler(RuntimeEnvironment.getApplication(), null, null);
        BookViewModel model = new BookViewModel();
        model.setEditor(handler);
        ArrayList<Scene> pages = new ArrayList<>();
        pages.add(page());
        pages.add(page());
        model.setScenes(pages);
        handler.addWord(word(2500, 3500), false);

        // Sets the page length with the arguments as they stand; the text at 2500..3500 is
        // expected to keep both ends.
        model.adjustSceneTimings(true, 3f, 0);

        assertEquals(2500, handler.getWordList().get(0).getStart());
        assertEquals(3500, handler.getWordList().get(0).getEnd());
    }
}
