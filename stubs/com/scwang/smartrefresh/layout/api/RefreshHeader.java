// Stand-in for com.scwang.smartrefresh.layout.api.RefreshHeader (SmartRefreshLayout 1.x, not served): a
// header that a RefreshLayout shows while refreshing; it hands its colours to the layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    int getPrimaryColor();

    int getAccentColor();
}
