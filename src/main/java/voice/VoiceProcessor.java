/*
 * Makes a voice-changed copy of an audio file beside the original and reports its path through
 * ProcessListener. processVoice takes one of three paths. It keeps the input for the original
 * voice, reuses a non-empty earlier result, or starts a VoiceChanger on a new thread, set up from
 * the VoiceType's rate, pitch and tempo.
 */
package voice;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import ij.VoiceChanger;

import java.io.File;
import java.io.IOException;

public class VoiceProcessor {

    private String inputPath;
    private String outputPath;
    private ProcessListener listener;

    public VoiceProcessor(String path, ProcessListener listener) {
        this.listener = listener;
        inputPath = path;
    }

    public void processVoice(final VoiceType vt) {
        // The original voice sets outputPath to the input and returns without calling the
        // listener.
        if (vt.isOrigin()) {
            outputPath = inputPath;
            return;
        }
        File inFile = new File(inputPath);
        // The type flag is prefixed to the file name, e.g. /a/rec.wav with _keai_ becomes
        // /a/_keai_rec.wav.
        final String target = inFile.getParent() + File.separator+ vt.typeFlag + inFile.getName();

        if (FileUtils2.exists(target) && new File(target).length() != 0) { // 已有非空的处理结果则直接使用
            outputPath = target;
            if (listener != null) {
                listener.onSuccess(target);
            }
            return;
        }

        try {
            VoiceChanger voiceChanger = new VoiceChanger(0, inputPath,
                    target, vt.tempoChange, vt.pitchSemi);
            voiceChanger.setCallback(new VoiceChanger.ProcessCallback() {
                @Override
                public void onStage(int stage) {

                }

                @Override
                public void onProgress(int stage, double percent, long elapsed_milis) {
                    Logger.debug("xyz", "变声处理进度：" + percent);
                }

                @Override
                public void onDone(boolean flag) {
                    // outputPath changes only here, once processing is reported done, not when the
                    // thread starts.
                    outputPath = target;
                    Logger.info("xyz", "变声处理完成：" + outputPath);
                    if (listener != null) {
                        listener.onSuccess(target);
                    }
                }

                @Override
                public void onError(String error) {
                    Logger.debug("xyz", "变音处理失败：" + error);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
            voiceChanger.setChannels(1);
            voiceChanger.setRate(vt.rateChange);
            voiceChanger.setPitch(vt.pitchSemi);
            voiceChanger.setTempo(vt.tempoChange);
            Thread thread = new Thread(voiceChanger);
            thread.start();
            // prepare runs on the calling thread after the worker thread has started, and an
            // IOException is only printed, with no listener call.
            voiceChanger.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface ProcessListener{
        void onSuccess(String path);
        void onFailure();
    }
}
