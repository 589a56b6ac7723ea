/*
 * Connects the trim panel to the activity for one speech clip of one word. getSoundInfo gives the
 * panel the clip path; confirming exports the trimmed span to a new temp file stored in
 * activity.cropAudioPath, and TrimExportListener adds that file for this id and item. Closing
 * hides the trim container without adding anything.
 */
package com.pelvovik.activity;

import android.view.View;

import com.pelvovik.R;
import com.pelvovik.demo.beats.TrimMusicFragment;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.tts.TTSItem;

import app.media.TimeUtils;
import app.media.PathUtils2;

class TrimMusicListener implements TrimMusicFragment.TrimMusicListener {
    final BookVideoActivity activity;
    final int id;
    final TTSItem item;
    final String path;

    TrimMusicListener(BookVideoActivity activity, int id, TTSItem item1, String path1) {
        this.activity = activity;
        this.id = id;
        this.item = item1;
        this.path = path1;
    }

    @Override
    public SoundInfo getSoundInfo() {
        SoundInfo info = new SoundInfo();
        info.setPath(path);
        return info;
    }

    @Override
    public void onConfirm(SoundInfo sound) {
        // Trim points are converted to seconds for exportAudioClip.
        activity.cropAudioPath = PathUtils2.createTempPath("audio_crop", "mp3");
        activity.exportAudioClip(activity.clipAudioInfo.getSourcePath(),activity.cropAudioPath,TimeUtils.toSeconds(sound.getTrimStart()),TimeUtils.toSeconds(sound.getTrimEnd()),new TrimExportListener(this));
    }

    @Override
    public void onClose() {
        activity.findView(R.id.fl_crop_music).setVisibility(View.GONE);
    }
}
