package asr;

import com.pelvovik.model.TextNode;

import java.util.List;

/** The result of a speech recognition: the timed text, or the failure's message. */
public interface AsrCallback {
    void onSuccess(List<TextNode> textNodes);

    void onFailed(String message);
}
