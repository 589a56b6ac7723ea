/*
 * Adds to the voice callback: setting speech parameters, choosing a background track, and asking
 * whether background mode is on.
 */
package app.subtitle2;

import tts.NetworkMediaItem;

public interface TtsSubtitleEditor extends TtsSubtitleCallback {



    void updateVoiceParams(int speed, float pitch, float volume, int speakChar, int personSex, int languageId);

    void setBackgroundTrack(NetworkMediaItem item);

    boolean isBackground();

}
