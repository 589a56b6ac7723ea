package com.pelvovik.ui.edit; public class DataTimeLineView extends android.widget.FrameLayout { public DataTimeLineView(android.content.Context c){super(c);} }
