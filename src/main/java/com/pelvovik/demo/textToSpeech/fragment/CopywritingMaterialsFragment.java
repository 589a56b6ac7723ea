/*
 * Lists server items of the speech_text type through CategoryListFragment and hands a picked
 * NetworkMediaItem to the host's setBackgroundTrack.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import com.pelvovik.model.ISortApi;

import app.subtitle2.TtsSubtitleEditor;
import tts.NetworkMediaItem;

/**
 * Ready-made texts by category: the picked text replaces the host's text.
 */
public class CopywritingMaterialsFragment extends CategoryListFragment {

    public static CopywritingMaterialsFragment newInstance(String typeUrl, String dataUrl) {
        CopywritingMaterialsFragment fragment = new CopywritingMaterialsFragment();
        fragment.setArguments(args(typeUrl, dataUrl));
        return fragment;
    }

    @Override
    protected String getDataType() {
        return "speech_text";
    }

    @Override
    public void onItemClick(int position, Object item, ISortApi currentCartoon) {
        // Other hosts and item types are ignored, so a pick has no effect unless the activity is a
        // TtsSubtitleEditor.
        if (host instanceof TtsSubtitleEditor && item instanceof NetworkMediaItem) {
            ((TtsSubtitleEditor) host).setBackgroundTrack((NetworkMediaItem) item);
        }
    }
}
