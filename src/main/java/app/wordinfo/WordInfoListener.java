/*
 * Callback that receives either a word information result or an error.
 */
package app.wordinfo;

import com.pelvovik.model.WordInfoExt;

public interface WordInfoListener {

    void onWordInfo(WordInfoExt wordInfoExt);

    void onError(com.vecore.tts.constant.Error error);

}
