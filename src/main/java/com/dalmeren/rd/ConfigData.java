/*
 * Holds a flat set of editor and export settings and carries them between components as an Android
 * Parcelable. The constructor fills in defaults. writeToParcel streams the fields in one fixed
 * order, and CREATOR rebuilds an instance by making a default object and letting readFromParcel
 * overwrite fields in that same order. The two sequences form an unlabeled positional format. A
 * field added, removed or moved in one method must be changed the same way in the other, or each
 * later value lands in the wrong field.
 */
package com.dalmeren.rd;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are public and mutable and are accessed directly. Nothing here validates a value, so
 * ranges and meanings are whatever the consuming code expects.
 */
public class ConfigData implements Parcelable {

    public String apiUrl;
    public boolean flagAudio;
    public int widthLimit;
    public int heightLimit;
    public boolean showWatermark;
    public boolean keepAspect;
    public boolean showGrid;
    public boolean useHardwareEncode;
    public String lastPath;

    public float volume;
    public boolean enableFilterA;
    public boolean enableFilterB;
    public boolean enableFilterC;
    public boolean enableFilterD;
    public boolean enableFilterE;

    public int frameRateA;
    public int frameRateB;

    public int bitrateA;
    public int bitrateB;
    public boolean optionT;
    public boolean optionU;
    public boolean optionV;
    public boolean optionW;
    public float speed;
    public boolean loop;
    public String title;
    public boolean muteAudio;
    public int cropMode;
    public boolean showToolbar;
    public boolean showTimeline;
    public int jpegQuality;
    public boolean autoSave;
    public boolean showHint;
    public boolean useSoftEncode;
    public boolean enableSound;
    public boolean enableEffect;
    public boolean enableSticker;
    public boolean enableText;
    public boolean enableMusic;
    public boolean enableSubtitle;
    public boolean enableTransition;
    public boolean enableMosaic;
    public boolean enableFilter;
    public boolean enableSplit;
    public boolean showSafeArea;
    public boolean enableTrim;
    public boolean enableCanvas;
    public boolean enableAnimation;
    public boolean enableCollage;
    public boolean enableTemplate;
    public boolean enableMultiTrack;
    public boolean enableFreeze;
    public boolean enableLut;
    public boolean enableSpeedCurve;
    public boolean enableKeyframe;
    public boolean enableCaption;
    public boolean enableVoiceover;
    public boolean enableRecord;
    public boolean enableWatermarkLogo;
    public boolean enableCropGuide;
    public boolean showPreview;
    public boolean showRuler;
    public int maxDuration;
    /**
     * The only private field. It is set in the constructor and carried through the parcel, but
     * this class gives it no accessor.
     */
    private boolean pausedOnExit;
    public boolean keepAudioTrack;
    public boolean keepVideoTrack;
    public int zoomLevel;
    public int playbackRate;
    public int gridSize;
    public boolean enableBlur;

    /**
     * Created empty in the constructor and written as a nested Parcelable, so its class name and
     * four coordinates travel with it. A null here is written as a null marker and read back as
     * null.
     */
    public RectF outputRect;

    public boolean showOverlay;
    public boolean lockAspect;
    public boolean snapToGrid;
    public boolean showMask;
    /**
     * Handled like outputRect, but at a later point in the stream, between showMask and
     * durationSeconds.
     */
    public RectF cropRect;
    public double durationSeconds;
    public int startOffset;
    public int endOffset;
    public int trackIndex;
    public int layerIndex;
    public int clipIndex;
    public int pageIndex;
    public int selectedIndex;
    public boolean enableFade;
    public boolean rememberPosition;
    public int lastIndex;
    /**
     * Sets defaults for a fresh object. CREATOR also uses it as the base before reading, and
     * readFromParcel then overwrites the fields it reads. enableFilterB and useHardwareEncode are
     * not assigned here and stay at the Java default of false.
     */
    public ConfigData() {
        apiUrl = "http://vesystem.effectlib.com/api/v1/file/list";
        flagAudio = true;
        volume = 0;
        // Chained assignment: widthLimit is set to 0 first, and that result, 0, is then stored in
        // heightLimit.
        heightLimit = widthLimit = 0;
        showWatermark = true;
        showGrid = true;
        keepAspect = false;
        lastPath = null;
        enableFilterA = false;
        enableFilterC = false;
        enableFilterD = false;
        enableFilterE = true;

        this.frameRateA = 0;
        this.frameRateB = 0;

        this.bitrateA = 0;
        this.bitrateB = 0;
        optionT = false;
        optionU = false;
        optionV = false;
        optionW = false;

        this.speed = 0;

        loop = false;

        title = "";
        muteAudio = false;

        cropMode = 0;
        showToolbar = true;
        showTimeline = false;

        // Only four numeric defaults are non-zero: jpegQuality 85, maxDuration 25, playbackRate 1
        // and gridSize 3. Every other numeric field starts at 0.
        this.jpegQuality = 85;
        this.autoSave = false;
        this.showHint = false;
        this.useSoftEncode = false;

        enableSound = true;
        enableEffect = true;
        enableSticker = true;
        enableText = true;
        enableMusic = true;
        enableSubtitle = true;
        enableTransition = true;
        enableMosaic = true;
        enableFilter = true;
        enableSplit = true;
        showSafeArea = true;
        enableTrim = true;
        enableCanvas = true;
        enableAnimation = true;
        enableCollage = true;
        enableTemplate = true;
        enableMultiTrack = true;
        enableFreeze = true;
        enableLut = true;
        enableSpeedCurve = true;
        enableKeyframe = true;
        enableCaption = true;
        enableVoiceover = true;
        enableRecord = true;
        enableWatermarkLogo = true;
        enableCropGuide = true;
        showPreview = true;
        showRuler = true;
        maxDuration = 25;
        pausedOnExit = true;
        keepAudioTrack = true;
        keepVideoTrack = true;

        zoomLevel = 0;
        playbackRate = 1;

        gridSize = 3;
        enableBlur = false;

        // Each instance gets its own empty RectF here and for cropRect below, so two default
        // objects never share a rectangle.
        outputRect = new RectF();

        showOverlay = true;
        lockAspect = false;
        snapToGrid = true;
        showMask = false;
        cropRect = new RectF();

        durationSeconds = 0;
        startOffset = 0;
        endOffset = 0;

        trackIndex = 0;
        layerIndex = 0;
        clipIndex = 0;
        pageIndex = 0;
        selectedIndex = 0;

        enableFade = true;
        rememberPosition = true;
        lastIndex = 0;
    }

    /**
     * Required by the Parcelable contract: Parcel and Intent extras find this static field by name
     * to rebuild instances, so it must stay public, static and named CREATOR.
     */
    public static final Creator<ConfigData> CREATOR = new Creator<ConfigData>() {
        @Override
        public ConfigData createFromParcel(Parcel in) {
            // Starts from constructor defaults; readFromParcel returns this, so its result is
            // returned directly.
            return new ConfigData().readFromParcel(in);
        }

        @Override
        public ConfigData[] newArray(int size) {
            // Returns an array of nulls of the requested size, for callers that read arrays of
            // this type.
            return new ConfigData[size];
        }
    };
    /**
     * Reads values in exactly the order writeToParcel writes them. The stream mixes ints, one byte
     * per boolean, two floats, one double, three strings and two nested rectangles. Parcel keeps
     * no field names, so a read of the wrong type or at the wrong position silently returns
     * another field's data. It returns this so it can be chained.
     */
    protected ConfigData readFromParcel(Parcel source) {
        lastIndex = source.readInt();
        jpegQuality = source.readInt();
        // Each boolean is one byte. Example: enableTrim true is written as 1, and 1 != 0 reads
        // back as true.
        enableTrim = source.readByte() != 0;
        enableCanvas = source.readByte() != 0;
        enableAnimation = source.readByte() != 0;
        enableCollage = source.readByte() != 0;
        enableTemplate = source.readByte() != 0;
        enableFreeze = source.readByte() != 0;
        enableMultiTrack = source.readByte() != 0;
        lastPath = source.readString();
        autoSave = source.readByte() != 0;
        showHint = source.readByte() != 0;
        useSoftEncode = source.readByte() != 0;
        enableSound = source.readByte() != 0;
        enableEffect = source.readByte() != 0;
        enableSticker = source.readByte() != 0;
        enableText = source.readByte() != 0;
        enableMusic = source.readByte() != 0;
        enableSubtitle = source.readByte() != 0;
        enableTransition = source.readByte() != 0;
        enableMosaic = source.readByte() != 0;
        enableFilter = source.readByte() != 0;
        enableSplit = source.readByte() != 0;
        enableLut = source.readByte() != 0;
        enableSpeedCurve = source.readByte() != 0;
        enableKeyframe = source.readByte() != 0;
        enableCaption = source.readByte() != 0;
        enableVoiceover = source.readByte() != 0;
        enableRecord = source.readByte() != 0;
        enableWatermarkLogo = source.readByte() != 0;
        // zoomLevel sits between widthLimit and heightLimit here, which matches the write order
        // rather than the declaration order.
        widthLimit = source.readInt();
        zoomLevel = source.readInt();
        heightLimit = source.readInt();
        playbackRate = source.readInt();
        gridSize = source.readInt();
        showWatermark = source.readByte() != 0;
        showGrid = source.readByte() != 0;
        useHardwareEncode = source.readByte() != 0;
        enableBlur = source.readByte() != 0;
        // RectF's class loader lets Parcel resolve the class name stored by writeParcelable.
        outputRect = source.readParcelable(RectF.class.getClassLoader());

        volume = source.readFloat();
        enableFilterA = source.readByte() != 0;
        enableFilterB = source.readByte() != 0;
        enableFilterC = source.readByte() != 0;
        enableFilterD = source.readByte() != 0;
        enableFilterE = source.readByte() != 0;
        keepAspect = source.readByte() != 0;
        frameRateA = source.readInt();
        frameRateB = source.readInt();
        bitrateA = source.readInt();
        bitrateB = source.readInt();
        optionT = source.readByte() != 0;
        optionU = source.readByte() != 0;
        optionV = source.readByte() != 0;
        showOverlay = source.readByte() != 0;
        lockAspect = source.readByte() != 0;
        snapToGrid = source.readByte() != 0;
        showMask = source.readByte() != 0;
        cropRect = source.readParcelable(RectF.class.getClassLoader());
        durationSeconds = source.readDouble();
        startOffset = source.readInt();
        endOffset = source.readInt();
        trackIndex = source.readInt();
        layerIndex = source.readInt();
        clipIndex = source.readInt();
        pageIndex = source.readInt();
        selectedIndex = source.readInt();

        optionW = source.readByte() != 0;
        speed = source.readFloat();
        // From here booleans are compared with 1 instead of tested for non-zero. For the 0 or 1
        // bytes that writeToParcel produces, both forms give the same value: true → 1 → true,
        // false → 0 → false.
        rememberPosition = ( source.readByte()==1 );
        loop = ( source.readByte()==1 );
        title = source.readString();
        muteAudio = ( source.readByte()==1 );
        cropMode = source.readInt();
        showToolbar = ( source.readByte()==1 );
        showTimeline = ( source.readByte()==1 );
        enableFade = ( source.readByte()==1 );
        flagAudio = ( source.readByte()==1 );
        // apiUrl sits between flagAudio and enableCropGuide in the stream. writeString and
        // readString both carry null, so a null URL round-trips as null.
        apiUrl = source.readString();

        enableCropGuide = ( source.readByte()==1 );
        showSafeArea = ( source.readByte()==1 );
        showPreview = ( source.readByte()==1 );
        showRuler = ( source.readByte()==1 );
        // maxDuration is the last int. The stream then ends with three boolean bytes, so a field
        // appended after keepVideoTrack needs a matching read at the same end.
        maxDuration = source.readInt();
        pausedOnExit = ( source.readByte()==1 );
        keepAudioTrack = ( source.readByte()==1 );
        keepVideoTrack = ( source.readByte()==1 );

        return this;
    }
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors. The fields are primitives, strings and
        // rectangles.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the positional format that readFromParcel consumes: lastIndex is the first int,
        // jpegQuality the second, then seven boolean bytes starting with enableTrim. flags is
        // passed on only to the two nested rectangle writes.
        dest.writeInt(lastIndex);
        dest.writeInt(jpegQuality);
        dest.writeByte(enableTrim ? (byte) 1 : (byte) 0);
        dest.writeByte(enableCanvas ? (byte) 1 : (byte) 0);
        dest.writeByte(enableAnimation ? (byte) 1 : (byte) 0);
        dest.writeByte(enableCollage ? (byte) 1 : (byte) 0);
        dest.writeByte(enableTemplate ? (byte) 1 : (byte) 0);
        dest.writeByte(enableFreeze ? (byte) 1 : (byte) 0);
        dest.writeByte(enableMultiTrack ? (byte) 1 : (byte) 0);
        dest.writeString(lastPath);
        dest.writeByte(autoSave ? (byte) 1 : (byte) 0);
        dest.writeByte(showHint ? (byte) 1 : (byte) 0);
        dest.writeByte(useSoftEncode ? (byte) 1 : (byte) 0);
        dest.writeByte(enableSound ? (byte) 1 : (byte) 0);
        dest.writeByte(enableEffect ? (byte) 1 : (byte) 0);
        dest.writeByte(enableSticker ? (byte) 1 : (byte) 0);
        dest.writeByte(enableText ? (byte) 1 : (byte) 0);
        dest.writeByte(enableMusic ? (byte) 1 : (byte) 0);
        dest.writeByte(enableSubtitle ? (byte) 1 : (byte) 0);
        dest.writeByte(enableTransition ? (byte) 1 : (byte) 0);
        dest.writeByte(enableMosaic ? (byte) 1 : (byte) 0);
        dest.writeByte(enableFilter ? (byte) 1 : (byte) 0);
        dest.writeByte(enableSplit ? (byte) 1 : (byte) 0);
        dest.writeByte(enableLut ? (byte) 1 : (byte) 0);
        dest.writeByte(enableSpeedCurve ? (byte) 1 : (byte) 0);
        dest.writeByte(enableKeyframe ? (byte) 1 : (byte) 0);
        dest.writeByte(enableCaption ? (byte) 1 : (byte) 0);
        dest.writeByte(enableVoiceover ? (byte) 1 : (byte) 0);
        dest.writeByte(enableRecord ? (byte) 1 : (byte) 0);
        dest.writeByte(enableWatermarkLogo ? (byte) 1 : (byte) 0);
        dest.writeInt(widthLimit);
        dest.writeInt(zoomLevel);
        dest.writeInt(heightLimit);
        dest.writeInt(playbackRate);
        dest.writeInt(gridSize);
        dest.writeByte(showWatermark ? (byte) 1 : (byte) 0);
        dest.writeByte(showGrid ? (byte) 1 : (byte) 0);
        dest.writeByte(useHardwareEncode ? (byte) 1 : (byte) 0);
        dest.writeByte(enableBlur ? (byte) 1 : (byte) 0);
        // Writes the class name and then the rectangle's own data; readFromParcel calls
        // readParcelable at the same spot.
        dest.writeParcelable(outputRect, flags);

        dest.writeFloat(volume);
        dest.writeByte(enableFilterA ? (byte) 1 : (byte) 0);
        dest.writeByte(enableFilterB ? (byte) 1 : (byte) 0);
        dest.writeByte(enableFilterC ? (byte) 1 : (byte) 0);
        dest.writeByte(enableFilterD ? (byte) 1 : (byte) 0);
        dest.writeByte(enableFilterE ? (byte) 1 : (byte) 0);
        dest.writeByte(keepAspect ? (byte) 1 : (byte) 0);
        dest.writeInt(frameRateA);
        dest.writeInt(frameRateB);
        dest.writeInt(bitrateA);
        dest.writeInt(bitrateB);
        dest.writeByte(optionT ? (byte) 1 : (byte) 0);
        dest.writeByte(optionU ? (byte) 1 : (byte) 0);
        dest.writeByte(optionV ? (byte) 1 : (byte) 0);
        dest.writeByte(showOverlay ? (byte) 1 : (byte) 0);
        dest.writeByte(lockAspect ? (byte) 1 : (byte) 0);
        dest.writeByte(snapToGrid ? (byte) 1 : (byte) 0);
        dest.writeByte(showMask ? (byte) 1 : (byte) 0);
        dest.writeParcelable(cropRect, flags);
        dest.writeDouble(durationSeconds);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeInt(trackIndex);
        dest.writeInt(layerIndex);
        dest.writeInt(clipIndex);
        dest.writeInt(pageIndex);
        dest.writeInt(selectedIndex);

        // optionW is written apart from optionT to optionV, after selectedIndex, so its read must
        // stay at the matching place.
        dest.writeByte(optionW ? (byte) 1 : (byte) 0);
        dest.writeFloat(speed);
        dest.writeByte((rememberPosition ? (byte) 1 : (byte) 0));
        dest.writeByte((loop ? (byte) 1 : (byte) 0));
        dest.writeString(title);
        dest.writeByte((muteAudio ? (byte) 1 : (byte) 0));
        dest.writeInt(cropMode);
        dest.writeByte((showToolbar ? (byte) 1 : (byte) 0));
        dest.writeByte((showTimeline ? (byte) 1 : (byte) 0));
        dest.writeByte((enableFade ? (byte) 1 : (byte) 0));
        dest.writeByte((flagAudio ? (byte) 1 : (byte) 0));
        dest.writeString(apiUrl);

        // Trailing block: four booleans, maxDuration, then three booleans, mirrored by the last
        // reads in readFromParcel.
        dest.writeByte((enableCropGuide ? (byte) 1 : (byte) 0));
        dest.writeByte((showSafeArea ? (byte) 1 : (byte) 0));
        dest.writeByte((showPreview ? (byte) 1 : (byte) 0));
        dest.writeByte((showRuler ? (byte) 1 : (byte) 0));
        dest.writeInt(maxDuration);
        dest.writeByte((pausedOnExit ? (byte) 1 : (byte) 0));
        dest.writeByte((keepAudioTrack ? (byte) 1 : (byte) 0));
        dest.writeByte((keepVideoTrack ? (byte) 1 : (byte) 0));
    }
}
