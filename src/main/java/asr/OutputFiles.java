package asr;

import java.io.File;

import subtitle.FasterWhisperTask;
import subtitle.FindTextTask;
import subtitle.FunAsrTask;
import subtitle.LocalAsrTask;

/**
 * Picks the speech recognizer for the configured ASR model, and the suffix of the cached result
 * that each one writes. The keys are those of the language lists: "funasr", "fast-whisper",
 * "asr_tencent", or the path of a local model file.
 */
public class OutputFiles {

    public static AsrEngine createEngine(String asrModel, String model) {
        if ("funasr".equals(asrModel)) {
            return new FunAsrTask();
        }
        if ("fast-whisper".equals(asrModel)) {
            return new FasterWhisperTask(model);
        }
        if (asrModel != null && new File(asrModel).isFile()) {
            return new LocalAsrTask(asrModel);
        }
        return new FindTextTask(model);
    }

    /** The cached result's suffix: the server tasks return SRT, the others their own text. */
    public static String extension(AsrEngine engine) {
        if (engine instanceof FunAsrTask || engine instanceof FasterWhisperTask) return "srt";
        if (engine instanceof LocalAsrTask) return "local";
        return "txt";
    }

    private OutputFiles() {
    }
}
