package com.pelvovik.ui.edit; public class EditZoomRelativeLayout extends android.widget.FrameLayout { public EditZoomRelativeLayout(android.content.Context c){super(c);} }
