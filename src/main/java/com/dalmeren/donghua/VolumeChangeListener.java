package com.dalmeren.donghua;

import com.dalmeren.component.player.MusicPlayer;

/**
 * Applies a volume chosen in the menu to the clicked PeiYinDrawUnit. When that unit is the
 * activity's currentPeiYin, it also applies the volume to the shared MusicPlayer.
 */
class VolumeChangeListener implements DongHuaVideoActivity.VolumeListener {
    final VolumeClickListener clickListener;

    VolumeChangeListener(VolumeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onVolumeChanged(float volume) {
        clickListener.unit.setVolume(volume);
        // This is a reference comparison, so only the exact instance held as currentPeiYin updates
        // the player.
        if (clickListener.unit == clickListener.activity.currentPeiYin) {
            MusicPlayer.get().changeVolume(volume);
        }
    }
}
