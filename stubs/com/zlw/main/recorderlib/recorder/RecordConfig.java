// Stand-in for com.zlw.main.recorderlib.recorder.RecordConfig (RecorderLib, not served by a registry): the
// format of the recorded file.
package com.zlw.main.recorderlib.recorder;

public class RecordConfig {
    public enum RecordFormat {
        MP3(".mp3"), WAV(".wav"), PCM(".pcm");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
