package com.pelvovik.ui.edit; public class DataGroupView extends android.widget.FrameLayout { public DataGroupView(android.content.Context c){super(c);} }
