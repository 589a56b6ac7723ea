package com.pelvovik.demo.text.widget;


public class SubtitleListView extends android.view.View {
}
