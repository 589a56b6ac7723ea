/*
 * Supplies the numeric mixing, timing, filter and speed settings that the TTS players read.
 */
package app.tts;

public interface TtsSettings {
    int getMixFactor();
    float getStartOffset();
    float getFilterValue();
    float getTrimStart();
    float getSpeed();
    float getMixRatio();
}
