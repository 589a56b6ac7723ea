package com.pelvovik.ui.edit; public class RulerView extends android.widget.FrameLayout { public RulerView(android.content.Context c){super(c);} }
