package com.pelvovik.demo.musicvideo.fragemnt;


public class RecommendFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
