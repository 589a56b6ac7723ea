package com.pelvovik.ui.edit; public class TimelineView extends android.widget.FrameLayout { public TimelineView(android.content.Context c){super(c);} }
