// Stand-in for SmartRefreshLayout 1.x ClassicsFooter (not served): a text line showing the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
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
        // Other states show the pull text; the library adds finished, failed and no-more-data
        // texts.
        setText(state == RefreshLayout.STATE_WORKING ? "正在加载..."
                : state == RefreshLayout.STATE_RELEASE_TO_START ? "释放立即加载" : "上拉加载更多");
    }
}
