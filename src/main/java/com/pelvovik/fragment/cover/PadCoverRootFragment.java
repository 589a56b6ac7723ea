package com.pelvovik.fragment.cover;

import android.os.Bundle;

/**
 * The cover editor on pads: the phone cover editor whose subtitle and sticker panels hide their
 * own bottom menu (CoverRootBaseFragment checks for this type).
 */
public class PadCoverRootFragment extends CoverRootFragment {

    public static PadCoverRootFragment newInstance() {
        PadCoverRootFragment fragment = new PadCoverRootFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }
}
