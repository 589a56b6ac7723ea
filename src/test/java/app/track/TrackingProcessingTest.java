package app.track;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The track panel's job: a region picked on the first frame is followed as it moves in the next ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackingProcessingTest {

    private static Bitmap frameWithSquareAt(int left, int top) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                boolean inSquare = x >= left && x < left + 60 && y >= top && y < top + 60;
                // a textured square on a dark ground, so that its place is unique
                int grey = inSquare ? 120 + ((x - left) * 7 + (y - top) * 3) % 120 : 20;
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        return bitmap;
    }

    @Test
    public void followsTheRegionAsItMoves() {
        TrackingProcessing tracking = new TrackingProcessing();
        tracking.init(200, 200, 200, 200);
        tracking.setClickArea(new RectF(50, 50, 110, 110));
        Rect start = tracking.getTrackRect(frameWithSquareAt(50, 50));
        Rect moved = tracking.getTrackRect(frameWithSquareAt(62, 44));
        assertEquals(start.left + 12, moved.left);
        assertEquals(start.top - 6, moved.top);
    }
}
