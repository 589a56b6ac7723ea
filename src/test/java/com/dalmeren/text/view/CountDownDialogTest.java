/*
 * Tests a count-down dialog that starts at 3 with a 600 ms interval, advancing the main looper one
 * interval at a time. The shown number must go from 3 to 2 to 1, and the dialog must then close.
 * The finish listener is set after show and must run exactly once, which is checked after a
 * further 5 s so that a repeated call would be caught.
 */
package com.dalmeren.text.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalmeren.ui.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The count-down that the recording screens wait for before recording starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountDownDialogTest {

    @Test
    public void countsDownOneStepAnIntervalThenClosesAndTellsTheListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownDialog dialog = new CountDownDialog(activity, 3, 600);
        AtomicInteger finished = new AtomicInteger();
        dialog.show();
        // Setting the listener after show still works, because the first tick is not due until 600
        // ms have passed.
        dialog.setFinishListener(finished::incrementAndGet);
        TextView count = dialog.findViewById(R.id.count_down_tv);
        assertEquals("3", count.getText().toString());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("2", count.getText().toString());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("1", count.getText().toString());
        assertTrue(dialog.isShowing());
        // At 1200 ms the dialog still shows 1 and the listener has not run yet.
        assertEquals(0, finished.get());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The third interval, ending at 1800 ms, closes the dialog.
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(1, finished.get());
    }
}
