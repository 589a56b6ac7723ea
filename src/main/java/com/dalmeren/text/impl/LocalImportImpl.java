/*
 * Routes media imported from the gallery or from local audio into the subtitle, hand-draw or
 * hand-write editors, depending on type. The host activity must forward its onActivityResult here,
 * since local-audio selection and speech-to-text results arrive through it. type defaults to 2
 * (text); it picks the editor that convertCallBack opens and decides whether a picked audio file
 * first triggers a prompt about recognising subtitles. Audio is probed with MediaInfo before an AV
 * is built. On success the editor starts and the host finishes unless isMianActivity() is true;
 * otherwise a toast reports the unsupported encoding.
 */
package com.dalmeren.text.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import dialog.ImportTypeDialog;

import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.music.MusicLocalActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.HandWriteVideoActivity;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.AudioSubtitleEditActivity;
import com.dalmeren.text.entity.ConvertAudioTempBean;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class LocalImportImpl {

    /**
     * Editor kind: 2 is the text editor, 8 hand-draw and 14 hand-write. For any other value
     * convertCallBack builds the AV but starts no editor.
     */
    private int type;
    private BaseActivity activity;

    @Keep
    public LocalImportImpl(BaseActivity activity) {
        this.activity = activity;
        type = 2;
    }

    private void convertCallBack(final ConvertAudioTempBean bean) {
        // A missing audio_words extra leaves bean null, which throws here.
        List<Subtitle> subtitles = Subtitle.convertToSubtitle(bean.list);
        MediaInfo mediaInfo = new MediaInfo(bean.audioPath);
        boolean b = mediaInfo.prepare();
        if (b && mediaInfo.isHaveAudio()) {
            AV  av = new AV();
            // Scales aDuration by 1000 and truncates to an int, e.g. 12.3456 becomes 12345.
            av.setDuration((int)(mediaInfo.aDuration * 1000));
            av.setAudioPath(bean.audioPath);
            av.setSubtitles(subtitles);

            if (type == 2) {
                av.setType(AV.TYPE_TEXT);
                av.setTextEffect(50);
                AudioSubtitleEditActivity.start(activity, av, false);
            } else if (type == 8) {
                av.setType(AV.TYPE_HANDRAW);
                HandDrawActivity.start(activity, av, false);
            } else if (type == 14) {
                av.setType(AV.TYPE_HAND_WRITE);
                HandWriteVideoActivity.start(activity, av, false);
            }
            // Closes the host unless isMianActivity() reports true; this check runs even when no
            // editor was started.
            if (!activity.isMianActivity()) {
                activity.finish();
            }
        } else {
            activity.showToast("音频文件编码不支持，请处理后重试");
        }
    }

    private void convetLocalMusic(final Music music) {
        // A null music does nothing.
        if (music != null) {
            AudioConvertTextActivity.start(activity, music.getPath(), true);
        }
    }

    /**
     * Same probe as convertCallBack, but it always opens the text editor with an empty subtitle
     * list; used when the user declines recognition.
     */
    private void goToTextVideo(String audioPath) {
        MediaInfo mediaInfo = new MediaInfo(audioPath);
        boolean b = mediaInfo.prepare();
        if (b && mediaInfo.isHaveAudio()) {
            AV  av = new AV();
            av.setDuration((int) (mediaInfo.aDuration * 1000));
            av.setAudioPath(audioPath);
            av.setSubtitles(new ArrayList<Subtitle>());
            av.setType(AV.TYPE_TEXT);
            av.setTextEffect(50);
            AudioSubtitleEditActivity.start(activity, av, false);
            if (!activity.isMianActivity()) {
                activity.finish();
            }
        } else {
            activity.showToast("音频文件编码不支持，请处理后重试");
        }
    }

    /**
     * 作为回调,依赖上一个页面，必须在上一个页面写下回调
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 513: { // 语音转文字结果
                        // Expects a serialized ConvertAudioTempBean under the audio_words key.
                        ConvertAudioTempBean bean = (ConvertAudioTempBean) data.getSerializableExtra("audio_words");
                        convertCallBack(bean);
                        break;
                    }
                    case 4091: { // 适配语音转换
                        final Music music = (Music) data.getSerializableExtra("music");
                        // In text mode the user chooses between recognition and going straight to
                        // the editor; every other mode always goes to recognition.
                        if (type == 2) {
                            new PromptDialog(activity, "是否识别音频字幕？", (dialog, isConfirm) -> {
                                dialog.dismiss();
                                if (isConfirm) {
                                    convetLocalMusic(music);
                                } else {
                                    goToTextVideo(music.getPath());
                                }
                            }).setNegativeButton("不识别").setPositiveButton("识别").show();
                        } else {
                            convetLocalMusic(music);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Text mode asks the user: confirming hands control back through callback.onProceed, while
     * declining opens the text editor with audioPath and no subtitles. Other modes call onProceed
     * without asking.
     */
    public void processTextChangeVoiceResult(String audioPath, VoiceChangeCallback callback) {
        if (type == 2) {
            new PromptDialog(activity, "是否识别音频字幕？", (dialog, isConfirm) -> {
                dialog.dismiss();
                if (isConfirm) {
                    callback.onProceed();
                } else {
                    goToTextVideo(audioPath);
                }
            }).setNegativeButton("不识别").setPositiveButton("识别").show();
        } else {
            callback.onProceed();
        }
    }

    public void selectLocalAudio() {
        MusicLocalActivity.start(activity, true);
    }

    public void selectPhotoVideo(String path) {
        // Only video files go on to trimming, with type passed along. An empty non-video path,
        // meaning nothing was chosen, is ignored; any other non-video path shows an error toast.
        if (FileUtils2.isVideoFile(path)) {
            VideoTrimActivity.start(activity, path, "直接编辑", true, null, type);
        } else if (!TextUtils.isEmpty(path)) {
            activity.showToast("所选视频文件不存在或者已损坏");
        }
    }

    /**
     * Set before an import starts: results are handled against the type current when they arrive,
     * so changing it mid-flow changes the target editor.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void showImportDialog() {
        // idx 0 matches the album-video label set below and idx 1 the local-audio label; any other
        // index does nothing.
        ImportTypeDialog dialog = new ImportTypeDialog(activity, idx -> {
            switch (idx) {
                case 0: {
                    new MediaSelector(activity).selectVideo(path -> {
                        selectPhotoVideo(path);
                    });
                    break;
                }
                case 1: {
                    selectLocalAudio();
                    break;
                }
            }
        });
        dialog.getTitleView().setText("本地导入");
        dialog.getFirstOptionView().setText("相册视频");
        dialog.getSecondOptionView().setText("本地音频");
        dialog.show();
    }

    public interface VoiceChangeCallback {
        void onProceed();
    }
}
