/*
 * Shows the navigation service agreement. onInit inflates an Android layout, puts the agreement
 * text from the native library into its TextView, and adds that view to the framework layer
 * "layHide" on the main background colour. It also binds the back button, which returns to the
 * previous mode.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.h.R;

/**
 * 服务条款-显示内容
 *
 */
public class CldModeM35 extends BaseHFModeActivity {
	
	private final int WIDGET_BTN_RETURN = 1;
	
	
	@Override
	protected String getModeName() {
		return "M35.lay";
	}
	
    @Override
    protected boolean onInit() {
    	
    	LayoutInflater inflater = LayoutInflater.from(getContext());
    	// Inflated without a parent, so the view gets its final place only when added to the layer
    	// below.
    	View view = inflater.inflate(R.layout.serveritem_layout, null);
    	TextView tvStatement = ((TextView)view.findViewById(R.id.tv_statement_statement));
    	tvStatement.setText(CldAppUtilJni.getNaviAgreement());
    	
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		// 返回
		CldModeUtils.initControl(WIDGET_BTN_RETURN, this, "btnLeft", listener);
		HFLayerWidget hfLayerWidget = this.findLayerByName("layHide");
		// If the layer is not found, the agreement text is prepared but never added, and the
		// screen shows only the framework layout.
		if (hfLayerWidget != null && getResources() != null) {
			hfLayerWidget.setBackgroundColor(getResources().getColor(R.color.main_background));
			hfLayerWidget.addView(view);
		}
		
        return super.onInit();
    }

	/**
	 * 控件点击事件
	 * 
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
	    public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
        		// 返回
        		case WIDGET_BTN_RETURN: {
        		    HFModesManager.returnMode();
        		}
        		break;
			}
	    }
	}
}
