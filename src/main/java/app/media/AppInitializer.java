package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.vecore.BaseVirtual;

import java.io.File;

import app.context.AppContext;

/**
 * The editors' settings, kept in the app's preferences: how long a picture lasts on the timeline,
 * the recording bitrate, whether the canvas prompt is still to be shown and whether the recorder's
 * template list must be loaded again. {@link #init} loads them when an editor opens.
 */
public final class AppInitializer {

    private static final String PREFS = "editor_settings";
    private static final String KEY_SCENE_DURATION = "scene_duration";
    private static final String KEY_COLLAGE_DURATION = "collage_duration";
    private static final String KEY_RECORD_BITRATE = "record_bitrate";
    private static final String KEY_CANVAS_PROMPT = "show_canvas_prompt";

    /** Seconds. */
    private static float sceneDuration = 3f;
    /** Seconds. */
    private static float collageDuration = 3f;
    /** Kilobits per second. */
    private static int recordBitrate = 4000;
    private static boolean showCanvasPrompt = true;
    private static boolean needsRefresh;
    private static boolean editing;
    /** The recorder's frame, portrait: the short and the long side in pixels. */
    private static final int RECORD_SHORT_SIDE = 720;
    private static final int RECORD_LONG_SIDE = 1280;
    private static SharedPreferences preferences;

    private AppInitializer() {
    }

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sceneDuration = preferences.getFloat(KEY_SCENE_DURATION, sceneDuration);
        collageDuration = preferences.getFloat(KEY_COLLAGE_DURATION, collageDuration);
        recordBitrate = preferences.getInt(KEY_RECORD_BITRATE, recordBitrate);
        showCanvasPrompt = preferences.getBoolean(KEY_CANVAS_PROMPT, showCanvasPrompt);
    }

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            init(AppContext.get());
        }
        return preferences;
    }

    /** Seconds a picture lasts when it is added. */
    public static float getImageDuration() {
        return sceneDuration;
    }

    public static void setSceneDuration(float seconds) {
        sceneDuration = seconds;
        getPreferences().edit().putFloat(KEY_SCENE_DURATION, seconds).apply();
    }

    public static float getCollageDuration() {
        return collageDuration;
    }

    public static void setCollageDuration(float seconds) {
        collageDuration = seconds;
        getPreferences().edit().putFloat(KEY_COLLAGE_DURATION, seconds).apply();
    }

    public static int getRecordBitrate() {
        return recordBitrate;
    }

    public static boolean isShowCanvasPrompt() {
        return showCanvasPrompt;
    }

    public static void setShowCanvasPrompt(boolean show) {
        showCanvasPrompt = show;
        getPreferences().edit().putBoolean(KEY_CANVAS_PROMPT, show).apply();
    }

    public static boolean needsRefresh() {
        return needsRefresh;
    }

    public static void setNeedsRefresh(boolean refresh) {
        needsRefresh = refresh;
    }

    /** Whether an editor is open (set when it starts editing). */
    public static boolean isEditing() {
        return editing;
    }

    public static void setEditing(boolean editing) {
        AppInitializer.editing = editing;
    }

    /** The recorder's frame size: portrait, or landscape with the sides swapped. */
    public static BaseVirtual.Size getRecordSize(boolean landscape) {
        return landscape ? new BaseVirtual.Size(RECORD_LONG_SIDE, RECORD_SHORT_SIDE)
                : new BaseVirtual.Size(RECORD_SHORT_SIDE, RECORD_LONG_SIDE);
    }

    /** The folder of the covers made while editing (deleted once a template is saved). */
    public static String getCoverDir() {
        File dir = new File(PathUtils2.getTempDir(), "cover");
        PathUtils2.ensureDir(dir);
        return dir.getPath();
    }

    /** A template was saved at path: the recorder's template list must be loaded again. */
    public static void onTemplateSaved(String path) {
        setNeedsRefresh(true);
    }
}
