package com.pelvovik.demo.text.fragment;


public class InscriptionLibraryFragment extends com.pelvovik.fragment.edit.BaseFragment {
}
