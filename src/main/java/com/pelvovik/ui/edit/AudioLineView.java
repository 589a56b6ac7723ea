package com.pelvovik.ui.edit; public class AudioLineView extends android.widget.FrameLayout { public AudioLineView(android.content.Context c){super(c);} }
