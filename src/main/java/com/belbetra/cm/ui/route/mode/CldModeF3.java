/*
 * Edits two route-planning settings, an avoid-busy checkbox and a choice between two toggle
 * buttons, and stores them only on confirm. onInit snapshots the stored avoid-busy flag and
 * preference, binds the controls, sets the checkbox from storage and applies the stored preference
 * to the buttons. The two buttons act as an exclusive toggle pair through updateChoose. On confirm
 * their state maps to 16, 2 or 1 and is stored. The mode then returns and, if either setting
 * differs from the snapshot, sends message 2011 to the mode that is current afterwards. Cancel or
 * the backdrop image returns without storing anything.
 */
package com.belbetra.cm.ui.route.mode;

import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;

/**
 * 路线规划偏好设置
 *
 * 
 */
public class CldModeF3 extends BaseHFModeFragment {

    private final int        WIDGET_ID_BTN_CANCEL       = 1;
    private final int        WIDGET_ID_BTN_CONFIRM      = 2;
    private final int        WIDGET_ID_CHECKBOX         = 3;
    private final int        WIDGET_ID_LAYER_TOOLBAR    = 4;
    private final int        WIDGET_ID_IMG_ASHES        = 5;
    private final int        WIDGET_ID_BTN_CHOOSE1      = 6;
   	private final int        WIDGET_ID_BTN_CHOOSE2      = 7;

    private HMIONCtrlClickListener mClickListener           = new HMIONCtrlClickListener();

    private HFButtonWidget   mChoose1;
    private HFButtonWidget   mChoose2;
    private HFCheckBoxWidget mCheckWidget;
    private HFLayerWidget    mLayer;
    private boolean          isPortrait                 = true;
    /**
     * isBusy and mRoutePlanMode hold the values read in onInit; confirm compares the new settings
     * against them to decide whether to send message 2011.
     */
    private boolean          isBusy                     = false;
    private int              mRoutePlanMode             = 1;

    @Override
    protected String getModeName() {
        return "F3.lay";
    }

    @Override
    protected boolean onInit() {
    	isBusy = CldRoutePreUtil.getAvoidBusy();
    	mRoutePlanMode = CldRoutePreUtil.getPreference();
        isPortrait = CldModeUtils.isPortraitScreen();
        initData();
        // initControls must run before initLayers, because initLayers uses mCheckWidget, which
        // initControls assigns.
        initControls();
        initLayers();
        int select = CldRoutePreUtil.getPreference();
        // Applies the stored preference through the same toggle that clicks use: 16 selects the
        // first button, 2 the second, and any other value, such as 1, changes neither button.
        updateChoose(select);
        return super.onInit();
    }

   

	private void initData() {
        
    }

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mClickListener);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm", mClickListener);
		// The checkbox is bound through a helper that returns the widget, and the widget is kept
		// in mCheckWidget for initLayers and for confirm.
		mCheckWidget = (HFCheckBoxWidget) CldModeUtils.initControl(WIDGET_ID_CHECKBOX, this, "CheckBox1", mClickListener, true, true);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
		
		bindControl(WIDGET_ID_BTN_CHOOSE1, "btnChoose1", mClickListener);
		bindControl(WIDGET_ID_BTN_CHOOSE2, "btnChoose2", mClickListener);
		
		mChoose1 = getButton(WIDGET_ID_BTN_CHOOSE1);
		mChoose2 = getButton(WIDGET_ID_BTN_CHOOSE2);
		
		mCheckWidget .setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
            @Override
            public void onCheckedChanged(HFBaseWidget bw, boolean checked) {
                // Only a change to checked logs a statistics event; unchecking logs nothing.
                if (checked) {
                    CldLog.d("Statistics", "onEvent");
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_AvoidTmcValue");
                }
            }
        });
		
		return true;
	}

	@Override
	protected boolean initLayers() {
		boolean isAvoid = CldRoutePreUtil.getAvoidBusy();
    	if(isAvoid) {
    		mCheckWidget.setChecked(true);
    	}else {
    		mCheckWidget.setChecked(false);
    	}
		return false;
	}
 

	 /**
	  * Toggles the button for the given value and clears the other button, so at most one stays
	  * selected. Each toggle logs an event for the resulting choice, and deselecting logs the
	  * suggested-value event.
	  */
	 private void updateChoose(final int type) {
	        switch (type) {
	        case 16:
	        	// Selection state is read from the underlying Android Button returned by
	        	// getObject, not from the widget wrapper.
	        	if (((Button)mChoose1.getObject()).isSelected()) {
	        		mChoose1.setSelected(false);
	        	    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
	        	} else {
	        		mChoose1.setSelected(true);
	        		CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_LeastTollValue");
	        	}
	        	mChoose2.setSelected(false);
	        	break;
	        case 2:
        		mChoose1.setSelected(false);
	        	if (((Button)mChoose2.getObject()).isSelected()) {
	        		mChoose2.setSelected(false);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_SuggesttedValue");
	        	} else {
	        		mChoose2.setSelected(true);
                    CldNvStatistics.onEvent("eRouteCondition_Event", "eRouteCondtion_HighWayValue");
	        	}
	            break;
	         default:
	            break;
	        }
	    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_CONFIRM:
                    // The checkbox state is written on every confirm, whether or not it changed.
                    CldRoutePreUtil.isAvoidBusy(mCheckWidget.getChecked());
                    // If neither button is selected, the value 1 is stored. Example: the stored
                    // value is 2 and the user taps the second button to deselect it; confirm then
                    // writes 1, which differs from the snapshot, so message 2011 is sent.
                    if(((Button)mChoose1.getObject()).isSelected()) {
                        CldRoutePreUtil.setPreference(16);
                    }else {
                    	if(((Button)mChoose2.getObject()).isSelected()) {
                    		CldRoutePreUtil.setPreference(2);
                    	}else{
                    		CldRoutePreUtil.setPreference(1);
                    	}
                    }
                    HFModesManager.returnMode();
                    // This check runs after returnMode, so the message goes to whichever mode is
                    // current at that point.
                    if (mCheckWidget.getChecked() != isBusy || mRoutePlanMode != CldRoutePreUtil.getPreference()) {
                        HFModesManager.getCurrentMode().sendEmptyMessage(2011);
                    }
                    break;
                case WIDGET_ID_BTN_CHOOSE1:
                    updateChoose(16);
                	break;
                case WIDGET_ID_BTN_CHOOSE2:
                	updateChoose(2);
                	break;
                case WIDGET_ID_IMG_ASHES:
                case WIDGET_ID_BTN_CANCEL:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    };
}
