// Stand-in for SmartRefreshLayout 1.x RefreshHeader (not served).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The library passes old and new RefreshState values to onStateChanged, not one int.
 */
public interface RefreshHeader {
    View getView();

    /** state is one of RefreshLayout.STATE_*. */
    void onStateChanged(RefreshLayout refreshLayout, int state);
}
