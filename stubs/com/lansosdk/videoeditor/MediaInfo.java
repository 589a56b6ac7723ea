// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor;

import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a media file holds, read by prepare() from the file itself: MediaMetadataRetriever and
 * MediaExtractor for video and audio, BitmapFactory for pictures. Durations are in seconds. A video
 * that the engine's exporter wrote holds what the exporter wrote into it (see written()).
 */
public class MediaInfo {
    private static final Map<String, MediaInfo> WRITTEN = new ConcurrentHashMap<>();
    public final String filePath;
    public String fileName;
    public String fileSuffix;
    public long fileLength;
    public int vWidth;
    public int vHeight;
    public int vRotateAngle;
    public float vDuration;
    public float vFrameRate;
    public long vBitRate;
    public String vCodecName;
    public String vPixelFmt;
    public float aDuration;
    public int aChannels;
    public int aSampleRate;
    public long aBitRate;
    public String aCodecName;
    private boolean haveVideo;
    private boolean haveAudio;
    private boolean prepared;

    public MediaInfo(String path) {
        this.filePath = path;
    }

    /** Reads the file; false when it is missing or holds neither a picture, video nor audio. */
    public boolean prepare() {
        if (prepared) {
            return true;
        }
        if (filePath == null) {
            return false;
        }
        // In this stub a path recorded by written() gets the recorded size, frame rate, durations
        // and sound flag without the file being opened, even if it is now missing or holds
        // something else. Only these fields are set on this path, so fileName, fileSuffix,
        // fileLength, codec names, bit rates and rotation keep their defaults. The engine's own
        // class reads what the file holds.
        MediaInfo written = WRITTEN.get(filePath);
        if (written != null) {
            vWidth = written.vWidth;
            vHeight = written.vHeight;
            vFrameRate = written.vFrameRate;
            vDuration = written.vDuration;
            aDuration = written.aDuration;
            haveVideo = true;
            haveAudio = written.haveAudio;
            prepared = true;
            return true;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        fileSuffix = dot >= 0 ? fileName.substring(dot + 1) : "";
        fileLength = file.length();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth > 0 && options.outHeight > 0 && !isVideoOrAudioSuffix()) {
            vWidth = options.outWidth;
            vHeight = options.outHeight;
            vPixelFmt = options.outMimeType;
            haveVideo = true;
            prepared = true;
            return true;
        }
        readRetriever();
        readTracks();
        prepared = haveVideo || haveAudio;
        return prepared;
    }

    /** Video and audio files are never read as pictures. */
    private boolean isVideoOrAudioSuffix() {
        switch (fileSuffix.toLowerCase()) {
            case "mp4": case "mov": case "3gp": case "mkv": case "flv": case "avi": case "ts":
            case "mp3": case "wav": case "m4a": case "aac": case "amr": case "ogg": case "flac":
                return true;
            default:
                return false;
        }
    }

    private void readRetriever() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            float durationS = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                haveVideo = true;
                vWidth = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                vHeight = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                vRotateAngle = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                vDuration = durationS;
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                haveAudio = true;
                aDuration = durationS;
            }
            long bitRate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            if (haveVideo) {
                vBitRate = bitRate;
            } else {
                aBitRate = bitRate;
            }
        } catch (RuntimeException e) {
            // not a media file the retriever reads
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    private void readTracks() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                if (mime.startsWith("video/")) {
                    haveVideo = true;
                    vCodecName = mime.substring(6);
                    if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                        vWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                        vHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        vFrameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    if (vDuration <= 0 && durationUs > 0) {
                        vDuration = durationUs / 1000000f;
                    }
                } else if (mime.startsWith("audio/")) {
                    haveAudio = true;
                    aCodecName = mime.substring(6);
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        aChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        aSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (aDuration <= 0 && durationUs > 0) {
                        aDuration = durationUs / 1000000f;
                    }
                }
            }
        } catch (Exception e) {
            // not a container the extractor reads
        } finally {
            extractor.release();
        }
    }

    /** The engine's exporter wrote a width x height video of durationS at frameRate there, with sound or without. */
    public static void written(String path, int width, int height, int frameRate, float durationS, boolean sound) {
        MediaInfo info = new MediaInfo(path);
        info.vWidth = width;
        info.vHeight = height;
        info.vFrameRate = frameRate;
        info.vDuration = durationS;
        info.aDuration = sound ? durationS : 0;
        info.haveAudio = sound;
        WRITTEN.put(path, info);
    }

    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isHaveVideo() {
        return haveVideo;
    }

    public boolean isHaveAudio() {
        return haveAudio;
    }

    /** The width as shown, with the rotation applied. */
    public int getWidth() {
        return vRotateAngle == 90 || vRotateAngle == 270 ? vHeight : vWidth;
    }

    public int getHeight() {
        return vRotateAngle == 90 || vRotateAngle == 270 ? vWidth : vHeight;
    }

    public long getDurationUs() {
        return (long) (Math.max(vDuration, aDuration) * 1000000L);
    }

    @Override
    public String toString() {
        return "MediaInfo{" + filePath + ", " + getWidth() + "x" + getHeight() + ", v " + vDuration + "s, a " + aDuration + "s}";
    }
}
