/*
 * Handles a tap on a sound row. A row whose download is running ignores the tap. Tapping the
 * selected row again clears the selection and stops playback. Any other row becomes selected, its
 * preview range resets to the full track, the player is loaded with it, and a listener that
 * implements OnSoundSelectedListener is told.
 */
package com.dalrivio.lite.adapter;

import android.view.View;

import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.LocalMusic;

class ItemClickListener extends BaseRVAdapter<SoundAdapter.BaseViewHolder2>.ItemClickHolder {

    final SoundAdapter soundAdapter;

    ItemClickListener(SoundAdapter soundAdapter) {
        // ItemClickHolder is an inner class of BaseRVAdapter, so the qualified super call is
        // needed to bind this adapter as its enclosing instance.
        soundAdapter.super();
        this.soundAdapter = soundAdapter;
    }

    @Override
    public void onClick(View view) {
        if (soundAdapter.downloading.contains(String.valueOf(position))) {
            return;
        }
        final int clickedPosition = position;
        if (clickedPosition == soundAdapter.selectedIndex) {
            // 再次点击，取消
            soundAdapter.selectedIndex = -1;
            soundAdapter.stopPlayback();
            soundAdapter.notifyDataSetChanged();
        } else {
            soundAdapter.selectedIndex = clickedPosition;
            LocalMusic soundAssets = soundAdapter.sounds.get(soundAdapter.selectedIndex);
            soundAdapter.rangeStart = 0;
            soundAdapter.rangeEnd = (int) soundAssets.getDuration();
            soundAdapter.preparePlayer();
            soundAdapter.notifyDataSetChanged();
            if (soundAdapter.onItemClickListener instanceof SoundAdapter.OnSoundSelectedListener) {
                ((SoundAdapter.OnSoundSelectedListener) soundAdapter.onItemClickListener).onSoundSelected(position);
            }
        }
    }
}
