// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor.archApi;

import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;

/**
 * The engine's audio jobs. It has no codec: each job writes its output file as a copy of its
 * first input media and returns that path (null when the input can't be read).
 */
public class AudioEditor extends VideoEditor {

    public String executeCutAudio(String src, String dst, float startS, float durationS) {
        return copyJob(src, dst);
    }

    /** Cuts src into a new file in the box folder. */
    public String executeCutAudio(String src, float startS, float durationS) {
        return copyJob(src, LanSongFileUtil.createFile(LanSongFileUtil.getFileSuffix(src)));
    }

    /** The quick cut, on the nearest frames. */
    public String executeCutAudioFast(String src, String dst, float startS, float durationS) {
        return copyJob(src, dst);
    }

    /** The exact cut, decoding and encoding again. */
    public String executeCutAudioNormal(String src, String dst, float startS, float durationS) {
        return copyJob(src, dst);
    }

    public String executeConvertWavToMp3(String wavPath, int sampleRate) {
        return copyJob(wavPath, LanSongFileUtil.createFile("mp3"));
    }

    /** Converts audio to a mono WAV (sampleRate below 1 keeps the source's rate). */
    public String executeConvertToMonoWav2(String audioPath, int sampleRate) {
        return copyJob(audioPath, LanSongFileUtil.createFile("wav"));
    }

    public String executeConvertToMp3(String audioPath, int sampleRate) {
        return copyJob(audioPath, LanSongFileUtil.createFile("mp3"));
    }

    public String changeAudioSpeed(String src, String dst, float speed) {
        return copyJob(src, dst);
    }

    public String changeAudioVolume(String src, String dst, float volume) {
        return copyJob(src, dst);
    }

    /** Fades the audio in and out over the given seconds, of durationS in all. */
    public String audioFadeInFadeOut(String src, String dst, float fadeInS, float fadeOutS, float durationS) {
        return copyJob(src, dst);
    }

    public String executeChangeAudioChannel(String src, String dst, int channels) {
        return copyJob(src, dst);
    }

    public String executeVideoMergeAudio(String videoPath, String audioPath, float videoVolume, float audioVolume) {
        return copyJob(videoPath, LanSongFileUtil.newMp4PathInBox());
    }

    /**
     * Puts the audio of audioSource under the picture of video into a new file, a copy of video
     * here; deleteVideo removes video afterwards.
     */
    public static String mergeAudioNoCheck(String audioSource, String video, boolean deleteVideo) {
        String out = new AudioEditor().copyJob(video, LanSongFileUtil.newMp4PathInBox());
        if (out != null && deleteVideo) {
            new File(video).delete();
        }
        return out;
    }
}
