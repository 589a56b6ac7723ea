/*
 * Loads an effect template and installs its parts into the camera recorder. loadTemplate decides
 * whether the template's AE fragment must first be loaded from its data path. Once the fragment is
 * there, it sets the camera media on the template, calls applyToRecorder and then tells the
 * listener. applyToRecorder clears the recorder and, when the template has a fragment, adds it
 * with its background videos, blend effects and looping music.
 */
package com.dalrivio.camera.utils;

import android.text.TextUtils;

import com.vecore.Music;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AEFragmentInfo;
import com.vecore.models.BlendEffectObject;
import com.vecore.models.MediaObject;
import com.vecore.recorder.api.RecorderCore;
import com.vecore.utils.AEFragmentUtils;
import com.vecore.utils.Log;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.camera.model.BackgroundMedia;

import java.util.Arrays;
import java.util.List;

public class MideTorUtils2 {

    public static void applyToRecorder(MideTorInfo aeInfo) {
        // Runs even for a null template, so passing null only clears the recorder; the flag passed
        // is whether a template was given.
        RecorderCore.clearAllResource(aeInfo != null);
        if (aeInfo != null && aeInfo.getAEFragmentInfo() != null) {
            RecorderCore.addAEFragment(aeInfo.getAEFragmentInfo());

            // The background and blend lists are iterated without a null check, so the template
            // must return lists, possibly empty.
            List<BackgroundMedia> backgrounds = aeInfo.getBackground();//背景视频
            for (BackgroundMedia seekableMedia : backgrounds) {
                MediaObject mediaObject = seekableMedia.toMediaObject();
                // Every background and blend object is forced onto software decoding before it is
                // added.
                mediaObject.setForceSWDecoder(true);
                RecorderCore.addBackgroundMediaObject(mediaObject);
            }
            List<BlendEffectObject> blendEffectObjects = aeInfo.getBlendEffectObject();//叠加效果
            for (BlendEffectObject object : blendEffectObjects) {
                object.setForceSWDecoder(true);
                RecorderCore.addBlendEffect(object);
            }
            Music music = aeInfo.getMusic();//配乐
            if (music != null) {
                // Set to repeat before it is handed to the recorder.
                music.setEnableRepeat(true);
                RecorderCore.addMusic(music);
            }
        }
    }

    public static void loadTemplate(MideTorInfo template, final MideTorLoadListener listener) {
        // With no template or no data path nothing is loaded: the recorder is only cleared (or an
        // existing fragment applied) and the listener is not called.
        if (template == null || TextUtils.isEmpty(template.getDataPath())) {
            applyToRecorder(template);
        } else {
            if (template.getAEFragmentInfo() == null) {
                // The camera media are set on the template before the load starts.
                template.setMediaObjects(Arrays.asList(RecorderCore.getCameraMedia()));
                try {
                    // The callbacks apply the template and notify the listener; a failed load
                    // leaves the recorder as it was, and an invalid argument is reported
                    // synchronously through the catch.
                    AEFragmentUtils.load(template.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                        @Override
                        public void onLoadComplete(AEFragmentInfo aeFragmentInfo) {
                            template.setAEFragmentInfo(false, aeFragmentInfo);
                            applyToRecorder(template);
                            if (listener != null)
                                listener.onTemplateLoaded(template);
                        }

                        @Override
                        public void onLoadFailed(int code, String info) {
                            Log.e("RecorderMideTorUtils", "Load ae template failed.code:" + code + ",info:" + info);
                            if (listener != null)
                                listener.onTemplateLoadFailed(info);
                        }
                    });
                } catch (InvalidArgumentException e) {
                    if (listener != null)
                        listener.onTemplateLoadFailed(e.getMessage());
                }
            } else {
                template.setMediaObjects(Arrays.asList(RecorderCore.getCameraMedia()));
                // An already loaded fragment is passed back through setAEFragmentInfo after the
                // camera media are set, as the loading path does, then applied at once without
                // waiting.
                template.setAEFragmentInfo(false, template.getAEFragmentInfo());
                applyToRecorder(template);
                if (listener != null)
                    listener.onTemplateLoaded(template);
            }
        }
    }

    public interface MideTorLoadListener {
        void onTemplateLoaded(MideTorInfo template);

        void onTemplateLoadFailed(String info);
    }
}
