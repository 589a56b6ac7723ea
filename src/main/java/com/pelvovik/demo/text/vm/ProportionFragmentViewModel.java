package com.pelvovik.demo.text.vm;


public class ProportionFragmentViewModel extends androidx.lifecycle.ViewModel {
}
