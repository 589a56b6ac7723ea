// Stand-in for com.lzf.easyfloat.enums.SidePattern (EasyFloat, not served by a registry): which screen side a
// floating window keeps to.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, LEFT, RIGHT, TOP, BOTTOM, RESULT_LEFT, RESULT_RIGHT, RESULT_TOP, RESULT_BOTTOM,
    RESULT_HORIZONTAL, RESULT_VERTICAL, RESULT_SIDE, AUTO_HORIZONTAL, AUTO_VERTICAL, AUTO_SIDE
}
