package model;

import com.pelvovik.model.template.ReplaceType;
import com.vecore.models.MediaObject;

/**
 * One media of a book's scene list: the media object and whether it is the scene's own media or a
 * pip's (its replace type).
 */
public class CommentInfo {

    private final MediaObject mediaObject;
    private final ReplaceType type;

    public CommentInfo(MediaObject mediaObject, ReplaceType type) {
        this.mediaObject = mediaObject;
        this.type = type;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public ReplaceType getType() {
        return type;
    }
}
