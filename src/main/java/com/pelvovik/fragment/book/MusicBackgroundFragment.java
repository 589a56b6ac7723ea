/*
 * Volume panel with two seek bars: one for added music and one for the background sound. The
 * starting music volume comes in through the arguments, is read in onAttach and applied in
 * initViews, while the background bar always starts at 100. Each bar's change updates its percent
 * label and forwards the value to BackgroundHost, and the buttons forward add, replace,
 * close-path, close and complete actions. The rows showing the music path can be shown or hidden,
 * and hiding them also resets the background volume.
 */
package com.pelvovik.fragment.book;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class MusicBackgroundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Starting music volume in percent; it stays 0 when there are no arguments.
     */
    private int mixFactor = 0;
    private SeekBar musicSeekBar, backgroundSeekBar;
    private TextView musicVolumeText, backgroundVolumeText, addMusicView, replaceText, musicPathText, closePathText;
    private LinearLayout pathInfoLayout, musicInfoLayout, primordialLayout;
    private ImageView replaceImage, closePathImage, closeImage;
    /**
     * Visibility applied to the path and music rows when the view is built.
     */
    private boolean pathVisible = false;
    private BackgroundHost host;

    /**
     * Bars are set here, before bindListeners adds the change listeners, so these starting values
     * are not reported to the host.
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        musicSeekBar = (SeekBar) findView(R.id.musicSeekBar);
        musicVolumeText = (TextView) findView(R.id.tv_loading);
        backgroundVolumeText = (TextView) findView(R.id.tv_loading1);
        addMusicView = (TextView) findView(R.id.tv_add_music);
        pathInfoLayout = (LinearLayout) findView(R.id.ll_path_info);
        musicInfoLayout = (LinearLayout) findView(R.id.ll_music_info);
        replaceImage = (ImageView) findView(R.id.img_replace);
        replaceText = (TextView) findView(R.id.tv_replace);
        musicPathText = (TextView) findView(R.id.tv_music_path);
        closePathImage = (ImageView) findView(R.id.img_close_path);
        closePathText = (TextView) findView(R.id.tv_close_path);
        primordialLayout = (LinearLayout) findView(R.id.ll_primordial);
        backgroundSeekBar = (SeekBar) findView(R.id.musicSeekBar1);
        closeImage = (ImageView) findView(R.id.img_close);

        if (pathVisible) {
            pathInfoLayout.setVisibility(View.VISIBLE);
            musicInfoLayout.setVisibility(View.VISIBLE);
        } else {
            pathInfoLayout.setVisibility(View.GONE);
            musicInfoLayout.setVisibility(View.GONE);
        }

        musicVolumeText.setText(mixFactor + "%");
        musicSeekBar.setProgress(mixFactor);
        backgroundSeekBar.setProgress(100);
    }

    /**
     * Stores the starting music volume under the key that onAttach reads.
     */
    public static MusicBackgroundFragment newInstance(int musicVolume) {
        MusicBackgroundFragment fragment = new MusicBackgroundFragment();
        Bundle b = new Bundle();
        b.putInt("mMixFactor", musicVolume);
        fragment.setArguments(b);
        return fragment;
    }

    public void bindListeners() {
        findView(R.id.tv_complete).setOnClickListener(this);
        addMusicView.setOnClickListener(this);
        replaceImage.setOnClickListener(this);
        replaceText.setOnClickListener(this);
        closePathImage.setOnClickListener(this);
        closePathText.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                musicVolumeText.setText(progress + "%");
                host.onMusicVolumeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        backgroundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundVolumeText.setText(progress + "%");
                host.onBackgroundVolumeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Needs the view to exist, because addMusicView is set only in initViews.
     */
    public void setAddMusicVisible(boolean visible) {
        if (visible) {
            addMusicView.setVisibility(View.VISIBLE);
        } else {
            addMusicView.setVisibility(View.GONE);
        }
    }

    public void setHost(BackgroundHost host) {
        this.host = host;
    }

    /**
     * Does nothing before the view is created.
     */
    public void setMusicPath(String path) {
        if (musicPathText != null) {
            musicPathText.setText(path);
        }
    }

    /**
     * Does nothing before the view exists. Hiding also moves the background bar back to 100, and
     * through its listener that reports 100 to the host.
     */
    public void setPathInfoVisible(boolean visible) {
        if (pathInfoLayout == null || musicInfoLayout == null) {
            return;
        }
        if (visible) {
            pathInfoLayout.setVisibility(View.VISIBLE);
            musicInfoLayout.setVisibility(View.VISIBLE);
        } else {
            backgroundSeekBar.setProgress(100);
            pathInfoLayout.setVisibility(View.GONE);
            musicInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle b = getArguments();
        if (b != null) {
            mixFactor = b.getInt("mMixFactor");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {
            host.onComplete();
        } else if (v.getId() == R.id.tv_add_music
                || v.getId() == R.id.img_replace
                || v.getId() == R.id.tv_replace) {
            host.onAddMusic();
        } else if (v.getId() == R.id.img_close_path) {
            setPathInfoVisible(false);
            host.onClosePath();
        } else if (v.getId() == R.id.tv_close_path) {
            setPathInfoVisible(false);
            host.onClosePath();
        } else if (v.getId() == R.id.img_close) {
            host.onClose();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_book_fragment_music_background, container, false);
        initViews();
        bindListeners();
        return rootView;
    }

    /**
     * Receives the panel's actions and both volume values in percent, 0 to 100 on default bars.
     */
    public interface BackgroundHost {

        void onComplete();

        void onClose();

        void onAddMusic();

        void onClosePath();

        void onMusicVolumeChanged(int progress);

        void onBackgroundVolumeChanged(int progress);
    }
}
