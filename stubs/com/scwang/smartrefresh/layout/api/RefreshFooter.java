// Stand-in for com.scwang.smartrefresh.layout.api.RefreshFooter (SmartRefreshLayout 1.x, not served): the
// footer that a RefreshLayout shows while loading more.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
