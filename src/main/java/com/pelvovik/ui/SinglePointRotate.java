package com.pelvovik.ui; public class SinglePointRotate extends android.widget.FrameLayout { public SinglePointRotate(android.content.Context c){super(c);} }
