/*
 * Runs ML Kit text recognition on bitmaps through the shared vision base. detectInImage hands each
 * image to the recognizer, and the base routes the task result to onDetectionSuccess or
 * onDetectionFailure. Those methods forward it to the optional listener.
 */
package misc;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class TextRecognitionProcessor extends VisionProcessorBase<Text> {

    private final TextRecognizer recognizer;

    private TextListener listener;

    public TextRecognitionProcessor(Context context, TextRecognizerOptionsInterface textRecognizerOptions, TextListener listener) {
        super(context);
        recognizer = TextRecognition.getClient(textRecognizerOptions);
        this.listener = listener;
    }

    @Override
    protected Task<Text> detectInImage(InputImage image) {
        return recognizer.process(image);
    }

    @Override
    protected void onDetectionFailure(@NonNull Exception e) {
        // With a null listener, results and errors are dropped silently.
        if (listener != null) {
            listener.onFailure(e);
        }
    }

    @Override
    protected void onDetectionSuccess(@NonNull Text text) {
        if (listener != null) {
            listener.onTextRecognized(text);
        }
    }

    @Override
    public void stop() {
        // The base stops delivering results first, and then the recognizer is closed, so no
        // listener callback runs after stop.
        super.stop();
        recognizer.close();
    }

    public interface TextListener {
        void onTextRecognized(Text text);

        void onFailure(Exception e);
    }
}
