package com.dalmeren.text.view.rangeview;

/**
 * Range picking of the clip views: their callers are told through RangeChangeListener where the
 * two handles stand.
 */
public final class RangeView {

    private RangeView() {
    }

    public interface RangeChangeListener {
        /**
         * left and right are the handles' x in pixels; startPercent and endPercent the chosen part
         * as fractions (0 to 1) of the whole.
         */
        void onRangeChanged(float left, float right, float startPercent, float endPercent);
    }
}
