/*
 * Only the draw state is overridden. Every subclass link is painted #3A89FF without underline,
 * replacing the surrounding text colour.
 */
package com.pritevex.tpzh.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable link in running text: blue, not underlined. Subclasses supply onClick.
 */
public abstract class RecordClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#3A89FF"));
        ds.setUnderlineText(false);
    }
}
