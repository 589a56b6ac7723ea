package template;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;

/**
 * What a cover template gives once laid out on a video: its text items, its stickers and the
 * watermark image it leaves (null for none).
 */
public class CoverTemplateResult {

    private final List<WordInfoExt> words;
    private final List<StickerInfo> stickers;
    private final String watermarkPath;

    public CoverTemplateResult(List<WordInfoExt> words, List<StickerInfo> stickers, String watermarkPath) {
        this.words = words == null ? new ArrayList<>() : words;
        this.stickers = stickers == null ? new ArrayList<>() : stickers;
        this.watermarkPath = watermarkPath;
    }

    public List<WordInfoExt> getWords() {
        return words;
    }

    public List<StickerInfo> getStickers() {
        return stickers;
    }

    public String getWatermarkPath() {
        return watermarkPath;
    }
}
