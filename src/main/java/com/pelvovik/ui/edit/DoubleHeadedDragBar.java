package com.pelvovik.ui.edit; public class DoubleHeadedDragBar extends android.widget.FrameLayout { public DoubleHeadedDragBar(android.content.Context c){super(c);} }
