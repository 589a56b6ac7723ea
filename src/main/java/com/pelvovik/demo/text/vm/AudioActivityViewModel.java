package com.pelvovik.demo.text.vm;


public class AudioActivityViewModel extends androidx.lifecycle.ViewModel {
}
