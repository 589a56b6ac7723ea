/*
 * Feature gate for sharing and editing; isEnabled always returns false.
 */
package com.dalmeren.data;

public final class FeatureSwitch {
    /**
     * 是否启用分享、编辑等功能
     */
    public static boolean isEnabled() {
        return false;
    }

}
