/*
 * Static wrappers around InputMethodManager that show, hide or toggle the soft keyboard for an
 * activity or a specific view. Each call fetches the manager from the given activity's system
 * services. The no-argument hide resolves the activity from HFModesManager's current context and
 * then delegates to the single-activity hide.
 */
package com.belbetra.cm.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cnv.hf.widgets.HFModesManager;

public class CldInputMethodHelper {
    
    /**
     * Does no null checks, so a null activity throws here.
     */
    public static void showSoftInput(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * A null activity or EditText makes this a no-op. The toggle runs only if the show request fails.
     */
    public static void showSoftInput(Activity activity, EditText mEdit) {
        if ((activity != null) && (mEdit != null)) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED)) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

    }
    
    /**
     * Skips the work when isSoftInputShow is false. Otherwise it hides using the window token of
     * whatever view holds focus, and does nothing if no view has focus.
     */
    public static void hideSoftInput(Activity activity) {
    	if(isSoftInputShow(activity)){
    		InputMethodManager inputMethodManager=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = activity.getCurrentFocus();
            if(focusView != null){
            	inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
    	}
    }

    public static void hideSoftInput() {
		Context context = HFModesManager.getCurrentContext();
		if (context == null) return;
		
		// The current context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity)context;
    	hideSoftInput(activity);
	}

    public static void hideSoftInput(Activity activity, EditText mEdit) {
        if ((activity != null) && (mEdit != null)) {
            // Focus is cleared before hiding, so the field does not keep input focus once the
            // keyboard goes away.
            mEdit.clearFocus();

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }

    public static void toggleSoftInput(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * isActive reports whether any view in this process is active in the input method, not
     * strictly whether the keyboard is visible. A null activity returns false.
     */
    public static boolean isSoftInputShow(Activity activity) {
        boolean result = false;
        if (activity == null)
            return result;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        result = imm.isActive();
        return result;
    }
}
