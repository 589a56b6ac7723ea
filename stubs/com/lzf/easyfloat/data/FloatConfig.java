// Stand-in for com.lzf.easyfloat.data.FloatConfig (EasyFloat, not served by a registry): the settings of one
// floating window that its animators read.
package com.lzf.easyfloat.data;

import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;

public class FloatConfig {
    private OnFloatAnimator floatAnimator;
    private SidePattern sidePattern = SidePattern.DEFAULT;

    public OnFloatAnimator getFloatAnimator() {
        return floatAnimator;
    }

    public void setFloatAnimator(OnFloatAnimator floatAnimator) {
        this.floatAnimator = floatAnimator;
    }

    public SidePattern getSidePattern() {
        return sidePattern;
    }

    public void setSidePattern(SidePattern sidePattern) {
        this.sidePattern = sidePattern;
    }
}
