package com.pelvovik.demo.splice;


public class ExtDragLayout extends android.widget.FrameLayout {
}
