package app.media;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * Sizes, scales and colours of the editors' timelines. itemTime (seconds one thumbnail covers) and
 * scale are shared state: a screen that changes them restores them when it is done.
 */
public final class TimelineConstants {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    private static int dp(float v) {
        return Math.round(v * DENSITY);
    }

    /** Width of the screen less the timeline's side padding, in pixels. */
    public static final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    /** Seconds that SCREEN_WIDTH shows at the default zoom. */
    public static final float SCREEN_SECONDS = 10f;

    public static final int THUMB_WIDTH = dp(50);
    /** Seconds one thumbnail covers. */
    public static final float THUMB_DURATION = 1f;
    public static final int PIXELS_PER_SECOND = THUMB_WIDTH;
    public static final int SECOND_WIDTH = THUMB_WIDTH;
    public static final float ZOOM = 1f;
    public static final int TRACK_HEIGHT = dp(30);
    public static final int LEVEL_HEIGHT = dp(24);

    /** Seconds. */
    public static final float MAX_TIME = 3600f;
    public static final float DEFAULT_COVER_DURATION = 0.1f;
    public static final float ENDING_DURATION = 2f;
    public static final float ENDING_OFFSET = 0.5f;

    public static final int DEFAULT_COLOR = Color.parseColor("#5B8FF9");
    public static final int STICKER_COLOR = Color.parseColor("#F6BD16");
    public static final int PARTICLE_COLOR = Color.parseColor("#E8684A");
    public static final int WORD_COLOR = Color.parseColor("#5AD8A6");
    public static final int EXTRACT_WORD_COLOR = Color.parseColor("#6DC8EC");
    public static final int MO_COLOR_PRIMARY = Color.parseColor("#9270CA");
    public static final int MO_COLOR_SECONDARY = Color.parseColor("#FF9D4D");

    public static int thumbWidth = THUMB_WIDTH;
    public static int thumbHeight = THUMB_WIDTH;
    public static int pixelsPerSecond = PIXELS_PER_SECOND;
    public static int secondWidth = SECOND_WIDTH;
    public static int baseWidth = THUMB_WIDTH;
    public static int baseHeight = dp(200);
    public static int defaultHeight = dp(200);
    public static int menuHeight = dp(60);
    public static int itemWidth = THUMB_WIDTH;
    public static int itemHeight = THUMB_WIDTH;
    public static int stepWidth = THUMB_WIDTH;
    /** Seconds one step of stepWidth covers. */
    public static float stepDuration = 1f;
    public static int padOffset = 0;
    public static float defaultZoom = ZOOM;
    /** Seconds the ending runs. */
    public static float endingDuration = ENDING_DURATION;
    /** Seconds one timeline item covers. */
    public static float itemTime = 1f;
    /** Seconds per baseWidth pixels. */
    public static float scale = 1f;

    private TimelineConstants() {
    }

    public static void setItemTime(float seconds) {
        itemTime = seconds;
    }

    public static void setScale(float value) {
        scale = value;
    }
}
