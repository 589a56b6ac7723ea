package com.pelvovik.ui.edit; public class EditDragView extends android.widget.FrameLayout { public EditDragView(android.content.Context c){super(c);} }
