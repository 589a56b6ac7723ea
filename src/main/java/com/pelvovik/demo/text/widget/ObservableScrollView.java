package com.pelvovik.demo.text.widget;


public class ObservableScrollView extends android.widget.ScrollView {
}
