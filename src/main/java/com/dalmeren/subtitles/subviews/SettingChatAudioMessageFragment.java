/*
 * Lets the user attach audio to a chat message, either by recording up to 60 seconds or by picking
 * music, and reports the chosen audio as settings event 107. Each source has its own button and
 * RecordFinishView, and the two swap visibility. recordedMusic and chosenMusic hold the two
 * sources, and currentMusic points at whichever one is active, with a clip preferred when falling
 * back. Tapping a finish view opens MusicClipDialog; its result becomes currentMusic, is stored on
 * the source's clipMusic and is sent as an event. mContext must be a BaseActivity for music
 * selection and clipping.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resource.ResourceUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.dalmeren.view.AudioRecordButton;
import com.dalmeren.view.RecordFinishView;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.widget.chat.ChatItemInfo;

import java.util.List;

public class SettingChatAudioMessageFragment extends BaseView {

    private AudioRecordButton recordButton;
    private RecordFinishView recordFinishView;
    private RecordFinishView chooseMusicFinishView;
    private Button chooseMusicButton;

    private Music recordedMusic;
    private Music chosenMusic;
    private Music currentMusic;

    private ChatItemInfo chatItem;

    public SettingChatAudioMessageFragment(@NonNull Context context) {
        super(context);
    }

    public SettingChatAudioMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatAudioMessageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initViews(View view) {
        recordButton = (AudioRecordButton) view.findViewById(R.id.record_btn2);
        // Looked up on this view rather than on view; both see the same tree because the layout is
        // inflated into this.
        recordFinishView = (RecordFinishView) findViewById(R.id.recordFinshView);
        chooseMusicFinishView = (RecordFinishView) findViewById(R.id.choose_music_finishview);
        chooseMusicButton = (Button) findViewById(R.id.btn_choose_music2);
        // The recording limit and the tip text both use 60, so the two must change together.
        recordButton.setMaxRecordTime(60);
        recordButton.setText(String.format(ResourceUtils.getString(R.string.record_tip), 60));
        recordButton.setOnRecordCompleteListener((duration, files) -> onRecordComplete(duration, files));

        recordFinishView.setOnViewClickListener(view1 -> onRecordReset(view1));
        chooseMusicFinishView.setOnViewClickListener(view2 -> onChooseMusicReset(view2));
        recordFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClipDialog(recordedMusic);
            }
        });
        chooseMusicFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClipDialog(chosenMusic);
            }
        });
        chooseMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Casts mContext, so this view must be built with a BaseActivity context.
                MusicSelectActivity.start((BaseActivity) mContext, true, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        chosenMusic = music;
                        currentMusic = music;
                        chooseMusicButton.setVisibility(GONE);
                        chooseMusicFinishView.setVisibility(VISIBLE);
                        MediaInfo mediaInfo = new MediaInfo(music.getPath());
                        // The finish view is filled only when MediaInfo can read the file, but the
                        // event is sent either way.
                        if (mediaInfo.prepare()) {
                            chooseMusicFinishView.showMusic(music, (int) mediaInfo.aDuration);
                        }
                        sendSettingChangedEvent(107, music);
                    }
                });
            }
        });
    }

    /**
     * Swaps to the finish view even when no file came back, and only the first file is used.
     * duration is divided by 1000, so 12500 becomes 12. No event is sent here; a recording is sent
     * only from the clip dialog.
     */
    private void onRecordComplete(int duration, List<String> list) {
        recordButton.setVisibility(GONE);
        recordFinishView.setVisibility(VISIBLE);
        if (!CommUtil.isEmpty(list)) {
            Music music = new Music();
            music.setPath(list.get(0));
            music.setDuration(duration / 1000);
            music.setId("0");

            recordedMusic = music;
            currentMusic = music;
            MediaInfo mediaInfo = new MediaInfo(music.getPath());
            boolean prepared = mediaInfo.prepare();
            if (prepared) {
                recordFinishView.showMusic(music, (int) mediaInfo.aDuration);
            }
        }
    }

    /**
     * Clears the recording and falls back to the chosen music, using its clip when one exists,
     * then stops playback.
     */
    private void onRecordReset(String s) {
        recordButton.setVisibility(VISIBLE);
        recordFinishView.setVisibility(GONE);
        recordedMusic = null;
        currentMusic = null;
        if (chosenMusic != null) {
            currentMusic = chosenMusic.clipMusic != null ? chosenMusic.clipMusic : chosenMusic;
        }
        MusicPlayer.get().stop();
    }

    /**
     * Mirrors onRecordReset: clears the chosen music and falls back to the recording, or to its
     * clip when one exists, then stops playback.
     */
    private void onChooseMusicReset(String s) {
        chosenMusic = null;
        chooseMusicButton.setVisibility(VISIBLE);
        chooseMusicFinishView.setVisibility(GONE);
        if (recordedMusic != null) {
            currentMusic = recordedMusic.clipMusic != null ? recordedMusic.clipMusic : recordedMusic;
        }
        MusicPlayer.get().stop();
    }

    private void showClipDialog(Music music) {
        // Guards against taps on a finish view whose source has already been cleared.
        if (music == null) {
            return;
        }
        MusicClipDialog clipDialog = new MusicClipDialog((BaseActivity) mContext, music);
        clipDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog passes the clip as the tag of the clicked view.
                Music clipMusic = (Music) v.getTag();
                currentMusic = clipMusic;
                // Stored on the source so that resetting the other source later falls back to this
                // clip.
                music.clipMusic = clipMusic;
                sendSettingChangedEvent(107, clipMusic);
            }
        });
        String path = music.getPath();
        MediaInfo mediaInfo = new MediaInfo(path);
        // The dialog is shown only if MediaInfo can read the file, and the audio length is
        // truncated to int.
        if (mediaInfo.prepare()) {
            clipDialog.setClipMode((int) mediaInfo.aDuration);
            clipDialog.show();
        }
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_audio_message, SettingChatAudioMessageFragment.this);
        initViews(view);
    }

    public void setData(ChatItemInfo chatItem) {
        this.chatItem = chatItem;
    }

}
