package helper;

import android.content.Context;
import android.graphics.RectF;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.List;

import app.edit.data.ParamHandler;
import app.edit.ui.ObjectRectHelper;

/**
 * A loaded project's scenes are made ready for a preview of width x height px: each media that
 * has no place of its own is fitted whole into the preview and centred.
 */
public class ScenePreparer {

    public void prepare(Context context, VirtualVideo video, VirtualVideoView player, ParamHandler handler,
                        List<Scene> scenes, int width, int height) {
        if (scenes == null || width <= 0 || height <= 0) {
            return;
        }
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getAllMedia()) {
                RectF own = media.getShowRectF();
                if (own == null || own.isEmpty()) {
                    media.setShowRectF(ObjectRectHelper.getDefaultShowRect(media, width, height));
                }
            }
        }
    }
}
