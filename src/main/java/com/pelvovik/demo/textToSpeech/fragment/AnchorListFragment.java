package com.pelvovik.demo.textToSpeech.fragment;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;

/**
 * The dubbing voices by language: the picked voice (or the one asked to audition) becomes the
 * host's voice.
 */
public class AnchorListFragment extends CategoryListFragment {

    public static AnchorListFragment newInstance(String typeUrl, String dataUrl) {
        AnchorListFragment fragment = new AnchorListFragment();
        fragment.setArguments(args(typeUrl, dataUrl));
        return fragment;
    }

    @Override
    protected String getDataType() {
        return "edge_tts_language";
    }

    @Override
    public void onItemClick(int position, Object item, ISortApi currentCartoon) {
        if (host != null && item instanceof ItemVoice) {
            host.applyVoice((ItemVoice) item);
        }
    }
}
