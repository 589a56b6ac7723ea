/*
 * Wraps the network TTS service in static helpers. synthesize is synthesizeWithBoundary with word
 * boundaries turned off; synthesizeWithBoundary builds a service writing to outputPath and sends
 * one SSML request with the text and voice, and results arrive through the given Callback.
 * showErrorToast turns a service Error into a user message.
 */
package tts;

import android.content.Context;

import com.pelvovik.R;
import com.vecore.tts.Callback;
import com.vecore.tts.TTSService;
import com.vecore.tts.constant.Error;
import com.vecore.tts.model.SSML;

import app.media.TimeUtils;

public class TtsUtil {
    public static void synthesize(String text,
                                  String languageCode,
                                  String locale,
                                  String outputPath,
                                  Callback listener) {
        synthesizeWithBoundary(text, languageCode, locale, outputPath, false, listener);
    }

    public static void synthesizeWithBoundary(String text,
                                              String languageCode,
                                              String locale,
                                              String outputPath,
                                              boolean wordBoundaryEnabled,
                                              Callback wordBoundaryListener) {
        // A new service is built on each call; languageCode is both the first voice argument and
        // the last argument to sendText.
        TTSService.builder()
                .outPath(outputPath)
                .build()
                .sendText(SSML.builder()
                        .synthesisText(text)
                        .voice(languageCode, locale)
                        .wordBoundaryEnabled(wordBoundaryEnabled)
                        .build(), wordBoundaryListener, languageCode);
    }

    /**
     * Error.waiting shows nothing; net shows the network message, createFile its own message, and
     * send or any other error the recognition-failed message.
     */
    public static void showErrorToast(Context context, Error error) {
        if (error == Error.net) {
            TimeUtils.showMessage(context, R.string.please_check_network);
        } else if (error == Error.send) {
            TimeUtils.showMessage(context, R.string.auto_recognition_failed);
        } else if (error == Error.waiting) {
        } else if (error == Error.createFile) {
            TimeUtils.showMessage(context, R.string.vemultitrack_tts_text_language);
        } else {
            TimeUtils.showMessage(context, R.string.auto_recognition_failed);
        }
    }
}
