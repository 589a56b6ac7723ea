package callback;

/**
 * Told when VideoUtils has extracted or copied a video's audio track: the path of the audio file
 * written, or that it failed.
 */
public interface AudioExtractCallback {
    void onSuccess(String audioPath);

    void onError(String error);
}
