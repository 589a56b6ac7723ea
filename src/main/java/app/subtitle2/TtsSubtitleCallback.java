/*
 * Contract between a voice picker and its host: read the current voice and text, apply a chosen
 * voice, and confirm.
 */
package app.subtitle2;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

public interface TtsSubtitleCallback {


    ItemVoice getVoice();

    String getText();

    void applyVoice(ItemVoice itemVoice);

    void onSure();
}
