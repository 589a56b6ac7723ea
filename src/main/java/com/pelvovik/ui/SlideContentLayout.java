package com.pelvovik.ui; public class SlideContentLayout extends android.view.View { public SlideContentLayout(android.content.Context c){super(c);} }
