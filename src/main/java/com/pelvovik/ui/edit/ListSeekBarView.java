package com.pelvovik.ui.edit; public class ListSeekBarView extends android.widget.FrameLayout { public ListSeekBarView(android.content.Context c){super(c);} }
