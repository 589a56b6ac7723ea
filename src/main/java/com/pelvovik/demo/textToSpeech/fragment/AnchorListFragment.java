package com.pelvovik.demo.textToSpeech.fragment;


public class AnchorListFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
