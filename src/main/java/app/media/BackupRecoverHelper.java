package app.media;

import android.content.Context;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.Scene;

import java.util.List;

import app.edit.data.ParamHandler;

/**
 * Brings a project restored from its backup (a draft saved while the app was away) back into a
 * new player: each text gets the video and view again, a caption, is measured and registered
 * anew; each sticker is laid on the preview's size. Runs off the main thread; the screen then
 * downloads and registers the texts' recovered animations.
 */
public class BackupRecoverHelper {

    public void recover(Context context, VirtualVideo video, VirtualVideoView view, ParamHandler handler,
                        List<Scene> scenes, int width, int height) {
        if (handler == null) {
            return;
        }
        for (WordInfoExt word : handler.getWordList()) {
            word.setVirtualVideo(video, view);
            word.initCaption();
            word.getCaption().refresh(true, false);
            word.registeredCaption();
            word.getCaption().refresh(false, true);
        }
        if (width > 0 && height > 0) {
            for (StickerInfo sticker : handler.getStickerList()) {
                sticker.setParent(width, height);
            }
        }
    }

    public void restore(Context context, VirtualVideo video, VirtualVideoView view, ParamHandler handler,
                        List<Scene> scenes, int width, int height) {
        recover(context, video, view, handler, scenes, width, height);
    }

    public void backup(Context context, VirtualVideo video, VirtualVideoView view, ParamHandler handler,
                       List<Scene> scenes, int width, int height) {
        recover(context, video, view, handler, scenes, width, height);
    }
}
