package com.dalrivio.lite.base;

import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.utils.TimeFormatUtils;

/**
 * Base of the lite tool screens (compress, reverse, transcode, matting...): the editing screens' base
 * and the player's position label.
 */
public abstract class LiteBaseActivity extends BaseActivity {

    /** "mm:ss.t" of a player position in milliseconds. */
    protected String getPositionText(int ms) {
        return TimeFormatUtils.format(Math.max(0, ms), false, true);
    }
}
