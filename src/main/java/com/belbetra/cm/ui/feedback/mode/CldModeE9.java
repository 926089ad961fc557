/*
 * Feedback start screen with a four-row category list and buttons for return, new, advice and
 * submit. initControls binds the buttons, sets the text colour of the new button and attaches an
 * adapter and a group listener to the list. Row taps launch entry modes with an empty id and key,
 * the caller name "E9" and the numbers 2 to 5, while the advice button opens E91. Both the return
 * button and a back key event with subtype 2 go to mode "M".
 */
package com.belbetra.cm.ui.feedback.mode;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPWidgetEvent;

/**
 * 反馈 E9 
 */
public class CldModeE9 extends BaseHFModeFragment {
    private final int  WIDGET_ID_BTN_RETURN = 1;
    /**
     * The new and submit buttons are bound here but have no case in the control listener, so
     * tapping them does nothing there.
     */
    private final int  WIDGET_ID_BTN_NEW = 2;
    private final int  WIDGET_ID_BTN_ADVICE = 3;
    private final int  WIDGET_ID_BTN_SUBMIT = 4;
    private HFExpandableListWidget mList = null;
    private HMIMenusAdapter mAdapter = new HMIMenusAdapter();
    private final int LISTNUM = 4;// 列表数量
    @Override
    protected String getModeName() {
        return "E9.lay";
    }
    
    @Override
    protected boolean onInit() {
        this.initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
        this.bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener);
        // Must be bound before the getButton call just below, which casts its object to Button to
        // set the text colour.
        this.bindControl(WIDGET_ID_BTN_NEW, "btnNew", mListener, true, false);
        // Bound with a null listener, so it reacts to no click.
        this.bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", null, false, false);
        ((Button)this.getButton(WIDGET_ID_BTN_NEW).getObject()).setTextColor(0xFF00C670);
        this.bindControl(WIDGET_ID_BTN_ADVICE, "btnAdvice", mListener);
        // If no widget named ListAdvice exists, the screen keeps its buttons but shows no list.
        mList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this,
                "ListAdvice");
        if (mList != null) {
            mList.setAdapter(mAdapter);
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
        }
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
    
    

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 按键事件：返回键按下时回到主界面
        if (event.eventType == 1) {
            // Only key events are read; any other event type falls through to return false.
            final HPWidgetEvent.HPWidgetKeyArgument keyArgument = event.getKeyEventArgs();
            
            switch (keyArgument.keyCode) {
            case KeyEvent.KEYCODE_BACK:

            	// Only subtype 2 of a back key leads to mode "M" and is reported as handled by
            	// returning true; other back events reach the break and return false.
            	if (event.eventSubtype == 2) {
            	            		   
            		HFModesManager.returnToMode("M");
            		return true;
            	}
            	break;
            }
        }

        return false;
    }

	@Override
    protected boolean onReEnter() {
        // Asks the adapter for its rows again when the mode is re-entered.
        if (mList != null) {
            mList.notifyDataChanged();
        }
        return super.onReEnter();
    }

    protected class HMIListGroupClickListener implements
            HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
                int index) {
        	// Locals shadow no field here: this mode holds no feedback id or key, so each launch
        	// gets empty strings.
        	String mFeedbackId = "";
        	String mFeedbackKey = "";
        	// Passed as the caller's mode name, unlike the selection menus, which pass an empty
        	// string.
        	String mModeName = "E9";
            // Rows 0 to 3 map to numbers 2 to 5; other indexes do nothing.
            switch (index) {
                case 0:
                	CldFeedbackUtils.createIntentMode(CldModeE11.class, mFeedbackId, mFeedbackKey, mModeName, 2);
                    break;
                case 1:
                	CldFeedbackUtils.createIntentMode(CldModeE12.class, mFeedbackId, mFeedbackKey, mModeName, 3);
                    break;
                case 2:
                	CldFeedbackUtils.createIntentMode(CldModeE13.class, mFeedbackId, mFeedbackKey, mModeName, 4);
                    break;
                case 3:
                	// 项目类型 2 使用 Y33 界面
                	if (CldNvBaseEnv.getProjectType() == 2) {
                		CldFeedbackUtils.createIntentMode(CldModeY33.class, mFeedbackId, mFeedbackKey, mModeName, 5);
                	} else {
                		CldFeedbackUtils.createIntentMode(CldModeE14.class, mFeedbackId, mFeedbackKey, mModeName, 5);
                	}
                    break;
            }
        }
    }

    protected class HMIMenusAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
    	@Override
        public int getGroupCount() {
            // Four rows, matching the four cases in the click switch.
            return LISTNUM;
        }
    	
    	@Override
        public View getGroupData(int index, View groupView) {
            HFLayerWidget grouplayer = (HFLayerWidget) groupView;
            // The row view is returned unchanged, so its content comes from the layout.
            return groupView;
        }
    	
        @Override
        public int getChildCount(int groupPosition) {
            // No children, so no group expands.
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int index, View childView) {
            return childView;
        }
        
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    // Goes to mode "M" rather than calling returnMode, the same target as the back
                    // key in onMessageProc.
                    HFModesManager.returnToMode("M");
                    break;
                case WIDGET_ID_BTN_ADVICE:// E9.1
                	HFModesManager.createMode(CldModeE91.class);
                	break;
            }
        }
    }
}
