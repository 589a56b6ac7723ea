package com.pelvovik.demo.text.fragment;


public class ProportionFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
