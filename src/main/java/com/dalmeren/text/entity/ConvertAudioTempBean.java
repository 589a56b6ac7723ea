package com.dalmeren.text.entity;

import androidx.annotation.Keep;

import com.dalmeren.subtitles.entity.AudioConvertText;

import java.io.Serializable;
import java.util.List;

/**
 * What the audio-to-text screen hands back under "audio_words": the recognised words with their
 * times, and the audio file they belong to.
 */
@Keep
public class ConvertAudioTempBean implements Serializable {
    public List<AudioConvertText> list;
    public String audioPath;
}
