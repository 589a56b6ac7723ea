/*
 * Runs the editor screen for hand-writing-style subtitle videos, on top of
 * BaseDrawPadEditActivity. Two static start methods pack an AV into the launching intent: one from
 * a draft, one from an audio file plus subtitles. Unless the AV is a draft, both give it a default
 * background and set effect 41 and a fixed GestureInfo on every subtitle. initViews wires the
 * title bar and menu buttons to openMenu codes, audio and music pickers, subtitle editing and the
 * text-menu button. The shared busy flag, set in initData and on request 513 in onActivityResult,
 * decides whether the text menu edits existing subtitles or first extracts audio for recognition.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import com.dalmeren.common.FileManager;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.util.ArrayList;
import java.util.List;

import videoedit.VideoUtils;

import callback.AudioExtractCallback;

public class HandWriteVideoActivity extends BaseDrawPadEditActivity {

    @Keep
    public static final int REQUEST_CODE = 3051;
    private TextView textMenuView;

    @Keep
    public static void start(Activity activity, DraftAV draftAV, boolean isDraft) {
        // An AV instance is used directly. Any other DraftAV is reloaded with AV.getFromId using
        // its id.
        AV av = null;
        if (draftAV != null) {
            if(draftAV instanceof AV){
                av = ((AV) draftAV);
            }else{
                av = AV.getFromId(draftAV.getId());
            }
        }
        Intent intent = new Intent(activity, HandWriteVideoActivity.class);
        if (!isDraft) {//非草稿时应用默认背景和手写效果
            // The default background is only filled in when none exists. Effect and gesture
            // settings overwrite each subtitle's own values, and each subtitle gets its own newly
            // built GestureInfo.
            if(av.getBackground() == null) {
                av.setBackground(new AVBackground(2, FileManager.get().getHandWriteDefaultBgPath()));
            }
            av.setTextEffect(41);
            List<Subtitle> subtitles = av.getSubtitles();
            for(Subtitle subtitle: subtitles) {
                subtitle.setEffectType(41);
                subtitle.setGestureSize(0.5f);
                subtitle.setGestureInfo(new GestureInfo(0, "penhand1",
                        699, 1200, 42, 182, true).copy());
            }
        }
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBar("手写视频", v -> onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new VideoQualityDialog(HandWriteVideoActivity.this, true,
                                new ResolutionListener() {
                                    @Override
                                    public void onResolutionSelected(int width, int height) {
                                        // The progress dialog opens at 0% before composing starts
                                        // at the picked width and height, and preview playback is
                                        // paused during composition.
                                        showProgressDialog(false, "视频合成中，进度0%");
                                        composeVideo(width, height);
                                        progressBar.pause();//暂停播放
                                    }
                                }).show();

                    }
                }).setRightText2("开屏动画", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar and bottom-menu buttons forward numeric menu codes to openMenu,
                // which decides what each code shows.
                openMenu(7, null);
            }
        }).setRightText2Color(getResources().getColor(R.color.colorAccent))
        .setLeftText1("比例", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(6, null);
            }
        }).setLeftText1Color(getResources().getColor(R.color.colorAccent));
        findViewById(R.id.menuColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(1, null);
            }
        });
        findViewById(R.id.menuEffect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(2, null);
            }
        });
        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(3, null);
            }
        });
        findViewById(R.id.bg_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropBackground();
            }
        });
        findViewById(R.id.menuMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu(4, null);
            }
        });

        findViewById(R.id.menuAudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicSelectActivity.start(HandWriteVideoActivity.this, true, new SelectedCallback(){
                    @Override
                    public void callback(Music music) {
                        // The picked music is applied with a factor of 1.0f.
                        applyAudio(1.0f, music);
                    }
                });
            }
        });
        findViewById(R.id.menuTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSubtitle(null);
            }
        });
        findViewById(R.id.menuAddAnnouncer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The announcer list is created and handed to drawPadPlayer only on first use, so
                // the menu then edits a list the player already holds. The sticker button below
                // follows the same pattern.
                if (announcers == null) {
                    announcers = new ArrayList<>();
                    drawPadPlayer.setApngPos(announcers);
                }
                openMenu(11, null);
            }
        });

        findViewById(R.id.menuSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickers == null) {
                    stickers = new ArrayList<>();
                    drawPadPlayer.setStickerPos(stickers);
                }
                openMenu(12, null);
            }
        });
        textMenuView = findViewById(R.id.mTextMenu);
        textMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When busy is set, subtitles already exist and are opened for editing with
                // request code 4112. Otherwise the audio is extracted first so it can be converted
                // to text.
                if(busy) {
                    SubtitleEditActivity.start(activity, av, 4112);
                } else {
                    // The extracted file keeps the source's base name with an .mp3 extension and
                    // lives in this AV's file folder; for example, a source named voice.m4a
                    // becomes voice.mp3.
                    String fileName = FileUtils2.getFileNameNoExt(av.getAudioPath());
                    String newAudioPath = FileManager.get()
                            .getAVFilePath(av.getId(), fileName + ".mp3");
                    showProgressDialog("音频处理中...");
                    VideoUtils.extractAudio(av.getAudioPath(), newAudioPath, new AudioExtractCallback() {
                        @Override
                        public void onSuccess(String filePath) {
                            dismissProgressDialog();
                            Logger.d("HandWriteVideo", "提取截取后的视频的音频：" + newAudioPath);
                            // The AV's audio path is replaced only on success, so a failed
                            // extraction leaves the original path in place.
                            av.setAudioPath(newAudioPath);
                            AudioConvertTextActivity.start(activity, newAudioPath, false);
                        }

                        @Override
                        public void onError(String e) {
                            dismissProgressDialog();
                            showToast("音频提取失败");
                        }
                    });

                }
            }
        });
        findViewById(R.id.menuKadian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 卡点编辑
                showWordKadian();
            }
        });
        // initData runs last because it sets textMenuView's label, which must already be assigned
        // above.
        initData();
        getIntent().getBooleanExtra("isDraft", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 513 always sets busy and switches the label to subtitle editing. The subtitles
        // themselves are replaced only when result data is present.
        if(requestCode == 513) {
            busy = true;
            textMenuView.setText(getString(R.string.edit_subtitle));
            if(data != null){
                ArrayList words = (ArrayList) data.getSerializableExtra("words");
                // Recognized words become subtitles with the same effect 41 and gesture settings
                // the start methods apply. Line infos are reloaded before the preview refresh so
                // the preview draws the new lines.
                List<Subtitle> newList = Subtitle.convertToSubtitle(words);
                //设置效果
                av.setTextEffect(41);
                for(Subtitle subtitle: newList) {
                    subtitle.setEffectType(41);
                    subtitle.setGestureSize(0.5f);
                    subtitle.setGestureInfo(new GestureInfo(0, "penhand1",
                            699, 1200, 42, 182, true).copy());
                }
                av.setSubtitles(newList);
                reloadSubtitleLineInfos();
                refreshPreview(false);
            }
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_write_video);
    }

    @Override
    protected void initData() {
        super.initData();

        // aDuration is in seconds. With no audio path, or when prepare fails, duration falls back
        // to 10. The value is stored on the AV in milliseconds, so 12.5 s becomes 12500.
        MediaInfo info = TextUtils.isEmpty(av.getAudioPath()) ? null : new MediaInfo(av.getAudioPath());
        if (info != null && info.prepare()) {
            duration = info.aDuration;
        } else {
            duration = 10;
        }
        av.setDuration((long) (duration * 1000));
        // busy is derived from whether subtitle line infos already exist, which picks the text
        // menu's label and its click branch.
        busy = !lineInfos.isEmpty();
        textMenuView.setText(getString(busy ? R.string.edit_subtitle : R.string.recognize_subtitle));
        refreshPreview(true);
    }

    @Keep
    public static void start(Activity activity, String audioPath, List<Subtitle> subtitles, boolean isDraft) {
        MediaInfo mediaInfo = new MediaInfo(audioPath);
        // If the audio cannot be prepared, nothing is launched and the call returns silently.
        if (mediaInfo.prepare()) {
            AV av = new AV();
            av.setType(AV.TYPE_HAND_WRITE);
            av.setAudioPath(audioPath);
            // Duration is taken from the audio's length in seconds and stored in milliseconds.
            av.setDuration((long) (mediaInfo.aDuration*1000));
            if (!isDraft) {//非草稿时应用默认背景和手写效果
                if(av.getBackground() == null) {
                    av.setBackground(new AVBackground(2, FileManager.get().getHandWriteDefaultBgPath()));
                }
                av.setTextEffect(41);
                for(Subtitle subtitle: subtitles) {
                    subtitle.setEffectType(41);
                    subtitle.setGestureSize(0.5f);
                    subtitle.setGestureInfo(new GestureInfo(0, "penhand1",
                            699, 1200, 42, 182, true).copy());
                }
            }
            av.setSubtitles(subtitles);
            Intent intent = new Intent(activity, HandWriteVideoActivity.class);
            intent.putExtra("av", av);
            intent.putExtra("isDraft", isDraft);
            activity.startActivity(intent);
        }
    }
}
