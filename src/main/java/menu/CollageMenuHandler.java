package menu;

import com.pelvovik.model.CollageInfo;
import com.vecore.models.MediaObject;

/**
 * The host of the collage screen: it is told which media and picture-in-picture item the next menu
 * action works on, then gets that action.
 */
public interface CollageMenuHandler extends CollageMenuListener {
    void bindMedia(MediaObject media, CollageInfo collage);
}
