package com.pelvovik.demo.text.vm;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.vecore.Music;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;

import app.edit.anim.CanvasState;

/**
 * The text animation being made: its lines and their captions, length, frame proportion,
 * background (the source video, a picture or a colour), the voice takes and the music, with the
 * volume of each. Builds the scene and the sound of a VirtualVideo from them.
 */
public class TextAnimActivityViewModel extends ViewModel {

    public final ArrayList<TextNode> textNodes = new ArrayList<>();
    /** The lines as they were before an edit, to go back to. */
    public final ArrayList<TextNode> backupNodes = new ArrayList<>();
    /** The captions, one a line. */
    public final ArrayList<WordInfoExt> words = new ArrayList<>();
    /** Length, s. */
    public float duration;
    /** The length the screen first had, s. */
    public float initialDuration;
    /** The length before an edit, s. */
    public float backupDuration;
    /** Frame width over height. */
    public float aspectRatio = ProportionFragmentViewModel.RATIOS[0];
    public MusicInfo musicInfo;
    /** The voice takes (recorded or dubbed), on the timeline. */
    public final ArrayList<Music> audioList = new ArrayList<>();
    /** Background colour and picture. */
    public CanvasState canvasState = new CanvasState();

    private int originalVolume = 100;
    private int musicVolume = 50;

    /**
     * The scene of the animation: the background video, or else the picture, or else a plain
     * colour, as long as the animation; with captions, each caption is bound to the scene.
     */
    public Scene buildScene(VirtualVideo video, CanvasFragmentViewModel canvas, boolean withCaptions) {
        Scene scene = VirtualVideo.createScene();
        try {
            String backgroundVideo = canvas == null ? null : canvas.getBackgroundVideo();
            MediaObject media;
            if (backgroundVideo != null) {
                media = new MediaObject(backgroundVideo);
                media.setMixFactor(originalVolume);
            } else if (!TextUtils.isEmpty(canvasState.getBackgroundPath())) {
                media = new MediaObject(canvasState.getBackgroundPath());
                media.setIntrinsicDuration(duration);
            } else {
                Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(canvasState.getColor());
                media = new MediaObject(bitmap);
                media.setIntrinsicDuration(duration);
            }
            if (duration > 0) {
                media.setTimeRange(0, duration);
            }
            scene.addMedia(media);
        } catch (InvalidArgumentException e) {
            scene.setBackground(Color.BLACK);
        }
        video.addScene(scene);
        if (withCaptions) {
            updateScene(scene);
            for (WordInfoExt word : words) {
                if (word.getCaptionObject() != null) {
                    video.addCaption(word.getCaptionObject());
                }
            }
        }
        return scene;
    }

    /**
     * The scene and the sound; the first load fixes the initial length.
     */
    public void loadVirtualVideo(VirtualVideo video, CanvasFragmentViewModel canvas, boolean withCaptions) {
        if (initialDuration <= 0) {
            initialDuration = duration;
        }
        buildScene(video, canvas, withCaptions);
        addMusic(video);
    }

    /**
     * The voice takes at the original volume and the music at the music volume.
     */
    public void addMusic(VirtualVideo video) {
        try {
            for (Music take : audioList) {
                take.setMixFactor(originalVolume);
                video.addMusic(take);
            }
            if (musicInfo != null && musicInfo.getMusic() != null) {
                Music music = musicInfo.getMusic();
                music.setMixFactor(musicVolume);
                video.addMusic(music);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The original and music volumes (0 to 100); -1 for a sound the animation does not have.
     */
    public int[] getVolumes() {
        return new int[]{audioList.isEmpty() ? -1 : originalVolume,
                musicInfo == null || musicInfo.getMusic() == null ? -1 : musicVolume};
    }

    public void setOriginalVolume(int volume) {
        originalVolume = volume;
        for (Music take : audioList) {
            take.setMixFactor(volume);
        }
    }

    public void setMusicVolume(int volume) {
        musicVolume = volume;
        if (musicInfo != null && musicInfo.getMusic() != null) {
            musicInfo.getMusic().setMixFactor(volume);
        }
    }

    /**
     * The background: a picture (path), or the colour when path is empty.
     */
    public void setBackground(int color, String path) {
        canvasState.setBackground(color, path);
    }

    /**
     * Binds every caption to scene.
     */
    public void updateScene(Scene scene) {
        for (WordInfoExt word : words) {
            word.setApplyScene(scene, true);
        }
    }

    public void release() {
        textNodes.clear();
        backupNodes.clear();
        words.clear();
        audioList.clear();
        musicInfo = null;
    }
}
