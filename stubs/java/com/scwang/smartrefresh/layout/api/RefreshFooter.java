// Stand-in for SmartRefreshLayout 1.x RefreshFooter (not served).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The library passes old and new RefreshState values to onStateChanged, not one int.
 */
public interface RefreshFooter {
    View getView();

    /** state is one of RefreshLayout.STATE_*. */
    void onStateChanged(RefreshLayout refreshLayout, int state);
}
