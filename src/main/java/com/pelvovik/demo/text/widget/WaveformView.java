package com.pelvovik.demo.text.widget;


public class WaveformView extends android.view.View {
}
