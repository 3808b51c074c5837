/*
 * Just before each drop-down on API 24 and later, replaces a MATCH_PARENT height with the room
 * from the anchor's bottom to the bottom of the display. Other heights and older versions pass
 * straight through.
 */
package com.pritevex.tpzh.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow whose match-parent height below an anchor works on Android 7.0 and later, where
 * showAsDropDown would otherwise cover the whole screen.
 */
public class MyPopupWindow extends PopupWindow {
    private final boolean fillBelowAnchor;

    public MyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        fillBelowAnchor = height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24 && fillBelowAnchor) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // Example: a display 1920 pixels high and an anchor ending at y 300 give a height of
            // 1620.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
