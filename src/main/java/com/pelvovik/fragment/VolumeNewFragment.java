/*
 * Edits the volume of one target at a time. setScene and setCollage clear the song, and setSound
 * clears the media, so media and a song are never targeted together. A user drag writes the value
 * straight to each target media's mix factor and to the song; there is no separate apply step.
 * showVolume reads the value back, and both the setters and onCreateView call it, so the targets
 * may be set before or after the view exists.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Volume panel of a template's scene, picture-in-picture or song: the bar sets the mix factor (0 to 100)
 * of the target's media (or of the song). The player is paused when a drag starts; the sure button closes the
 * panel.
 */
public class VolumeNewFragment extends BaseFragment {

    /**
     * The media targets, filled by setScene or setCollage; drags call setMixFactor on these
     * objects.
     */
    private final List<MediaObject> medias = new ArrayList<>();
    /**
     * The song target. It is non-null only after setSound with a song, and the other setters clear
     * it.
     */
    private SoundInfo sound;
    private VolumeListener listener;
    private SeekBar volumeBar;
    private TextView volumeText;

    public static VolumeNewFragment newInstance() {
        return new VolumeNewFragment();
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    /** Targets every media of the scene. */
    public void setScene(Scene scene) {
        medias.clear();
        sound = null;
        if (scene != null && scene.getAllMedia() != null) {
            medias.addAll(scene.getAllMedia());
        }
        showVolume();
    }

    /** Targets the media of the picture-in-picture. */
    public void setCollage(CollageInfo info) {
        medias.clear();
        sound = null;
        if (info != null && info.getMediaObject() != null) {
            medias.add(info.getMediaObject());
        }
        showVolume();
    }

    /**
     * Same as setCollage.
     */
    public void setCollageInfo(CollageInfo info) {
        setCollage(info);
    }

    /** Targets a song of the editor's music. */
    public void setSound(SoundInfo info) {
        medias.clear();
        // A null song leaves no target at all, and the bar then shows 100.
        sound = info;
        showVolume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_volume_new, container, false);
        volumeBar = findView(R.id.sb_volume);
        volumeText = findView(R.id.tv_volume);
        // The 0 to 100 range is the mix factor written and read directly; for example, the middle
        // of the bar writes 50.
        volumeBar.setMax(100);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeText.setText(String.valueOf(progress));
                // Only user drags write. setProgress in showVolume also triggers this callback,
                // but with fromUser false, so showing a value never rewrites the targets.
                if (fromUser) {
                    for (MediaObject media : medias) {
                        media.setMixFactor(progress);
                    }
                    if (sound != null) {
                        sound.setMixFactor(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Playback is paused once per drag, before any value is written.
                    listener.onPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Sure goes through onBackPressed2, so the sure button and back both call onSure.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed2());
        showVolume();
        return rootView;
    }

    /** The bar shows the first media's volume. */
    private void showVolume() {
        // Setters may run before onCreateView; onCreateView calls this again once the bar exists.
        if (volumeBar == null) {
            return;
        }
        // The song comes first, then the first media, and 100 when there is no target. A scene
        // whose media differ shows only the first one's value, and a drag then gives them all the
        // same value.
        int volume = sound != null ? sound.getMixFactor() : medias.isEmpty() ? 100 : medias.get(0).getMixFactor();
        volumeBar.setProgress(volume);
        volumeText.setText(String.valueOf(volume));
    }

    @Override
    public int onBackPressed2() {
        if (listener != null) {
            listener.onSure();
        }
        return -1;
    }

    public interface VolumeListener {

        void onPause();

        void onSure();
    }
}
