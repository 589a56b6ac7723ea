/*
 * Drives the prompter float window under Robolectric: a 200-line script is shown through
 * HostUtils, and the window manager's shadow is the only record of which windows exist. The play
 * button adds a countdown window, which is gone after 3.5 s of looper time while the script view
 * has scrolled. A second tap holds the scroll position, and cancel removes the window and leaves a
 * non-zero FLOAT_VIEW_WIDTH in the key-value holder.
 */
package floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.xs.prompter.R;
import com.xs.prompter.entity.PrompterEntity;
import com.xs.prompter.view.AutoScrollView;

import click.ClickRecord;
import holder.KvHolder;

import java.util.concurrent.TimeUnit;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The teleprompter's float window: shows the script, scrolls it after the countdown, pauses, closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HostUtilsTest {

    @Test
    public void floatWindowShowsScriptScrollsAfterCountdownPausesAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder script = new StringBuilder();
        // Two hundred lines make the text long enough that getScrollY can rise above zero once
        // scrolling starts.
        for (int i = 0; i < 200; i++) {
            script.append("line ").append(i).append('\n');
        }
        PrompterEntity entity = new PrompterEntity();
        entity.setContent(script.toString());
        new HostUtils(context, entity, R.drawable.prompter_ico_back).showFloatView("FLOAT_PROMPTER");
        // The shadow of the application's window manager lists every view added to it, which is
        // how the test counts the float window and the countdown window.
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> shown = windows.getViews();
        assertEquals(1, shown.size());
        View window = shown.get(0);
        // Runs the pending main-looper tasks so anything the window posted has happened before its
        // text is compared with the script.
        ShadowLooper.idleMainLooper();
        assertEquals(script.toString(),
                ((TextView) window.findViewById(R.id.prompter_preview_content)).getText().toString());
        AutoScrollView scrollView = window.findViewById(R.id.scrollView);

        tap(window.findViewById(R.id.prompter_ico_yulan_nor));
        assertEquals(2, windows.getViews().size()); // the countdown window, then the scrolling
        TextView count = windows.getViews().get(1).findViewById(R.id.count_view_tv);
        assertEquals("3", count.getText().toString());
        // The count starts at "3", and 3.5 s of main-looper time lets it finish; afterwards only
        // the float window is left, and the scroll must already have moved.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals(1, windows.getViews().size());
        int scrolled = scrollView.getScrollY();
        assertTrue(scrolled > 0);

        tap(window.findViewById(R.id.prompter_ico_yulan_nor));
        // The same button tapped again pauses, so after 500 ms more the position must equal the
        // value read before the tap.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(scrolled, scrollView.getScrollY());

        tap(window.findViewById(R.id.prompter_ico_cancel));
        assertEquals(0, windows.getViews().size());
        // Closing leaves the window's width in the key-value holder; the default 0 makes a missing
        // entry fail this check.
        assertNotEquals(0, KvHolder.mKvHelper.getInt("FLOAT_VIEW_WIDTH", 0));
    }

    private static void tap(View view) {
        // The last-click time is shared, so zeroing it lets every tap through however little
        // looper time has run since the previous one.
        ClickRecord.lastClickTime = 0; // past the 400 ms guard
        view.performClick();
    }
}
