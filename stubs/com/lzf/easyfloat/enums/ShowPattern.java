// Stand-in for com.lzf.easyfloat.enums.ShowPattern (EasyFloat, not served by a registry): when a floating
// window shows.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
