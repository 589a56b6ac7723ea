package com.pelvovik.demo.splice;


public class VideoPreviewLayout extends android.widget.FrameLayout {
}
