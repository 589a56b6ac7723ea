package com.pelvovik.demo.beats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.model.SoundInfo;

import java.util.Locale;

/**
 * The music panel of the beats screen: the beat video's music and the part of it that plays
 * (trim start to trim end). refreshData reads them again from the host; Sure closes the panel
 * through the host.
 */
public class MusicEditFragment extends BaseFragment {

    /** The screen that shows the panel. */
    public interface Host {
        SoundInfo getSoundInfo();

        void onSure();
    }

    private TextView nameText;
    private TextView rangeText;

    public static MusicEditFragment newInstance() {
        return new MusicEditFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beats_music_edit, container, false);
        nameText = findView(R.id.tv_music_name);
        rangeText = findView(R.id.tv_music_range);
        findView(R.id.btnSure).setOnClickListener(v -> {
            if (getActivity() instanceof Host) {
                ((Host) getActivity()).onSure();
            }
        });
        refreshData();
        return rootView;
    }

    /**
     * Shows the host's current music; does nothing before the views exist.
     */
    public void refreshData() {
        if (nameText == null || !(getActivity() instanceof Host)) {
            return;
        }
        SoundInfo info = ((Host) getActivity()).getSoundInfo();
        if (info == null) {
            nameText.setText(R.string.vemultitrack_beat_no_music);
            rangeText.setText("");
            return;
        }
        nameText.setText(info.getName());
        rangeText.setText(formatMs(info.getTrimStart()) + " - " + formatMs(info.getTrimEnd()));
    }

    static String formatMs(int ms) {
        int s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
