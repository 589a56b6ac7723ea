/*
 * Recognition engine that finds text in a media file through a text search session and passes the
 * resulting text nodes to the callback.
 */
package subtitle;

import android.content.Context;

import com.pelvovik.model.TextNode;
import com.pelvovik.model.bean.FindText;
import com.pelvovik.mvp.model.RecognitionSupport;

import java.util.List;

import asr.AsrEngine;

import asr.AsrCallback;

import com.pelvovik.mvp.model.TextSearchSession;

/***
 * 口播文本
 */
public class FindTextTask implements AsrEngine {
    private final String apiKey;
    private TextSearchSession searchSession;

    public FindTextTask(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void start(Context context, AsrCallback callback, String path) {
        searchSession = new TextSearchSession(RecognitionSupport.getEngine(), RecognitionSupport.getResources());
        searchSession.setApiKey(apiKey);
        searchSession.search(path, (findText, errorMessage) -> {
            onSearchResult(callback, findText, errorMessage);
        });

    }

    private void onSearchResult(AsrCallback callback, FindText findText, String errorMessage) {
        if (callback != null) {
            List<TextNode> textNode = findText != null ? findText.getTextNode() : null;
            // A null result or an empty node list counts as failure, and the search's error
            // message is passed on as it is, which may be null.
            if (textNode != null && textNode.size() > 0) {
                callback.onSuccess(textNode);
            } else {
                callback.onFailed(errorMessage);
            }
            // Once a result is reported the session is dropped, so a later cancel has nothing to
            // stop.
            searchSession = null;
        }
    }

    @Override
    public void cancel() {
        if (searchSession != null) {
            searchSession.cancel();
            searchSession = null;
        }
    }
}
