// Stand-in for com.google.mlkit.vision.text.TextRecognizer (ML Kit text recognition, a device-side model not
// served): answers each image with empty text, as the model does for an image without writing.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public class TextRecognizer implements Closeable {
    private final TextRecognizerOptionsInterface options;
    private boolean closed;

    TextRecognizer(TextRecognizerOptionsInterface options) {
        this.options = options;
    }

    public Task<Text> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("TextRecognizer is closed"));
        }
        return Tasks.forResult(new Text(""));
    }

    @Override
    public void close() {
        closed = true;
    }
}
