package com.pelvovik.ui.edit; public class AudioView extends android.widget.FrameLayout { public AudioView(android.content.Context c){super(c);} }
