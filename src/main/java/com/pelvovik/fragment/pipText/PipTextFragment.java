/*
 * Concrete picture-in-picture text fragment that supplies its layout resource and is built with
 * the collage info and edit flag as arguments.
 */
package com.pelvovik.fragment.pipText;

import android.os.Bundle;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;

public class PipTextFragment extends PipTextRootBaseFragment {

    public static PipTextFragment newInstance(CollageInfo pipInfo, boolean isEdit) {
        // Packs the collage info and edit flag into the fragment arguments, which Android keeps
        // when it recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelable("intent_extra_collections", pipInfo);
        args.putBoolean("edit", isEdit);
        PipTextFragment fragmentTwo = new PipTextFragment();
        fragmentTwo.setArguments(args);
        return fragmentTwo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_fragment_pip_text_layout;
    }
}
