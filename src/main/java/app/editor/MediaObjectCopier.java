/*
 * Copies a media object's display, audio, mask, blend, chroma key and filter settings onto another
 * one.
 */
package app.editor;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

public class MediaObjectCopier {
    public static void copyAttributes(MediaObject target, MediaObject source) {
        target.setClearImageDefaultAnimation(source.isClearImageDefaultAnimation());
        target.setAlpha(source.getAlpha());
        target.setShowAngle(source.getShowAngle());
        target.setFlipType(source.getFlipType());
        target.setMusicNsLevel(source.getMusicNsLevel());
        target.setMixFactor(source.getMixFactor());
        // The pitch goes in with the music filter type through a single setter.
        target.setMusicFilterType(source.getMusicFilterType(), source.getPitch());
        target.setAudioFadeIn(source.getAudioFadeIn());
        target.setAudioFadeOut(source.getAudioFadeOut());
        target.setMaskObject(source.getMaskObject());
        target.setBlendParameters(source.getBlendParameters());
        target.setChromaKey(source.getChromaKey());

        try {
            // The target's filter list is replaced by the source's, and a rejected list is only
            // printed.
            target.changeFilterList(source.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // Corner points are copied only when the source is not placed by a rect; otherwise no
        // placement is copied.
        if (!source.isShowByRectF()) {
            target.setShowPointFs(source.getLt(), source.getRt(), 
                                source.getLb(), source.getRb());
        }
    }
}
