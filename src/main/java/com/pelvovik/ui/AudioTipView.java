package com.pelvovik.ui; public class AudioTipView extends android.widget.FrameLayout { public AudioTipView(android.content.Context c){super(c);} }
