/*
 * Music panel for the matting editor. Two seek bars set the video volume and the music volume on
 * the host MattingEditor, and two buttons ask it to choose or replace music. setMusicName switches
 * the panel between a with-music state and a no-music state. onViewCreated calls it with null, so
 * the panel opens with the music bar at 0 and disabled. Both seek bar listeners forward only
 * changes the user makes, so progress set from code reaches neither the editor nor the value
 * labels.
 */
package com.dalrivio.lite.demo.matting.fragment;

import matting.MattingEditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;

/**
 * @packageName: com.dalrivio.lite.demo.matting.fragment
 */
public class KeyingMusicFragment extends BaseFragment {
    private MattingEditor editor;
    private TextView musicNameView;
    private LinearLayout videoFactorLayout;
    private LinearLayout audioFactorLayout;
    private TextView videoValueView;
    private TextView audioValueView;
    private void initViews() {
        musicNameView = findView(R.id.tv_music_name);
        videoFactorLayout = findView(R.id.llVideoFactor);
        audioFactorLayout = findView(R.id.llAudioFactor);
        videoValueView = findView(R.id.tvVideo);
        audioValueView = findView(R.id.tvAudio);
        findView(R.id.tvDefault).setOnClickListener(this::onDefaultClick);
        findView(R.id.tv_replace).setOnClickListener(this::onReplaceClick);

        ((SeekBar) findView(R.id.sbVideo)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // b is true only for user drags. When setMusicName sets the bar to 100, this
                // branch is skipped, so the editor's volume and audioValueView keep their earlier
                // values.
                if (b) {
                    editor.setVideoVolume(i);
                    videoValueView.setText(Integer.toString(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((SeekBar) findView(R.id.sbAudio)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    editor.setAudioVolume(i);
                    audioValueView.setText(Integer.toString(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void onDefaultClick(View v) {
        // This button is hidden while no music is set (see setMusicName), so choosing only happens
        // once music exists.
        editor.chooseMusic();
    }

    public static KeyingMusicFragment newInstance() {

        Bundle args = new Bundle();

        KeyingMusicFragment fragment = new KeyingMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onReplaceClick(View v) {
        editor.replaceMusic();
    }

    /**
     * Pass null to show the no-music state. This must run after initViews, since musicNameView is
     * assigned there. The bar is enabled before its progress is set to 100.
     */
    public void setMusicName(String name) {
        if (name != null) {
            ((SeekBar)findView(R.id.sbAudio)).setEnabled(true);
            musicNameView.setText(name);
            audioFactorLayout.setVisibility(View.VISIBLE);
            ((SeekBar)findView(R.id.sbAudio)).setProgress(100);
            findView(R.id.tvDefault).setVisibility(View.VISIBLE);
        } else {
            ((SeekBar)findView(R.id.sbAudio)).setProgress(0);
            ((SeekBar)findView(R.id.sbAudio)).setEnabled(false);
            findView(R.id.tvDefault).setVisibility(View.GONE);
            musicNameView.setText(getResources().getString(R.string.veliteuisdk_nothing));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (MattingEditor)context;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.velite_keying_music_layout, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Starts in the no-music state: audio bar at 0 and disabled, the default button hidden,
        // and the name text set to the "nothing" string.
        setMusicName(null);
    }
}
