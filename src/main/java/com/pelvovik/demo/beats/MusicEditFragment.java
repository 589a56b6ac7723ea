package com.pelvovik.demo.beats;


public class MusicEditFragment extends com.pelvovik.base.BaseFragment {
}
