package com.pelvovik.demo.text.fragment;


public class MusicFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
