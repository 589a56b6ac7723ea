package com.pelvovik.demo.textToSpeech.fragment;


public class SoundSettingFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
