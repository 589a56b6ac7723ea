package app.edit.data;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.vecore.Music;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaRefreshType;
import com.vecore.models.caption.CaptionLiteObject;

/**
 * Puts an edited timeline item's data back into its engine objects: the range (ms) of a word,
 * template, sticker, sound or filter onto its caption, music or effect (in seconds), and a changed
 * media is drawn again.
 */
public final class EditDataHelper {

    private EditDataHelper() {
    }

    public static void updateWord(WordInfoExt word) {
        if (word != null) {
            word.setTimeline(word.getStart(), word.getEnd());
        }
    }

    public static void updateWordTemplate(WordTemplateInfo template) {
        if (template != null) {
            template.setTimeline(template.getStart(), template.getEnd());
        }
    }

    /** Each caption piece of the sticker takes the sticker's range. */
    public static void updateSticker(StickerInfo sticker) {
        if (sticker == null || sticker.getList() == null) {
            return;
        }
        for (CaptionLiteObject object : sticker.getList()) {
            object.setTimelineRange(sticker.getStart() / 1000f, sticker.getEnd() / 1000f);
        }
    }

    public static void refreshSticker(StickerInfo sticker) {
        updateSticker(sticker);
    }

    public static void updateSound(SoundInfo sound) {
        if (sound == null) {
            return;
        }
        Music music = sound.getMusic();
        if (music != null) {
            music.setTimelineRange(sound.getStart() / 1000f, sound.getEnd() / 1000f);
        }
    }

    public static void updateFilter(FilterInfo filter) {
        if (filter != null) {
            filter.setLineTime(filter.getStartTime(), filter.getEndTime());
        }
    }

    public static void updateCollage(MediaObject media) {
        refreshMedia(media);
    }

    public static void refreshMedia(MediaObject media) {
        if (media != null) {
            media.refresh();
        }
    }

    /** The media is drawn afresh, none of its earlier frames kept. */
    public static void clearMediaCache(MediaObject media) {
        if (media != null) {
            media.refresh(MediaRefreshType.ALL);
        }
    }
}
