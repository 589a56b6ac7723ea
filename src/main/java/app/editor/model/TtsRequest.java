/*
 * Request body for speech synthesis: text, audio format, voice and tuning values. Pitch, speech
 * rate and volume start at 50 and the sample rate at "16000" as a string, while sentence, format
 * and voice type stay null until set. toString serializes the object to JSON through JsonUtils.
 */
package app.editor.model;

import com.dalmeren.request.ReqParamBody;

import app.util.JsonUtils;

public class TtsRequest implements ReqParamBody {

    private String sentence;	         //合成语音的文本
    private String format;            //返回的音频格式
    private String voiceType;       //发音人选择参数
    /**
     * No range check is made here, and the setters store any int as given.
     */
    private int pitchRate = 50;         //音调
    private int speechRate = 50;        //语速
    private int volume = 50; 	         //音量
    /**
     * Stored as text rather than a number, so setSampleRate takes a string such as "16000".
     */
    private String sampleRate = "16000";		     //音频采样率



    public String getFormat() {
        return format;
    }

    public int getPitchRate() {
        return pitchRate;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public String getSentence() {
        return sentence;
    }

    public int getSpeechRate() {
        return speechRate;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public int getVolume() {
        return volume;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setPitchRate(int pitchRate) {
        this.pitchRate = pitchRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
