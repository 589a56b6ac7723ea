package com.pelvovik.demo.textToSpeech.fragment;


public class CopywritingMaterialsFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
