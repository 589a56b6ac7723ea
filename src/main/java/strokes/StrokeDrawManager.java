package strokes;

import com.pelvovik.model.CollageInfo;
import com.vecore.listener.ExtraDrawFrameListener;
import com.vecore.models.ExtraDrawFrame;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the matting stroke's frame hook to the media of a build (the first media of each scene and
 * each collage's media) and unbinds it on release, before the next build. The stroke itself (its
 * MattingStrokeObject: line, colour, offset, alpha) is drawn by the video engine; the hook hands
 * each frame on unchanged.
 */
public class StrokeDrawManager {
    private static final StrokeDrawManager INSTANCE = new StrokeDrawManager();

    private final List<MediaObject> bound = new ArrayList<>();
    private final ExtraDrawFrameListener listener = new ExtraDrawFrameListener() {
        @Override
        public long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object userData) {
            return frame.textureId;
        }
    };

    public static StrokeDrawManager getInstance() {
        return INSTANCE;
    }

    public void bindScenes(List<Scene> scenes, boolean isVideo) {
        for (Scene scene : scenes) {
            if (!scene.getAllMedia().isEmpty()) {
                bind(scene.getAllMedia().get(0));
            }
        }
    }

    public void bindCollages(List<CollageInfo> collages, boolean isVideo) {
        for (CollageInfo info : collages) {
            bind(info.getMediaObject());
        }
    }

    private void bind(MediaObject media) {
        if (media != null) {
            media.setExtraDrawListener(listener);
            bound.add(media);
        }
    }

    /** Unbinds the hook from every media bound since the last release. */
    public void release() {
        for (MediaObject media : bound) {
            media.setExtraDrawListener(null);
        }
        bound.clear();
    }
}
