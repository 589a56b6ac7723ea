/*
 * Picks a frame rate for preview and export from imported frame-interpolated media. Scenes are
 * searched first, using each scene's first media; collage picture-in-picture items are tried only
 * if no scene gives a rate. A found rate goes to the player preview and the export config;
 * otherwise the preview falls back to 30 and the export setting is left unchanged.
 */
package app.editor;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoOb;
import com.vecore.VirtualVideoView;
import com.vecore.models.AnimationGroup;
import com.vecore.models.AnimationObject;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.List;

public class FrameRateHelper {
    public static int resolveFrameRate(List<Scene> sceneList, List<? extends IPip> ipipList, VirtualVideoView player) {
        // -1 means not found yet; the first media that yields a rate wins, and later media are
        // still visited but ignored.
        int frameRate = -1;
        for (Scene scene : sceneList) {

            if (scene.getAllMedia() != null && scene.getAllMedia().size() > 0) {

                MediaObject mediaObject = scene.getAllMedia().get(0);
                if (frameRate == -1) {
                    frameRate = frameRateOf(mediaObject);
                }
            }
        }

        if (frameRate == -1) {
            for (IPip ipip : ipipList) {
                if (ipip instanceof CollageInfo) {
                    MediaObject mediaObject = ((CollageInfo) ipip).getMediaObject();
                    if (frameRate == -1) {
                        frameRate = frameRateOf(mediaObject);
                    }
                }
            }
        }

        if (frameRate > -1) {
            if (player != null) {
                player.setPreviewFrameRate(frameRate);
            }
            SdkEntry.getSdkService().getExportConfig().setExportVideoFrameRate(frameRate);
        } else {
            if (player != null) {
                player.setPreviewFrameRate(30);
            }
        }


        return frameRate;
    }

    private static int frameRateOf(MediaObject media) {
        // The tag is cast without a check, so tags on these media must be VideoOb or null.
        VideoOb videoOb = (VideoOb) media.getTag();
        if (videoOb != null && videoOb.isImportMorph()) {
            //导入插帧视频
            List<AnimationGroup> animGroupList = media.getAnimGroupList();
            // Only media with exactly one valid animation group and at least two animation objects
            // give a rate; everything else returns -1.
            if (animGroupList != null && animGroupList.size() == 1) {
                AnimationGroup animationGroup = animGroupList.get(0);
                if (animationGroup != null && animationGroup.isValid()) {
                    List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();
                    // E.g. a gap of 0.0625 s between the first two objects gives 16 fps; a gap of
                    // 0.5 s gives 2, raised to the minimum of 5.
                    if (animationObjectList.size() >= 2) {
                        AnimationObject frame1 = animationObjectList.get(1);
                        AnimationObject frame0 = animationObjectList.get(0);
                        //根据前两帧的时间间隔计算帧率，最低5帧
                        return Math.max((int) (1f / (frame1.getAtTime() - frame0.getAtTime())), 5);
                    }
                }
            }
        }
        return -1;
    }
}
