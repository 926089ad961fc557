package com.belbetra.cm.util;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * A typeface style and a text colour in one span, each applied when its flag is set.
 */
public class MyStyleSpan extends StyleSpan {
    private final boolean applyStyle;
    private final boolean applyColor;
    private final int color;

    public MyStyleSpan(int style, boolean applyStyle, boolean applyColor, int color) {
        super(style);
        this.applyStyle = applyStyle;
        this.applyColor = applyColor;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (applyStyle) {
            super.updateDrawState(ds);
        }
        if (applyColor) {
            ds.setColor(color);
        }
    }
}
