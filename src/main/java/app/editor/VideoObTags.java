/*
 * Gets the VideoOb stored as a media object's tag; on first use it creates one from the media path
 * and stores it as the tag.
 */
package app.editor;

import com.pelvovik.model.VideoOb;
import com.vecore.models.MediaObject;

public class VideoObTags {
    public static VideoOb getOrCreateVideoOb(MediaObject object) {
        VideoOb videoOb = (VideoOb) object.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(object.getMediaPath());
            object.setTag(videoOb);
        }
        return videoOb;
    }
}
