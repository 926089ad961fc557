/*
 * Holds one shared static focus listener whose callback does nothing on any focus change.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.view.View;

public class FeedBackUtil {
    static View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

}
