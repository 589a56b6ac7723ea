/*
 * Shows the title animation panel, which has only its inflated layout and no listeners or data of
 * its own.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class TitleAnimationFragment extends BaseFragment {

    public static TitleAnimationFragment newInstance() {
        return new TitleAnimationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Everything the panel shows comes from this layout alone.
        rootView = inflater.inflate(R.layout.fragment_title_animation, container, false);
        return rootView;
    }
}
