package binder;

import android.content.Context;

import com.pelvovik.model.StickerInfo;
import com.vecore.VirtualVideo;

import app.edit.ui.StickerExporter;

/**
 * Puts one sticker into the editor's video at the preview's size: its frames are rebuilt from its
 * style and handed to the video (StickerExporter's single-sticker export).
 */
public class StickerVideoBinder extends StickerExporter {

    public StickerVideoBinder(Context context, StickerInfo sticker, int width, int height) {
        super(context, sticker, width, height);
    }

    public void bind(VirtualVideo video) {
        exportTo(video);
    }
}
