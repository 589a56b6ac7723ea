// Stand-in for localasr.LocalAsrSession, the wrapper of the on-device Whisper speech recognizer (a native
// engine with its model files, which no registry serves): a session is built as the app builds it, and
// started it tells its listener that local recognition is not available here.
package localasr;

import com.pelvovik.model.CustomException;

public class LocalAsrSession {

    private final String audioPath;
    private final String language;
    private final LocalAsrListener listener;
    private boolean stopped;

    private LocalAsrSession(LocalAsrFactory factory) {
        audioPath = factory.audioPath;
        language = factory.language;
        listener = factory.listener;
    }

    public void start() {
        if (!stopped && listener != null) {
            listener.onFail(new CustomException(-1, "local speech recognition is not available: " + audioPath));
        }
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
    }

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
