// Stand-in for SmartRefreshLayout 1.x ClassicsHeader (not served): a text line showing the refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        onStateChanged(null, RefreshLayout.STATE_NONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, int state) {
        // Other states show the pull text; the library adds refresh-finished and refresh-failed
        // texts.
        setText(state == RefreshLayout.STATE_WORKING ? "正在刷新..."
                : state == RefreshLayout.STATE_RELEASE_TO_START ? "释放立即刷新" : "下拉可以刷新");
    }
}
