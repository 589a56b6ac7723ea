package app.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import app.context.AppContext;

import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.doodle.DoodleInfo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.utils.MiscUtils;
import com.vecore.models.VisualFilterConfig;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Time conversions between the app's milliseconds (int) and the engines' seconds (float), ids for
 * new timeline items, and the small view, toast and file helpers that the editors share.
 */
public final class TimeUtils {

    private static final AtomicInteger ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 100000) * 1000);

    private TimeUtils() {
    }

    // ---- seconds -> milliseconds

    public static int s2ms(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static int secondsToMs(float seconds) {
        return s2ms(seconds);
    }

    public static int secondsToMillis(float seconds) {
        return s2ms(seconds);
    }

    public static int toMillis(float seconds) {
        return s2ms(seconds);
    }

    public static int toMilliseconds(float seconds) {
        return s2ms(seconds);
    }

    public static int toMs(float seconds) {
        return s2ms(seconds);
    }

    public static int toTime(float seconds) {
        return s2ms(seconds);
    }

    public static int toInt(float seconds) {
        return s2ms(seconds);
    }

    public static int toFrame(float seconds) {
        return s2ms(seconds);
    }

    public static int getTimeValue(float seconds) {
        return s2ms(seconds);
    }

    public static int toTimelineTime(float seconds) {
        return s2ms(seconds);
    }

    // ---- milliseconds -> seconds

    public static float ms2s(long ms) {
        return ms / 1000f;
    }

    public static float msToSeconds(long ms) {
        return ms2s(ms);
    }

    public static float msToSecond(long ms) {
        return ms2s(ms);
    }

    public static float millisToSeconds(long ms) {
        return ms2s(ms);
    }

    public static float toSeconds(long ms) {
        return ms2s(ms);
    }

    public static float toTimeline(long ms) {
        return ms2s(ms);
    }

    public static float toLineTime(long ms) {
        return ms2s(ms);
    }

    public static float toVeCoreTime(long ms) {
        return ms2s(ms);
    }

    public static float convertTime(long ms) {
        return ms2s(ms);
    }

    public static float convertDuration(long ms) {
        return ms2s(ms);
    }

    /** Whether the media is a picture (the engine gives it a fixed length). */
    public static boolean isImage(MediaObject media) {
        return media != null && media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    public static float convertDuration(float ms) {
        return ms / 1000f;
    }

    /**
     * The engine filters of a toning: its lookup (the picked filter) and its skin beauty, each
     * when set, in a new list. No toning gives an empty list.
     */
    public static List<VisualFilterConfig> getFilterConfigs(IMediaParamImp param) {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (param != null) {
            if (param.getLookupConfig() != null) {
                list.add(param.getLookupConfig());
            }
            if (param.getBeauty() != null) {
                list.add(param.getBeauty());
            }
        }
        return list;
    }

    public static float toTimeStamp(long ms) {
        return ms2s(ms);
    }

    public static float snapshotTime(float seconds) {
        return seconds;
    }

    public static int frameTime(long timestampMs) {
        return (int) timestampMs;
    }

    public static long toLong(int ms) {
        return ms;
    }

    public static int toPosition(int index) {
        return Math.max(0, index);
    }

    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < 0.0001f;
    }

    /** Folds an angle in degrees into [0, 360). */
    public static int normalizeAngle(int angle) {
        int a = angle % 360;
        return a < 0 ? a + 360 : a;
    }

    public static float normalizeAngle(float angle) {
        float a = angle % 360f;
        return a < 0 ? a + 360f : a;
    }

    /** mm:ss, with hours in front when asked for (or when there are any) and tenths when asked for. */
    public static String formatTime(int ms, boolean showMillis, boolean showHours) {
        int total = Math.max(0, ms);
        int h = total / 3600000;
        int m = total / 60000 % 60;
        int s = total / 1000 % 60;
        StringBuilder sb = new StringBuilder();
        if (showHours || h > 0) {
            sb.append(String.format(Locale.US, "%02d:", h));
        } else {
            m = total / 60000;
        }
        sb.append(String.format(Locale.US, "%02d:%02d", m, s));
        if (showMillis) {
            sb.append('.').append(total % 1000 / 100);
        }
        return sb.toString();
    }

    // ---- ids and stamps

    public static int generateId() {
        return ID.incrementAndGet();
    }

    public static int createId() {
        return generateId();
    }

    public static int newId() {
        return generateId();
    }

    public static int nextId() {
        return generateId();
    }

    public static int generateEffectId() {
        return generateId();
    }

    public static int generateSplitId() {
        return generateId();
    }

    public static String generateIdentifier() {
        return System.currentTimeMillis() + "_" + generateId();
    }

    public static String getKeyPrefix() {
        return "face_" + System.currentTimeMillis();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static String getTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    // ---- layout helpers

    private static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The gap between count items of itemSize laid out across the screen between two edge margins,
     * never below minSpacing.
     */
    public static int computeSpacing(int count, int itemSize, int edgeMargin, int minSpacing) {
        if (count <= 1) {
            return minSpacing;
        }
        int gap = (screenWidth() - 2 * edgeMargin - itemSize * count) / (count - 1);
        return Math.max(minSpacing, gap);
    }

    public static int getItemSpacing(int count, int itemSize, int edgeMargin, int minSpacing) {
        return computeSpacing(count, itemSize, edgeMargin, minSpacing);
    }

    public static int calcItemMargin(int count, int itemSize, int edgeMargin, int minSpacing) {
        return computeSpacing(count, itemSize, edgeMargin, minSpacing);
    }

    /** Half of the width left over once as many whole items as fit are on the screen, per item. */
    public static int getItemMargin(int itemWidth) {
        if (itemWidth <= 0) {
            return 0;
        }
        int n = screenWidth() / itemWidth;
        return n == 0 ? 0 : (screenWidth() - n * itemWidth) / (2 * n);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point size = new Point();
        display.getRealSize(real);
        display.getSize(size);
        return real.y != size.y || real.x != size.x;
    }

    public static void performSnapFeedback(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    // ---- messages

    public static Context getContext() {
        return AppContext.get();
    }

    public static void showToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void toast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void gotoAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // ---- files

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    deleteFile(c.getPath());
                }
            }
        }
        return f.delete();
    }

    public static long folderSize(String path) {
        if (path == null) {
            return 0;
        }
        File f = new File(path);
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += folderSize(c.getPath());
            }
        }
        return size;
    }

    /** Bytes as megabytes, rounded by the given format when there is one. */
    public static float toMegabytes(long bytes, DecimalFormat format) {
        float mb = bytes / (1024f * 1024f);
        return format == null ? mb : format.parse(format.format(mb), new ParsePosition(0)).floatValue();
    }

    /** The index of the sort whose id is the given category, or -1 when none is. */
    public static int getSortIndex(List<ISortApi> sorts, String category) {
        if (sorts == null || category == null) {
            return -1;
        }
        for (int i = 0; i < sorts.size(); i++) {
            if (category.equals(sorts.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** The engine's id of the blur filter that a blurred background carries. */
    private static final int FILTER_BLUR = 65548;

    /** The same as getFilterConfigs. */
    public static List<VisualFilterConfig> buildFilterList(IMediaParamImp param) {
        return getFilterConfigs(param);
    }

    /** Reloads every media of the scene (and its background) after its filters changed. */
    public static void refreshScene(Scene scene) {
        if (scene == null) return;
        for (MediaObject media : scene.getAllMedia()) {
            media.refresh();
        }
        if (scene.getBackground() != null) {
            scene.getBackground().refresh();
        }
    }

    /**
     * Makes bg the blurred copy of media behind it: the same part of the file, turned and flipped
     * the same way, cut to the preview's shape (width x height) so that it fills the preview,
     * muted, and blurred by blur (0..1; 0 or less leaves it sharp). refresh reloads it at once.
     */
    public static void setBlurBackground(MediaObject media, MediaObject bg, float blur, int width, int height,
                                         boolean refresh) {
        if (media == null || bg == null) return;
        bg.setTimeRange(media.getTrimStart(), media.getTrimEnd());
        bg.setSpeed(media.getSpeed());
        bg.setAngle(media.getAngle());
        bg.setFlipType(media.getFlipType());
        bg.setAudioMute(true);
        bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        int w = bg.getWidth();
        int h = bg.getHeight();
        if (bg.getAngle() % 180 != 0) {
            int t = w;
            w = h;
            h = t;
        }
        if (width > 0 && height > 0 && w > 0 && h > 0) {
            float aspect = width * 1f / height;
            if (w * 1f / h > aspect) {
                float cut = (w - h * aspect) / 2;
                bg.setClipRectF(new RectF(cut, 0, w - cut, h));
            } else {
                float cut = (h - w / aspect) / 2;
                bg.setClipRectF(new RectF(0, cut, w, h - cut));
            }
        }
        if (blur > 0) {
            bg.changeFilter(FILTER_BLUR, blur);
        } else {
            bg.changeFilter(FILTER_BLUR, 0f);
        }
        if (refresh) {
            bg.refresh();
        }
    }

    public static void applyBlurBackground(MediaObject media, MediaObject bg, float blur, int width, int height) {
        setBlurBackground(media, bg, blur, width, height, true);
    }

    /** The same as applyBlurBackground. */
    public static void applyBlur(MediaObject media, MediaObject bg, float blur, int width, int height) {
        applyBlurBackground(media, bg, blur, width, height);
    }

    public static void applyBackgroundBlur(MediaObject media, MediaObject bg, float blur, int width, int height) {
        applyBlurBackground(media, bg, blur, width, height);
    }

    /** Follows a change of media on its blurred background; a blur below 0 means the background is not one. */
    public static void updateBlurBackground(MediaObject media, MediaObject bg, float blur, int width, int height) {
        if (blur < 0) return;
        applyBlurBackground(media, bg, blur, width, height);
    }

    public static void updateBackground(MediaObject media, MediaObject bg, float blur, float width, float height) {
        updateBlurBackground(media, bg, blur, (int) width, (int) height);
    }

    /**
     * A picture in a format the engine does not decode (HEIC/HEIF) is re-saved as a png in the temp
     * folder and handed on as a new media; any other media comes back as it is.
     */
    public static MediaObject convertMedia(MediaObject media) {
        if (!isImage(media) || media.getMediaPath() == null) return media;
        String path = media.getMediaPath().toLowerCase(Locale.ROOT);
        if (!path.endsWith(".heic") && !path.endsWith(".heif")) return media;
        String saved = saveMediaImage(getContext(), media);
        MediaObject converted = saved == null ? null : app.editor.MediaUtils.createMediaObject(saved);
        return converted == null ? media : converted;
    }

    /** The media's picture (its first frame for a video) saved as a png in the temp folder; null when it cannot be read. */
    public static String saveMediaImage(Context context, MediaObject media) {
        Bitmap bitmap = MiscUtils.getBitmapByMedia(media, 1080);
        if (bitmap == null) return null;
        String path = PathUtils2.getTempFilePath("media", "png");
        boolean saved = BitmapSaver.saveBitmap(bitmap, path, true);
        bitmap.recycle();
        return saved ? path : null;
    }

    /**
     * The doodle's strokes drawn as its list icon (200 wide, height by the canvas ratio), fitted into
     * the icon with a margin, saved as a png at path. False when there is nothing to draw or the file
     * cannot be written.
     */
    public static boolean saveDoodleIcon(DoodleInfo doodle, String path, float ratio) {
        if (ratio <= 0 || path == null) {
            throw new InvalidArgumentException("doodle icon: ratio " + ratio + ", path " + path);
        }
        RectF bounds = doodle.getShowRectF();
        if (doodle.getStrokes().isEmpty()) {
            return false;
        }
        int width = 200;
        int height = Math.max(1, Math.round(width / ratio));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float margin = 0.1f * Math.min(width, height);
        float scale = Math.min((width - 2 * margin) / Math.max(1e-4f, bounds.width()),
                (height - 2 * margin) / Math.max(1e-4f, bounds.height()));
        float dx = (width - bounds.width() * scale) / 2 - bounds.left * scale;
        float dy = (height - bounds.height() * scale) / 2 - bounds.top * scale;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (DoodleInfo.Stroke stroke : doodle.getStrokes()) {
            Path line = new Path();
            for (int i = 0; i < stroke.points.size(); i++) {
                PointF p = stroke.points.get(i);
                if (i == 0) {
                    line.moveTo(p.x * scale + dx, p.y * scale + dy);
                } else {
                    line.lineTo(p.x * scale + dx, p.y * scale + dy);
                }
            }
            paint.setColor(stroke.color);
            paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, stroke.alpha))));
            paint.setStrokeWidth(Math.max(2f, stroke.size * scale));
            canvas.drawPath(line, paint);
        }
        boolean saved = BitmapSaver.saveBitmap(bitmap, path, true);
        bitmap.recycle();
        return saved;
    }

    /**
     * The canvas became exportSize (px; the preview previewSize px): the video size, the edit
     * data's proportion and the players' aspect ratio take it, then rebuild lays the scenes again.
     */
    public static void computeBounds(int[] exportSize, int[] previewSize, com.vecore.BaseVirtual.Size videoSize,
                                     app.edit.data.ParamHandler handler, com.vecore.VirtualVideo video,
                                     com.vecore.VirtualVideoView player, Runnable rebuild) {
        if (exportSize != null && exportSize[0] > 0 && exportSize[1] > 0) {
            float ratio = exportSize[0] / (float) exportSize[1];
            if (videoSize != null) {
                videoSize.set(exportSize[0], exportSize[1]);
            }
            if (handler != null) {
                handler.setPreviewRatio(ratio);
            }
            if (video != null) {
                video.setPreviewAspectRatio(ratio);
            }
            if (player != null) {
                player.setPreviewAspectRatio(ratio);
            }
        }
        if (rebuild != null) {
            rebuild.run();
        }
    }

    /**
     * The preview went from exportSize to previewSize (px) at the ratio the editor has set, whose output size videoSize
     * holds: the players take that size's aspect (the ratio stays as set), then rebuild lays the scenes again.
     */
    public static void refreshPreview(int[] exportSize, int[] previewSize, com.vecore.BaseVirtual.Size videoSize,
                                      app.edit.data.ParamHandler handler, com.vecore.VirtualVideo video,
                                      com.vecore.VirtualVideoView player, Runnable rebuild) {
        computeBounds(new int[]{videoSize.width, videoSize.height}, previewSize, videoSize, null, video, player, rebuild);
    }

    /**
     * The media's beautifying animation goes back to the key frames of its param: each frame as it
     * was made, turned by its own angle (ratio: the preview's, which the frames were made for).
     */
    public static void applyAnimParam(Context context, MediaObject media, com.pelvovik.model.MediaAnimParam param, float ratio) {
        if (media == null || param == null || param.getList() == null) {
            return;
        }
        List<com.vecore.models.AnimationObject> frames = new ArrayList<>();
        for (com.pelvovik.model.MediaAnimParam.IFrame frame : param.getList()) {
            frame.setDstAngle(frame.getAngle());
            frames.add(frame.getAnimationObject().copy().setRotate(frame.getAngle()));
        }
        media.setAnimationList_2(frames.isEmpty() ? null : frames);
    }
}
