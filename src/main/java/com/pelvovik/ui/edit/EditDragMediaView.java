package com.pelvovik.ui.edit; public class EditDragMediaView extends android.widget.FrameLayout { public EditDragMediaView(android.content.Context c){super(c);} }
