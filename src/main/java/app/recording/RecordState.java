package app.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.demo.recorder.core.RecSdkService;
import com.vecore.models.MusicFilterType;

/**
 * The state of the recording service and the commands sent to it. Commands go to RecSdkService as
 * intents (extra "com.audiosdk.messageType": 2 start, 3 stop, 7 pause, 8 continue, 13 voice effect,
 * 14 audio source, 17 microphone volume, 18 app volume); the service sets the recording and paused
 * flags here, and its local broadcasts ("com.audiosdk.ACTION_MSG") reach the listener.
 */
public final class RecordState {

    /** Hears the recording service. */
    public interface RecordListener {

        void onRecordStarted();

        /** The recorded length so far, ms. */
        void onGetRecordStatus(int time);

        void onMICData(short[] buffer, int length);

        void onAppData(short[] buffer, int length);

        /** The recording failed: the result code (below 0) and its message. */
        void onRecordFailed(int result, String message);

        /** The recording ended and its file is written. */
        void onRecordSaved();
    }

    private static final String ACTION_MSG = "com.audiosdk.ACTION_MSG";
    private static final String EXTRA_TYPE = "com.audiosdk.messageType";

    private static volatile boolean recording;
    private static volatile boolean paused;
    private static RecordListener listener;
    private static BroadcastReceiver receiver;

    private RecordState() {
    }

    /** Whether a recording runs and is not paused. */
    public static boolean isRecording() {
        return recording && !paused;
    }

    /** Whether a recording session runs (paused or not). */
    public static boolean isReady() {
        return recording;
    }

    public static void setRecording(boolean recording) {
        RecordState.recording = recording;
        if (!recording) {
            paused = false;
        }
    }

    public static void setPaused(boolean paused) {
        RecordState.paused = paused;
    }

    private static void send(Context context, int type, Intent extras) {
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClass(context, RecSdkService.class);
        intent.putExtra(EXTRA_TYPE, type);
        register(context);
        context.startService(intent);
    }

    /** Starts recording with the config; extData is the screen capture permission's result, when the source needs it. */
    public static void startCapture(Context context, RecordConfig config, Bundle extData) {
        Intent intent = new Intent();
        intent.putExtra("intent_extra_rec_config", config);
        if (extData != null) {
            intent.putExtra("ar_auth_bundle", extData);
        }
        send(context, 2, intent);
    }

    /** Switches the running recording to the audio source. */
    public static void switchState(Context context, int audioSource, Bundle extData) {
        Intent intent = new Intent();
        intent.putExtra("intent_extra_rec_audio_source", audioSource);
        if (extData != null) {
            intent.putExtra("ar_auth_bundle", extData);
        }
        send(context, 14, intent);
    }

    /** Continues a paused recording. */
    public static void openRecorder(Context context) {
        if (recording) {
            send(context, 8, null);
        }
    }

    public static void pauseRecorder(Context context) {
        if (recording) {
            send(context, 7, null);
        }
    }

    /** Stops the recording; the service writes the file and reports it saved. */
    public static void releaseRecorder(Context context) {
        if (recording) {
            send(context, 3, null);
        }
    }

    public static void closeRecorder(Context context) {
        releaseRecorder(context);
    }

    /** The volume factor (0-100) of the app sound that is recorded. */
    public static void setMode(Context context, int appFactor) {
        if (!recording) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("intent_extra_factor_value", appFactor);
        send(context, 18, intent);
    }

    /** The volume factor (0-100) of the microphone. */
    public static void setOption(Context context, int micFactor) {
        if (!recording) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("intent_extra_factor_value", micFactor);
        send(context, 17, intent);
    }

    public static void setMusicFilter(Context context, MusicFilterType type) {
        if (!recording) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("intent_extra_rec_music_type", type == null ? 0 : type.ordinal());
        send(context, 13, intent);
    }

    /** Sets the listener of the service's broadcasts (null stops hearing them). */
    public static void setListener(RecordListener recordListener) {
        listener = recordListener;
    }

    /** Starts hearing the service's broadcasts, for the listener. */
    private static void register(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                RecordListener l = listener;
                if (l == null) {
                    return;
                }
                switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                    case 9:
                        l.onRecordStarted();
                        break;
                    case 11:
                        l.onGetRecordStatus(intent.getIntExtra("intent_extra_record_duration", 0));
                        break;
                    case 30:
                        l.onMICData(intent.getShortArrayExtra("intent_extra_mic_pcm_data"),
                                intent.getIntExtra("intent_extra_mic_pcm_length", 0));
                        break;
                    case 31:
                        l.onAppData(intent.getShortArrayExtra("intent_extra_mic_pcm_data"),
                                intent.getIntExtra("intent_extra_mic_pcm_length", 0));
                        break;
                    case 6:
                        int result = intent.getIntExtra("result", 0);
                        if (result >= 0) {
                            l.onRecordSaved();
                        } else {
                            l.onRecordFailed(result, intent.getStringExtra("result_msg"));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(receiver, new IntentFilter(ACTION_MSG));
    }

    /** Stops hearing the service. */
    public static void release(Context context) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        listener = null;
    }
}
