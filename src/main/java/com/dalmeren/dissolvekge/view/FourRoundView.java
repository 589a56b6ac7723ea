package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalmeren.view.RoundAngleImageView;

/** A grid cell of the blend screen's layout choice: an image with its four corners rounded. */
public class FourRoundView extends RoundAngleImageView {

    public FourRoundView(Context context) {
        super(context);
    }

    public FourRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
