package com.pelvovik.demo.splice;


public class SpliceModeFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
