/*
 * Runs audio recording in a started, unbound service driven by intents that carry an integer
 * message type. Type 2 starts a recording from a RecordConfig, 3 stops it, 7 and 8 pause and
 * resume, and 13, 14, 17 and 18 adjust the running recorder. Results and audio data go back as
 * local broadcasts with action com.audiosdk.ACTION_MSG, each tagged with its own type. The
 * recorder's CallBack updates RecordState, throttles notification refreshes, and stops the service
 * when recording ends or fails. The MediaProjection sits in a static field readable through
 * getProjection, and onDestroy releases it.
 */
package com.pelvovik.demo.recorder.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vecore.AudioRecord;
import com.vecore.CallBack;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.lib.utils.OSUtil;
import com.vecore.models.MusicFilterType;

import java.util.ArrayList;
import java.util.List;

import app.recording.RecordConfig;
import app.recording.RecordState;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class RecSdkService extends Service {
    /**
     * True once startForeground has run. It prevents a second call and is reset in onDestroy.
     */
    private boolean foregroundStarted;

    private static MediaProjection projection;
    private AudioRecord audioRecord;

    private RecordConfig config;
    /**
     * Latest duration reported by the recorder. It is reused when the notification is rebuilt
     * outside the callback, for example after pause or resume.
     */
    private int recordStatus;
    /**
     * Ensures message type 9 is sent only for the first onRecordStart of this service instance.
     */
    private boolean startNotifyPending = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Needs config set by a type 2 message first. The recorder gets all its settings before
     * startRecording. Any exception is reported as error -3, which sends result -11 and stops the
     * service.
     */
    private void startRecording(MediaProjection projection) {
        audioRecord = new AudioRecord(config.getInSamplerate(),
                config.getBitPerSample(),
                config.getNumChannels(),
                config.getBitrate());
        audioRecord.setCallBack(callBack);
        audioRecord.setMICFactor(config.getMICFactor());
        audioRecord.setAppFactor(config.getAppFactor());
        audioRecord.setFilterType(config.getMusicFilterType());
        audioRecord.setNsLevel(config.getNsLevel());
        try {
            audioRecord.startRecording(this, config.getPath(),
                    config.getAudioSource(),
                    projection);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(-3, e.getMessage());
        }

    }

    /**
     * Returns whether a recorder existed. Clearing the field makes later calls do nothing, such as
     * the one in onDestroy after onFailed.
     */
    private boolean stopRecording() {
        if (null != audioRecord) {
            audioRecord.stop();
            audioRecord = null;
            return true;
        }
        return false;
    }

    /**
     * Needs a recorder to exist; callers reach it only while RecordState reports recording. The
     * outcome is only logged, not reported to the app.
     */
    private void switchAudioSource(int audioSource, MediaProjection projection) {
        boolean flag = audioRecord.swtichAudioSource(audioSource, projection);
        Log.i("RecSdkService", "doSwtich audio source " + (flag ? " success" : " failed"));
    }

    public static MediaProjection getProjection() {
        return projection;
    }

    /**
     * @param value 录制结果
     * @param tip   录制信息
     */
    private void sendResult(int value, String tip) {
        // An empty or null tip sends the result without the result_msg extra.
        if (!TextUtils.isEmpty(tip))
            sendMessage(6, value, new Extra("result_msg", tip));
        else
            sendMessage(6, value);
    }

    /**
     * Only error type -3 keeps its own message and maps to result -11. Every other type becomes
     * result -1 with a fixed message. The service stops itself in both cases.
     */
    private void handleError(int errType, String tip) {
        if (-3 == errType) {
            sendResult(-11, tip);
        } else
            sendResult(-1, "未知错误，不能开始录制");
        stopSelf();
    }

    private void startForeground() {
        if (!foregroundStarted) {
            NotificationHelper.getInstance().startForeground(this, 0);
            foregroundStarted = true;
        }
    }

    /**
     * Sent on every recorder status report, without throttling, as message type 11.
     */
    private void sendRecordDuration(int value) {
        Intent intent = new Intent("com.audiosdk.ACTION_MSG");
        intent.putExtra("com.audiosdk.messageType", 11);
        intent.putExtra("intent_extra_record_duration", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void updateNotification() {
        NotificationHelper.getInstance().showNotification(this, recordStatus);
    }

    /**
     * 发送音频实时数据
     */
    void sendAppData(short[] pData, int length) {
        // sendBroadcastSync delivers the buffer to receivers before returning, on the recorder
        // callback's thread. App data and mic data share the same extra keys and differ only in
        // message type, 31 versus 30.
        Intent intent = new Intent("com.audiosdk.ACTION_MSG");
        intent.putExtra("com.audiosdk.messageType", 31);
        intent.putExtra("intent_extra_mic_pcm_data", pData);
        intent.putExtra("intent_extra_mic_pcm_length", length);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    /**
     * 发送音频实时数据
     */
    void sendMicData(short[] pData, int length) {
        Intent intent = new Intent("com.audiosdk.ACTION_MSG");
        intent.putExtra("com.audiosdk.messageType", 30);
        intent.putExtra("intent_extra_mic_pcm_data", pData);
        intent.putExtra("intent_extra_mic_pcm_length", length);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    /**
     * Callback of Audio Record Result
     */
    private CallBack callBack = new CallBack() {
        // Starts at 0, so the first status report always refreshes the notification.
        long lastStatusUpdate = 0;

        @Override
        public void onRecordStart() {
            RecordState.setRecording(true);
            if (startNotifyPending) {
                sendMessage(9, 0);
                startNotifyPending = false;
            }
            updateNotification();
        }

        @Override
        public void onGetRecordStatus(int duration) {
            sendRecordDuration(duration);
            recordStatus = duration;
            // Notification refreshes are limited to one per 600 ms. After an update at t=1000, a
            // report at t=1400 only broadcasts the duration, while one at t=1600 also rebuilds the
            // notification.
            if (System.currentTimeMillis() - lastStatusUpdate >= 600) {
                lastStatusUpdate = System.currentTimeMillis();
                updateNotification();
            }
        }

        @Override
        public void onRecordEnd() {
            RecordState.setRecording(false);
            // stopSelf leads to onDestroy, which cancels the notification and stops the
            // projection.
            stopSelf();
            sendMessage(6, 0);
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            Log.e("RecSdkService", "onFailed: " + this);
            // The recorder is stopped and cleared before the error is reported, so onDestroy finds
            // nothing left to stop.
            stopRecording();
            handleError(errorCode, errorMsg);
        }

        @Override
        public void onAppData(short[] buffer, int length) {
            sendAppData(buffer, length);
        }

        @Override
        public void onMICData(short[] buffer, int length) {
            sendMicData(buffer, length);
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        LogUtil.i("RecSdkService", "onDestroy: " + this);
        // Teardown runs in this order: the recorder first, then the foreground notification and
        // its flag, then the static projection. The projection is cleared so getProjection no
        // longer returns it.
        stopRecording();
        stopForeground(true);
        foregroundStarted = false;
        NotificationHelper.getInstance().cancelNotification(this);
        if (projection != null) {
            projection.stop();
            projection = null;
        }

        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("RecSdkService", "onStartCommand: " + this + " >" + flags + " startId：" + startId + " intent:" + intent
                + " m_bIsForegroundService: " + foregroundStarted);
        if (null == intent)
            return START_NOT_STICKY;
        int messageType = intent.getIntExtra("com.audiosdk.messageType", 0);
        LogUtil.i("RecSdkService", "onStartCommand: " + messageType);
        // Types 17 and 18 set the microphone and app factors, defaulting to 50 when the extra is
        // missing. They are ignored while no recorder exists.
        if (17 == messageType) {
            if (null != audioRecord) {
                //修改麦克风音量大小
                int factor = intent.getIntExtra("intent_extra_factor_value", 50);
                audioRecord.setMICFactor(factor);
            }
        } else if (18 == messageType) {
            if (null != audioRecord) {
                //修改应用音乐音量大小
                int factor = intent.getIntExtra("intent_extra_factor_value", 50);
                audioRecord.setAppFactor(factor);
            }
        } else if (14 == messageType) {
            int audioSource = intent.getIntExtra("intent_extra_rec_audio_source", 0);
            if (RecordState.isRecording()) {
                if (audioSource >= 2 && null == projection) {
                    Bundle bundle = intent.getBundleExtra("ar_auth_bundle");
                    if (bundle != null) {
                        startForeground();
                        MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        Intent data = new Intent();
                        data.putExtras(bundle);
                        projection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
                        switchAudioSource(audioSource, projection);
                    } else {
                        Log.e("RecSdkService", "onStartCommand: CAPTURE_AUDIO_ALL failed ");
                    }
                } else {
                    switchAudioSource(audioSource, projection);
                }
            } else {
                Log.e("RecSdkService", "onStartCommand:  RecSdkManager.isRecording() " + audioSource);
            }
        } else if (13 == messageType) {
            int musicFilterTypeNumber = intent.getIntExtra("intent_extra_rec_music_type", 0);
            // The number must be a valid index into MusicFilterType.values(). With N values, 0 to
            // N-1 pass and anything else is ignored.
            if (null != audioRecord && musicFilterTypeNumber >= 0 && musicFilterTypeNumber < MusicFilterType.values().length) {
                audioRecord.setFilterType(MusicFilterType.valueOf(musicFilterTypeNumber));
            }
        } else if (messageType == 2) {
            config = (RecordConfig) intent.getSerializableExtra("intent_extra_rec_config");
            // Entering the foreground comes before recording. A source of 2 or more uses a
            // projection built from ar_auth_bundle with RESULT_OK. Without the bundle the config
            // is rewritten to MediaRecorder.AudioSource.MIC and recording starts with no
            // projection, so source 2 with no bundle records from the microphone.
            startForeground();
            if (config.getAudioSource() >= 2) {
                Bundle bundle = intent.getBundleExtra("ar_auth_bundle");
                if (bundle != null) {
                    MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    Intent data = new Intent();
                    data.putExtras(bundle);
                    projection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
                    startRecording(projection);
                } else {
                    config.setAudioSource(MediaRecorder.AudioSource.MIC);
                    startRecording(null);
                }
            } else {
                startRecording(null);
            }
        } else if (messageType == 3) {
            stopRecording();
        } else if (messageType == 7) {
            // Pause is rejected with result -3 unless a recorder is running and not paused. A
            // recorder that refuses to pause also gets -3, and RecordState stays unpaused. The
            // notification is refreshed either way.
            if (null == audioRecord || !audioRecord.isRecording() || audioRecord.isPasuing()) {
                //当前录制已暂停或者未开始录制时，发送错误消息
                sendMessage(6, -3);
            } else {
                if (audioRecord.pauseRecord()) {
                    Log.e("RecSdkService", "onStartCommand: 暂停录制");
                    RecordState.setPaused(true);
                } else {
                    //不能支持暂停录制时，发送错误消息
                    RecordState.setPaused(false);
                    sendMessage(6, -3);
                }
            }
            updateNotification();
        } else if (messageType == 8) {
            // Resume mirrors pause with result -4. It needs a running, paused recorder, and a
            // refused resume leaves RecordState paused.
            if (null == audioRecord || !audioRecord.isRecording() || !audioRecord.isPasuing()) {
                //当前录制未暂停或者未开始录制时，发送错误消息
                sendMessage(6, -4);

            } else {
                if (audioRecord.continueRecord()) {
                    RecordState.setPaused(false);
                    Log.e("RecSdkService", "onStartCommand: 继续录制");
                } else {
                    sendMessage(6, -4);
                }
            }
            updateNotification();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        boolean restkick = OSUtil.is360()
                || OSUtil.isEmui()
                || OSUtil.isMiui()
                || OSUtil.isSmartisan()
                || OSUtil.isFlyme()
                || OSUtil.isOppo() || OSUtil.isVivo();
        Log.e("RecSdkService", "onTaskRemoved: " + this + " >" + rootIntent + " >" + RecordState.isRecording() + " >" + restkick);

        // The do/while(false) lets break skip stopSelf. While recording, the service keeps running
        // and stops only the recorder, and only on the listed systems. When not recording, the
        // service stops itself.
        do {
            if (RecordState.isRecording()) {
                if (restkick) {
                    // 这些厂商系统上移除任务时停止录制
                    stopRecording();
                }
                break;
            }

            stopSelf();
        } while (false);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Every message carries its type and an int result. String extras are added as strings, List
     * extras as string lists, and any other value type is skipped.
     */
    void sendMessage(int msgType, int value, Extra... extras) {
        Intent intent = new Intent("com.audiosdk.ACTION_MSG");
        intent.putExtra("com.audiosdk.messageType", msgType);
        intent.putExtra("result", value);
        if (null != extras && extras.length > 0) {
            for (Extra extra : extras) {
                Object object = extra.value;
                if (object instanceof String) {
                    intent.putExtra(extra.key, extra.value.toString());
                } else if (object instanceof List) {
                    intent.putStringArrayListExtra(extra.key, (ArrayList<String>) object);
                }
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Key/value pair for sendMessage; the constructor accepts only a String value.
     */
    static class Extra {
        public Extra(String str, String value) {
            key = str;
            this.value = value;
        }

        public String key;
        public Object value;
    }

}
