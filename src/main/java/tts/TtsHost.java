/*
 * Supplies the text and TTS item that the panels read and update.
 */
package tts;

import com.pelvovik.model.tts.TTSItem;

public interface TtsHost {
    TTSItem getTtsItem();

    String getText();

    void setTtsKey(String key);

    void refresh2();

    String getSortId();
}
