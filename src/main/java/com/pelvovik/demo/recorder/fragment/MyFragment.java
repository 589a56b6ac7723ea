package com.pelvovik.demo.recorder.fragment;

import com.pelvovik.fragment.edit.BaseFragment;

/**
 * The recorder's "mine" tab. The recorder screen only keeps a reference to it and clears it when
 * it is destroyed; the tab itself has no content of its own.
 */
public class MyFragment extends BaseFragment {
}
