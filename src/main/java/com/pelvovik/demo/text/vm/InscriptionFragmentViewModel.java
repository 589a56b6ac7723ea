package com.pelvovik.demo.text.vm;


public class InscriptionFragmentViewModel extends androidx.lifecycle.ViewModel {
}
