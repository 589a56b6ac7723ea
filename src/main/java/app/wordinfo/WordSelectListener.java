/*
 * Callback notified with the word information of a selected word.
 */
package app.wordinfo;

import com.pelvovik.model.WordInfoExt;

public interface WordSelectListener {
    void onWordSelected(WordInfoExt wordInfoExt);
}
