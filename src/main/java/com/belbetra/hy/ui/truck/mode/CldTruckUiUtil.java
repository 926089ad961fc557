/*
 * Decides whether truck settings may be completed: all three fields must exist, be non-empty, and
 * not count as zero by CldModeUtils.isEditTextZero.
 */
package com.belbetra.hy.ui.truck.mode;

import android.widget.EditText;

import com.belbetra.cm.util.CldModeUtils;

public class CldTruckUiUtil {
	/** 
     * 是否可点击完成按钮 
     * 条件：三个编辑框都不为空且都不为0 
     */  
	public static boolean checkCanDone(EditText mHeight, EditText mWidth, EditText mWeight){
		boolean fit = false;
		// A null field, such as a list row not yet bound, makes the result false.
		if(mHeight != null && mWidth != null && mWeight != null && !CldModeUtils.isEditTextZero(mHeight) 
        		&& mHeight.getText().length() != 0 && !CldModeUtils.isEditTextZero(mWidth) && 
        		mWidth.getText().length() != 0 && !CldModeUtils.isEditTextZero(mWeight) && mWeight.getText().length() != 0){
			fit = true;
        }
		return fit;
	}
}
