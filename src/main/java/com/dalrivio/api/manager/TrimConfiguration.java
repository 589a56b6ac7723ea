package com.dalrivio.api.manager;

import android.graphics.Color;

/**
 * Settings of the trim screen: the texts and colour of its buttons and the fixed trim length
 * (seconds).
 */
public class TrimConfiguration {

    public String buttonCancelText = null;
    public String buttonConfirmText = null;
    public int buttonColor = Color.WHITE;
    public int trimDuration1 = 2;
}
