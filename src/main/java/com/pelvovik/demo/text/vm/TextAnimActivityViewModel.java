package com.pelvovik.demo.text.vm;


public class TextAnimActivityViewModel extends androidx.lifecycle.ViewModel {
}
