package com.pelvovik.ui; public class WaveformView extends android.widget.FrameLayout { public WaveformView(android.content.Context c){super(c);} }
