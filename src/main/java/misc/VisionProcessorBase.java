/*
 * Turns bitmaps into detection tasks and delivers their results on the main thread. analyze wraps
 * the bitmap with rotation 0, and a subclass supplies the task through detectInImage. Listeners
 * run through a guarded executor, so stop cuts off any result still in flight.
 */
package misc;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;

public abstract class VisionProcessorBase<T> implements BitmapAnalyzer {

    private final GuardedExecutor executor = new GuardedExecutor(TaskExecutors.MAIN_THREAD);

    protected VisionProcessorBase(Context context) {
        // Empty
    }

    private void onSuccessInternal(Object results) {
        // The cast is unchecked, but the listener is registered on a Task<T>, so the value is a T.
        onDetectionSuccess((T) results);
    }

    private void onFailureInternal(Exception e) {
        onDetectionFailure(e);
    }

    protected abstract Task<T> detectInImage(InputImage image);

    private Task<T> processImage(InputImage image) {
        Task<T> task;
        task = detectInImage(image);
        return attachListeners(task);
    }

    private Task<T> attachListeners(Task<T> task) {
        return task
                .addOnSuccessListener(executor, this::onSuccessInternal)
                .addOnFailureListener(executor, this::onFailureInternal);
    }

    protected abstract void onDetectionFailure(@NonNull Exception e);

    protected abstract void onDetectionSuccess(@NonNull T t);

    @Override
    public void analyze(@NonNull Bitmap data) {
        // The returned task is not kept, so results reach subclasses only through the listeners.
        processImage(InputImage.fromBitmap(data, 0));
    }

    @Override
    public void stop() {
        executor.shutdown();
    }
}
