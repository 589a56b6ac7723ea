package com.pelvovik.ui.edit; public class EditAllDragView extends android.widget.FrameLayout { public EditAllDragView(android.content.Context c){super(c);} }
