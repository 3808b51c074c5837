// Stand-in for SmartRefreshLayout 1.x RefreshLayout (not served); the STATE_* values are this stand-in's own.
package com.scwang.smartrefresh.layout.api;

/**
 * The library interface declares many more calls, autoRefresh among them.
 */
public interface RefreshLayout {
    int STATE_NONE = 0;
    int STATE_PULLING = 1;
    int STATE_RELEASE_TO_START = 2;
    int STATE_WORKING = 3;

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
