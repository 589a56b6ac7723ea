package com.pelvovik.api;

import com.pelvovik.model.TextNode;

import java.util.ArrayList;

/**
 * Result of a speech-to-text run: the recognised nodes on the whole timeline, or the failure's
 * message (null when nothing was recognised).
 */
public interface TextCallback {

    void onSuccess(ArrayList<TextNode> nodes);

    void onFailed(String message);
}
