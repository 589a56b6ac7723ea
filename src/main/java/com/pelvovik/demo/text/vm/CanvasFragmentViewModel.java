package com.pelvovik.demo.text.vm;


public class CanvasFragmentViewModel extends androidx.lifecycle.ViewModel {
}
