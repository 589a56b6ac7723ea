/*
 * Holds the editing state for applying a template: the ordered scene list, the aspect ratio, an
 * enabled flag and the video info. addScenes fills the scene list and applyScenes pushes it into a
 * VirtualVideo. findSceneAt maps a timeline time to a scene by summing scene durations.
 * collectReplaceMedia uses findSceneAt to pick covers while gathering replaceable text entries
 * from a ParamHandler into a start-sorted list. hasReversedMedia checks whether a replacement
 * target is reversed video. replaceSceneBackground rebuilds one scene around new media while
 * carrying over its background settings, transition and identifier.
 */
package com.pelvovik.vm;

import android.app.Application;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import app.edit.ui.CaptionRefreshHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.edit.data.ParamHandler;

import app.media.TimeUtils;

import app.editor.MediaCopyUtils;

public class TemplateUseActivityViewModel extends AndroidViewModel {
    /**
     * The order of this list is the timeline order that findSceneAt and the position-based lookups
     * rely on. getScenes returns the list itself.
     */
    private final ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * The ratio is passed to MediaCopyUtils by applyMediaPair, so it should be set before any
     * replacement.
     */
    private float ratio;
    private boolean enabled = true;
    private ShortVideoInfoImp videoInfo;

    public TemplateUseActivityViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * New scenes are appended, never cleared, so calling this twice with the same scenes
     * duplicates them.
     */
    public void addScenes(List<Scene> scenes) {
        this.scenes.addAll(scenes);
    }

    public void applyScenes(VirtualVideo virtualVideo) {
        for (Scene scene : scenes) {
            virtualVideo.addScene(scene);
        }
    }

    /**
     * The media goes into a fresh scene appended to mediaTeml, then the caption of a copy of each
     * text item is added as a sub-template. textItems must not be null.
     */
    public void addSceneWithSubTemplates(MediaObject mediaObject, VirtualVideo mediaTeml, ArrayList<WordInfoExt> textItems) {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        mediaTeml.addScene(scene);
        if (textItems.size() > 0) {
            for (WordInfoExt textItem : textItems) {
                mediaTeml.addSubTemplate(textItem.copy().getCaption());
            }
        }
    }

    /**
     * Three sources feed the list: collages with text, plain words and word templates. All of them
     * are typed TypeWord. The method returns true if any entry was added.
     */
    public boolean collectReplaceMedia(ParamHandler paramHandler, CaptionRefreshHelper helper, ArrayList<ReplaceMedia> replaceMediaList) {
        ArrayList<CollageInfo> collageInfoList = paramHandler.getCollageInfoList();
        boolean hasCollage = false;
        for (int i = 0; i < collageInfoList.size(); i++) {
            CollageInfo collageInfo = collageInfoList.get(i);
            if (collageInfo.getAddTextList().size() > 0) {
                hasCollage = true;
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeWord);
                replaceMedia.setTimeLineStart(collageInfo.getStart());
                replaceMedia.setDuration(TimeUtils.toMilliseconds(collageInfo.getMediaObject().getDuration()));
                // The position is the index in the full collage list, so collages without text
                // leave gaps. For example, if only collages 0 and 2 have text, the positions are 0
                // and 2.
                replaceMedia.setPosition(i);

                replaceMedia.setAddTextList(collageInfo.getAddTextList());
                replaceMedia.setAddTextReplaceType(collageInfo.isAddTextReplaceType());
                if (collageInfo.getAddTextList().size() > 0) {
                    helper.refreshTemplates(collageInfo.getAddTextList());
                }
                replaceMedia.setCover(collageInfo.getMediaObject().getMediaPath());
                replaceMediaList.add(replaceMedia);
            }
        }
        ArrayList<WordInfoExt> wordInfoExts = paramHandler.getWordInfoList();
        if (wordInfoExts != null && wordInfoExts.size() > 0) {
            // Word positions count from 0 independently of the collage and template groups, so
            // equal positions can occur across groups.
            int i = 0;
            for (WordInfoExt word : wordInfoExts) {
                hasCollage = true;
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeWord);
                replaceMedia.setWordInfoExt(word);
                replaceMedia.setTimeLineStart(word.getStart());
                replaceMedia.setDuration(word.getDuration());
                replaceMedia.setPosition(i);
                // The cover is the first media of the scene covering the word's start, so this
                // path needs at least one scene.
                MediaObject sceneMedia = findSceneAt(word.getStart()).getAllMedia().get(0);
                replaceMedia.setCover(sceneMedia.getMediaPath());
                replaceMediaList.add(replaceMedia);
                i++;
            }
        }
        ArrayList<WordTemplateInfo> wordTemplateList = paramHandler.getWordTemplateList();
        if (wordTemplateList != null && wordTemplateList.size() > 0) {
            int i = 0;
            for (WordTemplateInfo word : wordTemplateList) {
                hasCollage = true;
                ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeWord);
                replaceMedia.setWordInfoTemplate(word);
                replaceMedia.setTimeLineStart(word.getStart());
                replaceMedia.setDuration(word.getDuration());
                replaceMedia.setPosition(i);
                replaceMedia.setCover(findSceneAt(word.getStart()).getAllMedia().get(0).getMediaPath());
                replaceMediaList.add(replaceMedia);
                i++;
            }
        }
        // This sorts the whole list, including any entries the caller passed in, by ascending
        // start. A null on either side compares as equal.
        Collections.sort(replaceMediaList, (ra, rb) -> {
            if (ra == null || rb == null) return 0;
            return ra.getTimeLineStart() - rb.getTimeLineStart();
        });
        return hasCollage;
    }

    // 判断是否存在逆序视频
    public boolean hasReversedMedia(ArrayList<ReplaceMedia> mediaArrayList,
                                    List<CollageInfo> mCollageInfoLists) {
        // Entries without a media object are skipped. TypeScene positions index the scene list and
        // TypePip positions index mCollageInfoLists, and positions out of range are ignored. The
        // first tag whose VideoObjectPack has isReverse set ends the search with true.
        boolean hasReverse = false;
        for (ReplaceMedia replaceMedia : mediaArrayList) {
            if (replaceMedia.getMediaObject() == null) {
                continue;
            }
            final int position = replaceMedia.getPosition();
            if (replaceMedia.getMediaType() == ReplaceType.TypeScene) {
                //背景替换
                if (position >= 0 && position < getScenes().size()) {
                    List<MediaObject> sceneMediaList = getScenes().get(position).getAllMedia();
                    if (sceneMediaList != null && sceneMediaList.size() > 0) {
                        // The tag is cast to VideoOb, so a tag of any other type throws
                        // ClassCastException.
                        VideoOb videoOb = (VideoOb) sceneMediaList.get(0).getTag();
                        if (videoOb == null) {
                            continue;
                        }
                        VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
                        if (videoObjectPack == null || !videoObjectPack.isReverse) {
                            continue;
                        }
                        //是逆序视频
                        hasReverse = true;
                        break;
                    }
                }
            } else if (replaceMedia.getMediaType() == ReplaceType.TypePip) {
                //画中画 替换
                if (position >= 0 && position < mCollageInfoLists.size()) {
                    VideoOb videoOb = (VideoOb) mCollageInfoLists.get(position).getMediaObject().getTag();
                    if (videoOb == null) {
                        continue;
                    }
                    VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
                    if (videoObjectPack == null || !videoObjectPack.isReverse) {
                        continue;
                    }
                    //是逆序视频
                    hasReverse = true;
                    break;
                }
            }
        }
        return hasReverse;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Durations accumulate, and the first scene whose end is at or after time wins. With scenes of
     * 2000 and 3000 ms, 2000 picks scene 0, 2500 picks scene 1, and 6000 falls back to scene 0. An
     * empty list throws.
     */
    public Scene findSceneAt(int time) {
        int duration = 0;
        for (Scene scene : scenes) {
            duration += TimeUtils.toMilliseconds(scene.getDuration());
            if (time <= duration) {
                return scene;
            }
        }
        return scenes.get(0);
    }

    public ArrayList<Scene> getScenes() {
        return scenes;
    }

    public ShortVideoInfoImp getVideoInfo() {
        return videoInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void applyMediaPair(MediaObject mMediaObject, MediaObject mResourceMediaObject, boolean isKeepSpeed) {
        // This delegates with keepSpeed as given and the stored ratio.
        MediaCopyUtils.copyPropertiesWithClip(mMediaObject, mResourceMediaObject, isKeepSpeed, getRatio());
    }

    public void replaceSceneBackground(MediaObject object, int sceneIndex, List<Scene> scenes, ViewGroup mPlayer) {
        // An invalid index, null media or a scene without media leaves the list unchanged.
        if (object == null || sceneIndex < 0 || sceneIndex >= scenes.size()) return;
        List<MediaObject> objectList = scenes.get(sceneIndex).getAllMedia();
        if (null == objectList || objectList.size() <= 0) return;
        //保留原背景参数
        MediaObject mediaObject = objectList.get(0);
        // The new object takes on the parameters of the old first media, with speed kept.
        applyMediaPair(object, mediaObject, true);

        Scene mOldScene = scenes.get(sceneIndex);
        ExtSceneParam extSceneParam = (ExtSceneParam) mOldScene.getTag();
        Scene mScene = VirtualVideo.createScene();
        ExtSceneParam param1 = new ExtSceneParam();
        // Without an ExtSceneParam tag, the defaults are blur -1, no background path and color 0.
        if (extSceneParam != null) {
            param1.setBgBlur(extSceneParam.getBgBlur());
            param1.setBgPath(extSceneParam.getBgPath());
            param1.setColor(extSceneParam.getColor());
        } else {
            param1.setBgBlur(-1);
            param1.setBgPath(null);
            param1.setColor(0);
        }
        mScene.setTag(param1);
        //scene id
        mScene.identifier = mOldScene.identifier;
        // A background whose path equals the old main media's path is treated as a blurred copy of
        // it. It is rebuilt from the new media at the player's size. On InvalidArgumentException,
        // the scene gets no background.
        if (null != mOldScene.getBackground() && mOldScene.getBackground().getMediaPath().equals(mediaObject.getMediaPath())) { // 模糊
            try {
                MediaObject mediaObject2 = new MediaObject(object.getMediaPath());
                TimeUtils.applyBlurBackground(object, mediaObject2,
                        param1.getBgBlur(), mPlayer.getWidth(),
                        mPlayer.getHeight());
                mScene.setBackground(mediaObject2);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(param1.getBgPath())) {
            // A custom background image is reused as-is.
            mScene.setBackground(mOldScene.getBackground());
        } else { // 纯色
            mScene.setBackground(mOldScene.getBackgroundColor());
        }
        mScene.setTransition(mOldScene.getTransition());
        // The scene receives a copy, so later changes to object do not reach it.
        MediaObject mediaObject2 = object.copy();
        mScene.addMedia(mediaObject2);
        // The replacement happens in the list passed in, which need not be this model's own
        // scenes.
        scenes.set(sceneIndex, mScene);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setVideoInfo(ShortVideoInfoImp createdVideoInfo) {
        this.videoInfo = createdVideoInfo;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void sortReplaceMedia( ArrayList<ReplaceMedia> replaceMediaList) {
        // TypeWater entries sink to the end and everything else is ordered by start. For example,
        // [water, 500, 100] becomes [100, 500, water].
        Collections.sort(replaceMediaList, (ra, rb) -> {
            if (ra == null || rb == null) return 0;
            if (ra.getMediaType() == ReplaceType.TypeWater) return rb.getMediaType() == ReplaceType.TypeWater ? 0 : 1;
            if (rb.getMediaType() == ReplaceType.TypeWater) return -1;
            return ra.getTimeLineStart() - rb.getTimeLineStart();
        });
    }
}
