package callback;

/** Told where the audio taken out of a video was written, or that taking it out failed. */
public interface AudioExtractCallback {

    void onSuccess(String audioPath);

    void onError(String error);
}
