// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

public enum LSOExportType {
    TYPE_ORIGINAL, TYPE_480P, TYPE_540P, TYPE_720P, TYPE_1080P, TYPE_4K
}
