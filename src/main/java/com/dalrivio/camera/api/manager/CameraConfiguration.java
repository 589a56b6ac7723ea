/*
 * Holds the recorder's settings as public final fields that cannot change once built. The values
 * enter through the Builder, where the fields without a setter keep the Builder's defaults, or
 * through the Parcel constructor, which reads them back in the order writeToParcel wrote them:
 * seven ints, then five booleans as single bytes. CREATOR ties the parcel form to that
 * constructor, and getRecordVideoFrameRate is the one getter; every other field is read directly.
 */
package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the recorder is set up: lengths of a recording and of an MV (seconds, 0 for no limit), the
 * frame rate and key frame time, sound, the camera it opens with, and whether parts are merged and
 * saved to the album. Made by its Builder; kept as a parcel in the preferences.
 */
public class CameraConfiguration implements Parcelable {

    /**
     * Assigned only in the two constructors, so a built configuration stays as it is; to change a
     * setting, build a new one.
     */
    public final int videoMaxTime;
    public final int videoMinTime;
    public final int cameraMVMaxTime;
    public final int cameraMVMinTime;
    public final int cameraUIType;
    public final int recordVideoFrameRate;
    public final int recordVideoKeyFrameTime;
    public final boolean audioMute;
    public final boolean dafaultRearCamera;
    public final boolean enableMultiMerge;
    public final boolean enableMultiRecordSaveToAlbum;
    public final boolean isSaveToAlbum;

    /**
     * Copies each builder value once, so setter calls made on the builder afterwards never reach
     * this instance.
     */
    private CameraConfiguration(Builder b) {
        videoMaxTime = b.videoMaxTime;
        videoMinTime = b.videoMinTime;
        cameraMVMaxTime = b.cameraMVMaxTime;
        cameraMVMinTime = b.cameraMVMinTime;
        cameraUIType = b.cameraUIType;
        recordVideoFrameRate = b.recordVideoFrameRate;
        recordVideoKeyFrameTime = b.recordVideoKeyFrameTime;
        audioMute = b.audioMute;
        dafaultRearCamera = b.dafaultRearCamera;
        enableMultiMerge = b.enableMultiMerge;
        enableMultiRecordSaveToAlbum = b.enableMultiRecordSaveToAlbum;
        isSaveToAlbum = b.isSaveToAlbum;
    }

    public int getRecordVideoFrameRate() {
        return recordVideoFrameRate;
    }

    public static class Builder {
        /**
         * Defaults: 0 for the recording lengths (no limit), 15 and 3 for the MV's longest and
         * shortest length, 30 for the frame rate and 1 for the key frame time.
         */
        private int videoMaxTime = 0;
        private int videoMinTime = 0;
        private int cameraMVMaxTime = 15;
        private int cameraMVMinTime = 3;
        private int cameraUIType = 0;
        private int recordVideoFrameRate = 30;
        private int recordVideoKeyFrameTime = 1;
        private boolean audioMute = false;
        private boolean dafaultRearCamera = false;
        /**
         * Merging the parts is on by default, and both album saves are off.
         */
        private boolean enableMultiMerge = true;
        private boolean enableMultiRecordSaveToAlbum = false;
        private boolean isSaveToAlbum = false;

        /**
         * The value is stored as given: nothing checks that it is not negative or that the longest
         * length is at least the shortest.
         */
        public Builder setVideoMaxTime(int seconds) {
            videoMaxTime = seconds;
            return this;
        }

        public Builder setVideoMinTime(int seconds) {
            videoMinTime = seconds;
            return this;
        }

        public Builder setAudioMute(boolean mute) {
            audioMute = mute;
            return this;
        }

        public Builder setDefaultRearCamera(boolean rear) {
            dafaultRearCamera = rear;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several configurations.
         */
        public CameraConfiguration get() {
            return new CameraConfiguration(this);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added in one method
     * and not at the same place in the other shifts every value read after it.
     */
    protected CameraConfiguration(Parcel in) {
        videoMaxTime = in.readInt();
        videoMinTime = in.readInt();
        cameraMVMaxTime = in.readInt();
        cameraMVMinTime = in.readInt();
        cameraUIType = in.readInt();
        recordVideoFrameRate = in.readInt();
        recordVideoKeyFrameTime = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        audioMute = in.readByte() != 0;
        dafaultRearCamera = in.readByte() != 0;
        enableMultiMerge = in.readByte() != 0;
        enableMultiRecordSaveToAlbum = in.readByte() != 0;
        isSaveToAlbum = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoMaxTime);
        dest.writeInt(videoMinTime);
        dest.writeInt(cameraMVMaxTime);
        dest.writeInt(cameraMVMinTime);
        dest.writeInt(cameraUIType);
        dest.writeInt(recordVideoFrameRate);
        dest.writeInt(recordVideoKeyFrameTime);
        dest.writeByte((byte) (audioMute ? 1 : 0));
        dest.writeByte((byte) (dafaultRearCamera ? 1 : 0));
        dest.writeByte((byte) (enableMultiMerge ? 1 : 0));
        dest.writeByte((byte) (enableMultiRecordSaveToAlbum ? 1 : 0));
        dest.writeByte((byte) (isSaveToAlbum ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Android uses this to rebuild a configuration from a parcel, for example the copy kept in the
     * preferences.
     */
    public static final Creator<CameraConfiguration> CREATOR = new Creator<CameraConfiguration>() {
        @Override
        public CameraConfiguration createFromParcel(Parcel in) {
            return new CameraConfiguration(in);
        }

        @Override
        public CameraConfiguration[] newArray(int size) {
            return new CameraConfiguration[size];
        }
    };
}
