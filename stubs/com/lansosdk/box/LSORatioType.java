// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

public enum LSORatioType {
    RATIO_NONE, RATIO_1_1, RATIO_16_9, RATIO_9_16, RATIO_4_3, RATIO_3_4, RATIO_6_7
}
