package com.valnero.animation.widget.chat;

/**
 * 语音气泡: a voice message, its sound file and length. While it plays, the step grows every
 * 500 ms and the voice icon cycles through its three frames (chat_voice_1 to 3); at rest it shows
 * the full icon (chat_voice_3).
 */
public class AudioMessageInfo extends MessageInfo {

    public static final int VOICE_ICON_FRAMES = 3;

    private String audioPath;
    private float audioDurationS;
    private boolean isPlaying = false;
    private int playStep = 0;

    public AudioMessageInfo(String audioPath, float audioDurationS) {
        super(MESSAGE_TYPE_AUDIO);
        setPopStyle(POP_STYLE_AUDIO);
        this.audioPath = audioPath;
        this.audioDurationS = audioDurationS;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public float getAudioDurationS() {
        return audioDurationS;
    }

    public void setAudioDurationS(float audioDurationS) {
        this.audioDurationS = audioDurationS;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
        if (!playing) {
            playStep = 0;
        }
    }

    public int getPlayStep() {
        return playStep;
    }

    public void setPlayStep(int playStep) {
        this.playStep = playStep;
    }

    public void nextStep() {
        playStep++;
    }

    /** The name of the voice icon's drawable for the current step. */
    public String getVoiceIcon() {
        if (playStep <= 0) {
            return "chat_voice_" + VOICE_ICON_FRAMES;
        }
        return "chat_voice_" + ((playStep - 1) % VOICE_ICON_FRAMES + 1);
    }
}
