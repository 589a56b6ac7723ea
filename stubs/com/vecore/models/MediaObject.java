// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// A media keeps what is set on it; its type, duration and size come from the file.
package com.vecore.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExtraDrawFrameListener;
import com.vecore.models.internal.SimpleAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaObject implements Parcelable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final String[] VIDEO_EXT = {".mp4", ".3gp", ".mov", ".mkv", ".webm", ".avi", ".flv", ".ts", ".m4v", ".gif"};

    private int id = NEXT_ID.getAndIncrement();
    private String mediaPath;
    private String mime;
    private MediaType mediaType = MediaType.MEDIA_IMAGE_TYPE;
    private int width;
    private int height;
    private int angle;
    private float intrinsicDuration;
    private boolean hasAudio;
    private float trimStart;
    private float trimEnd;
    private float timelineFrom;
    private float timelineTo;
    private int showAngle;
    private RectF showRectF;
    private RectF clipRectF;
    private Rect clipRect;
    private PointF lt, rt, lb, rb;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private Object tag;
    private int mixFactor = 100;
    private boolean audioMute;
    private float speed = 1f;
    private boolean speedHoldPitch;
    private List<SpeedCurvePoint> speedCurvePoints;
    private float alpha = 1f;
    private int musicNsLevel;
    private int musicFilterType;
    private float pitch;
    private float audioFadeIn;
    private float audioFadeOut;
    private BlendParameters blendParameters;
    private boolean blendEnabled;
    private VisualFilterConfig.ChromaKey chromaKey;
    private VisualFilterConfig.BlurConfig blurConfig;
    private MaskObject maskObject;
    private VisualFilterConfig shakeConfig;
    private MattingStrokeObject mattingStrokeObject;
    private ArrayList<VisualFilterConfig> filterList = new ArrayList<>();
    private ArrayList<EffectInfo> effectInfos;
    private List<AnimationObject> animationList;
    private final SimpleAnimation[] animations = new SimpleAnimation[3];
    private float[] animationRange;
    private boolean clearImageDefaultAnimation;
    private boolean forceSWDecoder;
    private boolean childGroupEnabled = true;
    private boolean repeat = true;
    private boolean backgroundVisible = true;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private Scene bindScene;
    private ExtraDrawFrameListener extraDrawListener;
    private float currentPosition;

    public MediaObject(String path) throws InvalidArgumentException {
        this(null, path);
    }

    public MediaObject(Context context, String path) throws InvalidArgumentException {
        if (path == null || path.isEmpty()) {
            throw new InvalidArgumentException("media path is empty");
        }
        mediaPath = path;
        readFile(path);
        trimEnd = intrinsicDuration;
        timelineTo = intrinsicDuration;
    }

    /** A picture media made from the bitmap: the bitmap is written as a PNG file in the temporary folder. */
    public MediaObject(Bitmap bitmap) throws InvalidArgumentException {
        if (bitmap == null) {
            throw new InvalidArgumentException("bitmap is null");
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "vecore_bitmap_" + id + "_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new InvalidArgumentException("cannot write the bitmap: " + e.getMessage());
        }
        mediaPath = file.getAbsolutePath();
        mime = "image/png";
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        intrinsicDuration = 3f;
        trimEnd = intrinsicDuration;
        timelineTo = intrinsicDuration;
    }

    /** A copy of the media. */
    public MediaObject(MediaObject other) {
        this();
        other.copyTo(this);
    }

    private MediaObject() {
    }

    protected MediaObject(Parcel in) {
        id = in.readInt();
        mediaPath = in.readString();
        mime = in.readString();
        mediaType = MediaType.values()[in.readInt()];
        width = in.readInt();
        height = in.readInt();
        angle = in.readInt();
        intrinsicDuration = in.readFloat();
        hasAudio = in.readInt() != 0;
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
        showAngle = in.readInt();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        flipType = FlipType.values()[in.readInt()];
        mixFactor = in.readInt();
        audioMute = in.readInt() != 0;
        speed = in.readFloat();
        speedHoldPitch = in.readInt() != 0;
        alpha = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(mediaPath);
        dest.writeString(mime);
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(angle);
        dest.writeFloat(intrinsicDuration);
        dest.writeInt(hasAudio ? 1 : 0);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineFrom);
        dest.writeFloat(timelineTo);
        dest.writeInt(showAngle);
        dest.writeParcelable(showRectF, flags);
        dest.writeParcelable(clipRectF, flags);
        dest.writeParcelable(clipRect, flags);
        dest.writeInt(flipType == null ? 0 : flipType.ordinal());
        dest.writeInt(mixFactor);
        dest.writeInt(audioMute ? 1 : 0);
        dest.writeFloat(speed);
        dest.writeInt(speedHoldPitch ? 1 : 0);
        dest.writeFloat(alpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    private void readFile(String path) {
        String lower = path.toLowerCase();
        mime = URLConnection.guessContentTypeFromName(new File(lower).getName());
        boolean video = mime != null ? mime.startsWith("video") : false;
        for (String ext : VIDEO_EXT) {
            video |= lower.endsWith(ext);
        }
        if (!new File(path).exists()) {
            mediaType = video ? MediaType.MEDIA_VIDEO_TYPE : MediaType.MEDIA_IMAGE_TYPE;
            if (!video) {
                intrinsicDuration = 3f;
            }
            return;
        }
        if (!video) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
            if (options.outMimeType != null) {
                mime = options.outMimeType;
            }
            mediaType = MediaType.MEDIA_IMAGE_TYPE;
            intrinsicDuration = 3f;
            return;
        }
        mediaType = MediaType.MEDIA_VIDEO_TYPE;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            angle = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            intrinsicDuration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            String m = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (m != null) {
                mime = m;
            }
        } catch (RuntimeException e) {
            // not a readable media: keeps what the name tells
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public MediaObject copy() {
        MediaObject m = new MediaObject();
        copyTo(m);
        return m;
    }

    private void copyTo(MediaObject m) {
        m.id = id;
        m.mediaPath = mediaPath; m.mime = mime; m.mediaType = mediaType; m.width = width; m.height = height;
        m.angle = angle; m.intrinsicDuration = intrinsicDuration; m.hasAudio = hasAudio;
        m.trimStart = trimStart; m.trimEnd = trimEnd; m.timelineFrom = timelineFrom; m.timelineTo = timelineTo;
        m.showAngle = showAngle;
        m.showRectF = showRectF == null ? null : new RectF(showRectF);
        m.clipRectF = clipRectF == null ? null : new RectF(clipRectF);
        m.clipRect = clipRect == null ? null : new Rect(clipRect);
        m.lt = lt; m.rt = rt; m.lb = lb; m.rb = rb;
        m.flipType = flipType; m.tag = tag; m.mixFactor = mixFactor; m.audioMute = audioMute;
        m.speed = speed; m.speedHoldPitch = speedHoldPitch; m.speedCurvePoints = speedCurvePoints;
        m.alpha = alpha; m.musicNsLevel = musicNsLevel; m.musicFilterType = musicFilterType; m.pitch = pitch;
        m.audioFadeIn = audioFadeIn; m.audioFadeOut = audioFadeOut; m.blendParameters = blendParameters;
        m.blendEnabled = blendEnabled; m.chromaKey = chromaKey; m.blurConfig = blurConfig;
        m.maskObject = maskObject == null ? null : maskObject.copy();
        m.mattingStrokeObject = mattingStrokeObject;
        m.filterList = new ArrayList<>(filterList);
        m.effectInfos = effectInfos == null ? null : new ArrayList<>(effectInfos);
        m.animationList = animationList == null ? null : new ArrayList<>(animationList);
        System.arraycopy(animations, 0, m.animations, 0, animations.length);
        m.clearImageDefaultAnimation = clearImageDefaultAnimation; m.forceSWDecoder = forceSWDecoder;
        m.childGroupEnabled = childGroupEnabled; m.repeat = repeat; m.backgroundVisible = backgroundVisible; m.aspectRatioFitMode = aspectRatioFitMode;
        m.bindScene = bindScene; m.extraDrawListener = extraDrawListener;
        m.animationRange = animationRange == null ? null : animationRange.clone();
    }

    public int getId() { return id; }
    public String getMediaPath() { return mediaPath; }
    public String getMime() { return mime; }
    public MediaType getMediaType() { return mediaType; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getAngle() { return angle; }
    public void setAngle(int angle) { this.angle = angle; }
    public boolean isHasAudio() { return hasAudio; }
    public boolean isMotionImage() { return mime != null && mime.contains("gif"); }
    public float getMotionIntrinsicDuration() { return intrinsicDuration; }

    /** Whether the media shows turned a quarter: its width and height swap. */
    public boolean checkIsLandRotate() { return (angle + showAngle) % 180 != 0; }

    public float getIntrinsicDuration() { return intrinsicDuration; }
    public void setIntrinsicDuration(float duration) {
        intrinsicDuration = duration;
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            trimStart = 0;
            trimEnd = duration;
        }
    }

    public float getTrimStart() { return trimStart; }
    public float getTrimEnd() { return trimEnd; }
    public void setTimeRange(float start, float end) {
        trimStart = start;
        trimEnd = end;
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE && end > intrinsicDuration) {
            intrinsicDuration = end;
        }
    }

    /** Length of the trimmed range, without speed. */
    public float getDurationNoneSpeed() {
        float end = trimEnd > 0 ? trimEnd : intrinsicDuration;
        return Math.max(0, end - trimStart);
    }

    /** Length on the timeline: the trimmed range at the set speed. */
    public float getDuration() {
        return getDurationNoneSpeed() / (speed > 0 ? speed : 1f);
    }

    public float getTimelineFrom() { return timelineFrom; }
    public float getTimelineTo() { return timelineTo; }
    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }

    public float getCurrentPosition() { return currentPosition; }
    public void setCurrentPosition(float position) { currentPosition = position; }

    public int getShowAngle() { return showAngle; }
    public void setShowAngle(int showAngle) { this.showAngle = showAngle; }
    /** An empty rect when none was set. */
    public RectF getShowRectF() { return showRectF == null ? new RectF() : showRectF; }
    public void setShowRectF(RectF rectF) { showRectF = rectF == null ? null : new RectF(rectF); }
    public RectF getCoreShowRectF() { return showRectF == null ? new RectF(0, 0, 1, 1) : new RectF(showRectF); }
    public boolean isShowByRectF() { return lt == null; }
    public RectF getClipRectF() { return clipRectF == null ? new RectF() : clipRectF; }
    public void setClipRectF(RectF rectF) { clipRectF = rectF == null ? null : new RectF(rectF); }
    public Rect getClipRect() { return clipRect; }
    public void setClipRect(Rect rect) { clipRect = rect == null ? null : new Rect(rect); }

    public void setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        this.lt = lt; this.rt = rt; this.lb = lb; this.rb = rb;
    }
    public PointF getLt() { return lt; }
    public PointF getRt() { return rt; }
    public PointF getLb() { return lb; }
    public PointF getRb() { return rb; }

    public FlipType getFlipType() { return flipType; }
    public void setFlipType(FlipType flipType) { this.flipType = flipType; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public int getMixFactor() { return mixFactor; }
    public void setMixFactor(int mixFactor) { this.mixFactor = mixFactor; }
    public boolean isAudioMute() { return audioMute; }
    public void setAudioMute(boolean mute) { audioMute = mute; }

    public float getSpeed() { return speed; }
    public boolean getSpeedHoldPitch() { return speedHoldPitch; }
    public void setSpeed(float speed) { setSpeed(speed, speedHoldPitch); }
    public void setSpeed(float speed, boolean holdPitch) {
        this.speed = speed;
        speedHoldPitch = holdPitch;
        speedCurvePoints = null;
    }
    public List<SpeedCurvePoint> getSpeedCurvePoints() { return speedCurvePoints; }
    public void setSpeed(List<SpeedCurvePoint> points) { speedCurvePoints = points; }

    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public int getMusicNsLevel() { return musicNsLevel; }
    public void setMusicNsLevel(int level) { musicNsLevel = level; }
    public int getMusicFilterType() { return musicFilterType; }
    public float getPitch() { return pitch; }
    public void setMusicFilterType(int type, float pitch) {
        musicFilterType = type;
        this.pitch = pitch;
    }
    public float getAudioFadeIn() { return audioFadeIn; }
    public void setAudioFadeIn(float fadeIn) { audioFadeIn = fadeIn; }
    public float getAudioFadeOut() { return audioFadeOut; }
    public void setAudioFadeOut(float fadeOut) { audioFadeOut = fadeOut; }

    public BlendParameters getBlendParameters() { return blendParameters; }
    public void setBlendParameters(BlendParameters parameters) { blendParameters = parameters; }
    public BlendParameters getBlendMode() { return blendEnabled ? blendParameters : null; }
    public boolean isBlendEnabled() { return blendEnabled; }
    public void setBlendEnabled(boolean enabled) { blendEnabled = enabled; }
    public VisualFilterConfig.ChromaKey getChromaKey() { return chromaKey; }
    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) { this.chromaKey = chromaKey; }
    public VisualFilterConfig.BlurConfig getBlurConfig() { return blurConfig; }
    public void setBlurConfig(VisualFilterConfig.BlurConfig config) { blurConfig = config; }
    public VisualFilterConfig getShakeConfig() { return shakeConfig; }

    public MaskObject getMaskObject() { return maskObject; }
    public void setMaskObject(MaskObject maskObject) { this.maskObject = maskObject; }
    public void setMaskObject(MaskObject maskObject, boolean refresh) { this.maskObject = maskObject; }
    public MattingStrokeObject getMattingStrokeObject() { return mattingStrokeObject; }
    public void setMattingStrokeObject(MattingStrokeObject object) { mattingStrokeObject = object; }

    public List<VisualFilterConfig> getFilterList() { return filterList; }
    public void changeFilterList(List<VisualFilterConfig> list) throws InvalidArgumentException {
        filterList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
    /** Sets the value of the filter with that id, adding the filter where it is missing. */
    public void changeFilter(int filterId, float value) {
        for (VisualFilterConfig c : filterList) {
            if (c != null && c.getId() == filterId) {
                c.setDefaultValue(value);
                return;
            }
        }
        VisualFilterConfig c = new VisualFilterConfig(filterId);
        c.setDefaultValue(value);
        filterList.add(c);
    }
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        filterList.clear();
        if (config != null) {
            filterList.add(config);
        }
    }

    /** The effects set on the media; an empty list when none are. */
    public ArrayList<EffectInfo> getEffectInfos() { return effectInfos == null ? new ArrayList<>() : effectInfos; }
    public void setEffectInfos(ArrayList<EffectInfo> effectInfos) { this.effectInfos = effectInfos; }

    public List<AnimationObject> getAnimationList() { return animationList; }
    public void setAnimationList_2(List<AnimationObject> list) { animationList = list; }
    /** The animation frames set on the media, as one group. */
    public List<AnimationGroup> getAnimGroupList() {
        List<AnimationGroup> groups = new ArrayList<>();
        if (animationList != null && !animationList.isEmpty()) {
            groups.add(new AnimationGroup(new ArrayList<>(animationList)));
        }
        return groups;
    }
    /** Sets the in (1), out (2) or loop (0) animation of the media. */
    public void setAnimation_2(int type, int animId, float duration) {
        if (type >= 0 && type < animations.length) {
            animations[type] = animId == 0 ? null : new SimpleAnimation(animId, duration);
        }
    }
    /** Sets an animation by id over a time range (seconds) of the media. */
    public void setAnimation_3(int type, int animId, float start, float end) {
        setAnimation_2(type, animId, end - start);
        animationRange = new float[]{type, start, end};
    }

    public SimpleAnimation getAnimation(int type) {
        return type >= 0 && type < animations.length ? animations[type] : null;
    }
    public boolean isClearImageDefaultAnimation() { return clearImageDefaultAnimation; }
    public void setClearImageDefaultAnimation(boolean clear) { clearImageDefaultAnimation = clear; }

    public void setForceSWDecoder(boolean force) { forceSWDecoder = force; }
    public void enableChildGroup(boolean enable) { childGroupEnabled = enable; }
    public void enableRepeat(boolean repeat) { this.repeat = repeat; }
    /** Whether the blurred copy of the media shows behind it. */
    public void setBackgroundVisiable(boolean visible) { backgroundVisible = visible; }
    public boolean isBackgroundVisiable() { return backgroundVisible; }
    public void setAspectRatioFitMode(AspectRatioFitMode mode) { aspectRatioFitMode = mode; }
    public AspectRatioFitMode getAspectRatioFitMode() { return aspectRatioFitMode; }
    public void setBindScene(Scene scene) { bindScene = scene; }
    public Scene getBindScene() { return bindScene; }
    public void setExtraDrawListener(ExtraDrawFrameListener listener) { extraDrawListener = listener; }
    public ExtraDrawFrameListener getExtraDrawListener() { return extraDrawListener; }

    /** The stand-in draws nothing: a refresh has no work to do. */
    public void refresh() {
    }
    public void refresh(MediaRefreshType type) {
    }
}
