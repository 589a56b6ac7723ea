package localasr;

import com.pelvovik.model.CustomException;

/**
 * Stand-in for the on-device speech recognition engine (a native whisper model runner, not part of
 * this build): a session is built with the audio, the language and the listener, and start reports
 * that no local engine is available, so the subtitle job ends in its failure path.
 */
public class LocalAsrSession {
    private final String audioPath;
    private final String language;
    private final LocalAsrListener listener;
    private volatile boolean stopped;

    private LocalAsrSession(LocalAsrFactory factory) {
        this.audioPath = factory.audioPath;
        this.language = factory.language;
        this.listener = factory.listener;
    }

    public void start() {
        if (stopped || listener == null) {
            return;
        }
        listener.onFail(new CustomException(-1,
                "local speech recognition is not available (audio " + audioPath + ", language " + language + ")"));
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
    }

    /** Builds a session. */
    public static class LocalAsrFactory {
        private String audioPath;
        private String language;
        private LocalAsrListener listener;

        public static LocalAsrFactory instance() {
            return new LocalAsrFactory();
        }

        public LocalAsrFactory audioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public LocalAsrFactory language(String language) {
            this.language = language;
            return this;
        }

        public LocalAsrFactory listener(LocalAsrListener listener) {
            this.listener = listener;
            return this;
        }

        public LocalAsrSession build() {
            return new LocalAsrSession(this);
        }
    }
}
