/*
 * A HorizontalScrollView whose only child is a TabStrip; each Tab owns a FrameLayout that is added
 * to the strip with weight 1. A click on a tab's view calls selectTab. selectTab updates
 * selectedTab, sets the selected state of every tab view, redraws the strip, then notifies
 * listeners. TabStrip reads selectedTab in dispatchDraw to place the indicator, so selection has
 * to go through selectTab for the drawing to stay in step. Listeners are notified over copies of
 * the list.
 */
package com.pritevex.tpzh.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs of equal width with an indicator under the selected one. The first tab added is
 * selected. Tapping a tab selects it; tapping the selected tab reports a reselect. A tab shows its
 * text, or its custom view when one is set; the tab's view gets the selected state, so colour
 * state lists in a custom view follow the selection.
 */
public class TabLayout extends HorizontalScrollView {
    /**
     * A tab's index in this list equals its position field, assigned in addTab. Nothing here
     * removes tabs, so positions stay valid.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final TabStrip strip;
    /**
     * Null only until the first addTab.
     */
    private Tab selectedTab;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, so the weighted tabs
        // fill it even when their content is narrow.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        // Converts dp to pixels with the display density and truncates; for example 2 dp at
        // density 3 gives 6 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The returned tab is not shown and has position -1 until it is passed to addTab.
     */
    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        // The position is read before the add, so the first tab gets 0, the second 1, and so on.
        tab.position = tabs.size();
        tabs.add(tab);
        // Width 0 with weight 1 splits the strip equally among the tabs, whatever their text
        // length.
        strip.addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        // Only the first tab added is selected automatically. Listeners registered after that
        // addTab never receive its onTabSelected.
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public Tab getTabAt(int index) {
        // An index out of range returns null instead of throwing.
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab == null ? -1 : selectedTab.position;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // Null and duplicate listeners are ignored, so each registered listener hears each event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Called from tab clicks and from addTab. When the selection changes, onTabUnselected for the
     * old tab always fires before onTabSelected for the new one. Selecting the current tab only
     * reports a reselect, and no state changes.
     */
    void selectTab(Tab tab) {
        Tab old = selectedTab;
        if (old == tab) {
            // Iterating a copy lets a listener register another listener during the callback
            // without a ConcurrentModificationException.
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        // The FrameLayout passes its selected state to its children. The TextView's colour state
        // list, and any custom view, then follow the selection.
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
        }
        // Invalidates the strip so dispatchDraw moves the indicator under the new tab.
        strip.invalidate();
        if (old != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabUnselected(old);
            }
        }
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            l.onTabSelected(tab);
        }
    }

    public static class Tab {
        private final TabLayout parent;
        private final FrameLayout view;
        private final TextView textView;
        private CharSequence text;
        private View customView;
        private int position = -1;

        Tab(TabLayout parent) {
            this.parent = parent;
            Context context = parent.getContext();
            view = new FrameLayout(context);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tab.this.parent.selectTab(Tab.this);
                }
            });
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The selected entry is listed first because the first matching state set wins, and
            // the empty set matches every state. The text is #3A89FF when selected and #666666
            // otherwise.
            textView.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                    new int[]{Color.parseColor("#3A89FF"), Color.parseColor("#666666")}));
            view.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public Tab setText(CharSequence text) {
            // The text is kept in a field, so getText still returns it while a custom view hides
            // the TextView.
            this.text = text;
            textView.setText(text);
            return this;
        }

        public CharSequence getText() {
            return text;
        }

        public View getCustomView() {
            return customView;
        }

        public void setCustomView(View customView) {
            // The previous custom view is removed first, so a tab never holds more than one.
            if (this.customView != null) {
                view.removeView(this.customView);
            }
            this.customView = customView;
            if (customView != null) {
                // A view can have only one parent, so it is detached from its current parent
                // before being added here.
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                textView.setVisibility(View.GONE);
                view.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Copies the tab's current selection into the new view, since it was not yet a
                // child when setSelected last ran.
                customView.setSelected(view.isSelected());
            } else {
                // Passing null brings back the TextView with the stored text.
                textView.setVisibility(View.VISIBLE);
            }
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Holds the tab views and draws the indicator under the selected one, as wide as its content.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // Clears the will-not-draw flag so the strip takes part in drawing; its only own
            // content is the indicator painted in dispatchDraw.
            setWillNotDraw(false);
            indicatorPaint.setColor(Color.parseColor("#3A89FF"));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, so the indicator is painted over the tab views.
            super.dispatchDraw(canvas);
            // Nothing is drawn before the first tab is added, or while the selected tab's view is
            // not a child of this strip.
            if (selectedTab == null || selectedTab.view.getParent() != this) {
                return;
            }
            FrameLayout tabView = selectedTab.view;
            View content = selectedTab.customView != null ? selectedTab.customView : selectedTab.textView;
            // A content width of 0 (not laid out yet) falls back to the full tab width. Example: a
            // tab 360 wide at left 360 with text 120 wide gives center 540. That yields a bar from
            // 480 to 600, 2 dp high at the strip's bottom edge.
            int contentWidth = content.getWidth() > 0 ? content.getWidth() : tabView.getWidth();
            int center = tabView.getLeft() + tabView.getWidth() / 2;
            int height = dp(2);
            canvas.drawRect(center - contentWidth / 2f, getHeight() - height, center + contentWidth / 2f, getHeight(), indicatorPaint);
        }
    }
}
