package com.dalrivio.publik.fragment;

import com.pelvovik.model.AudioMusicInfo;

/**
 * Base of the sound pickers: the listener told of the sound picked (its file and the chosen range),
 * or that the picker was left.
 */
public abstract class SoundSelectionFragment extends BaseFragment {

    public interface OnSoundSelectListener {
        void onSoundSelected(AudioMusicInfo info);

        void onCancel();
    }

    protected OnSoundSelectListener listener;

    public void setListener(OnSoundSelectListener listener) {
        this.listener = listener;
    }
}
