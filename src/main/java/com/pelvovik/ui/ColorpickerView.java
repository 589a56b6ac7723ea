package com.pelvovik.ui; public class ColorpickerView extends android.widget.FrameLayout { public ColorpickerView(android.content.Context c){super(c);} }
