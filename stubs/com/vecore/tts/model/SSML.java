// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.tts.model;

/** What to speak: the text, the voice and its locale, and whether word timings are wanted. */
public class SSML {
    private final String synthesisText;
    private final String voiceName;
    private final String voiceLocale;
    private final boolean wordBoundaryEnabled;

    private SSML(Builder b) {
        synthesisText = b.synthesisText;
        voiceName = b.voiceName;
        voiceLocale = b.voiceLocale;
        wordBoundaryEnabled = b.wordBoundaryEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSynthesisText() { return synthesisText; }
    public String getVoiceName() { return voiceName; }
    public String getVoiceLocale() { return voiceLocale; }
    public boolean isWordBoundaryEnabled() { return wordBoundaryEnabled; }

    public static class Builder {
        private String synthesisText;
        private String voiceName;
        private String voiceLocale;
        private boolean wordBoundaryEnabled;

        public Builder synthesisText(String text) { synthesisText = text; return this; }
        public Builder voice(String name, String locale) { voiceName = name; voiceLocale = locale; return this; }
        public Builder wordBoundaryEnabled(boolean enabled) { wordBoundaryEnabled = enabled; return this; }
        public SSML build() { return new SSML(this); }
    }
}
