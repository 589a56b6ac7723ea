package com.pelvovik.ui; public class TrackView extends android.widget.FrameLayout { public TrackView(android.content.Context c){super(c);} }
