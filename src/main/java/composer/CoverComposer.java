package composer;

import android.graphics.RectF;

import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import template.CoverTemplateResult;

/**
 * Lays a parsed cover template out on the cover video: the layout of the orientation that fits
 * the video (portrait below a ratio of 1, else landscape, else the other one), its texts and
 * stickers over the whole video, fitted to the video's ratio; and the template's watermark
 * picture ("watermark.png" in its folder), if it has one.
 */
public final class CoverComposer {

    private static final String WATERMARK = "watermark.png";

    private CoverComposer() {
    }

    public static CoverTemplateResult compose(float aspectRatio, int duration, VirtualVideo video, VirtualVideoView player,
                                              CoverTemplateInfo info, int width, int height) {
        List<WordInfoExt> words = new ArrayList<>();
        List<StickerInfo> stickers = new ArrayList<>();
        CoverConfig config = aspectRatio < 1 ? first(info.getPortrait(), info.getLandscape())
                : first(info.getLandscape(), info.getPortrait());
        String path = info.getPath();
        if (config != null) {
            float previewAsp = height > 0 ? width * 1f / height : aspectRatio;
            for (TemplateWordExt item : config.getWords()) {
                WordInfoExt word = item.getData(path);
                word.setCoverTemplate(true);
                word.setTimelineRange(0, duration);
                word.setVirtualVideo(video, player);
                word.setPreviewAsp(previewAsp);
                word.fixAsp(config.getRatio(), aspectRatio);
                words.add(word);
            }
            for (TemplateSticker item : config.getStickers()) {
                StickerInfo sticker = item.getData(path);
                sticker.setTimelineRange(0, duration);
                sticker.setPreviewAsp(previewAsp);
                RectF rect = sticker.getRectOriginal();
                float pw = sticker.getParentWidth();
                float ph = sticker.getParentHeight();
                if (!rect.isEmpty() && pw > 0 && ph > 0 && width > 0 && height > 0 && config.getRatio() > 0 && aspectRatio > 0) {
                    // The rect is in pixels of the canvas it was measured on (pw x ph). As for the texts, its centre and
                    // height keep their shares and its width share scales by the ratios, in pixels of this canvas.
                    float cx = rect.centerX() / pw * width;
                    float cy = rect.centerY() / ph * height;
                    float halfWidth = rect.width() / pw * config.getRatio() / aspectRatio * width / 2;
                    float halfHeight = rect.height() / ph * height / 2;
                    sticker.setRectOriginal(new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight));
                }
                stickers.add(sticker);
            }
        }
        File watermark = path == null ? null : new File(path, WATERMARK);
        return new CoverTemplateResult(words, stickers, watermark != null && watermark.isFile() ? watermark.getPath() : null);
    }

    /** After the video is rebuilt with the template: its texts are measured and put in again. */
    public static void complete(MediaCoverInfo coverInfo) {
        for (WordInfoExt word : coverInfo.getCoverTemplateWordExtList()) {
            word.registeredCaption();
            word.refresh(true);
        }
    }

    private static CoverConfig first(CoverConfig a, CoverConfig b) {
        return a != null ? a : b;
    }
}
