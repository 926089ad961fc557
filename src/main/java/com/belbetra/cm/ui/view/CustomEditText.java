/*
 * An EditText whose text size is in raw pixels scaled by HFModesManager.getMinScale(). The base
 * size comes from index 5 of the FixLinerLayout attributes, from a constructor argument, or
 * defaults to 30, and every path goes through setSize.
 */
package com.belbetra.cm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.nv.mtq.R;

public class CustomEditText extends EditText{
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomEditText(Context context) {
        super(context);
        init(null);
    }
    
    /**
     * Skips init, so XML attributes are not read and the given base size is scaled directly.
     */
    public CustomEditText(Context context, int textSize) {
        super(context);
        setSize(textSize);
    }

    private void init(AttributeSet attrs) {
        int textSize = 30;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.FixLinerLayout, 0, 0);
            // The attribute is read by position 5 of the styleable, not by name; the default is
            // 30.
            textSize = a.getInteger(5, 30);
            a.recycle();
        }
        setSize(textSize);
    }
    
    private void setSize(int textSize) {
        // The base is multiplied by the shared minimum scale: with a scale of 0.5, a base of 30
        // becomes 15 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, HFModesManager.getMinScale()
                * textSize);
    }
    
    /**
     * This int overload applies the scaling; calls that pass a float still reach the inherited
     * unscaled setter.
     */
    public void setTextSize(int textSize) {
        setSize(textSize);
    }
}
