package app.loader;

import java.util.List;

/** Reads the phone's pictures or videos in folders and hands them over on the main thread. */
public abstract class MediaLoader {

    public interface LoadCallback {
        void onLoaded(List<MediaGroup> groups);
    }

    /** sort: newest first; isVideo: the videos, else the pictures. */
    public abstract void load(boolean sort, boolean isVideo, LoadCallback callback);
}
