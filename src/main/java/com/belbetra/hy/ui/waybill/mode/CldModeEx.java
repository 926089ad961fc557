/*
 * Fragment-based mode bound to layout "Y28.lay" that registers a message listener and a widget
 * click listener during onInit and tracks the hardware back key. onInit runs initDatas,
 * initControls, initLayers and refreshDatas in that order before deferring to the base class.
 * onMessageProc sets isClickBackDown when the back key is pressed and clears it when the key is
 * released.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModeActivity;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

import hmi.packages.HPWidgetEvent;

public class CldModeEx extends  BaseHFModeFragment{

    /**
     * Created with the fragment so that initControls can register this one instance as the widget
     * click handler.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

	private static final int WIDGET_ID_BTN_BACK = 1; 
	

	/**
	 * Set to true on a back-key press event and back to false on the matching release; both events
	 * are consumed.
	 */
	private boolean isClickBackDown = false;
	

	protected String getModeName() {
		return "Y28.lay";
	}
	

	@Override
	protected boolean onInit() {
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return super.onInit();
	}
	

	protected boolean initControls() {	
		//设定消息接口
		setOnMessageListener(new HMIOnMessageListener());		
		//设定按钮接口
		setListener(mClickListener);
		
		return true;
	}
	

	private void initDatas() {
		
		
	}
	

	private void refreshDatas() {		
			
	}
	

	protected boolean initLayers() {	
		
		return true;
	}
	

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{

      	
    	
		public void onClick(HFBaseWidget sender) {			
			
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:			

				break;
				
			default:
				break;
			
			}
			
		}

    }
    

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
		
		public void OnHandleMessage(Context context,Message msg) 
		{	
			int messageid = msg.what;
		}		
	}
    
	
	/**
	 * Returns true only for back-key press or release events; any other event type, subtype or key
	 * code falls through to the final false.
	 */
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {

		// key event, pressed
		if (event.eventType == 1 &&
				event.eventSubtype == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyArg = event.getKeyEventArgs();
				if (keyArg.keyCode == KeyEvent.KEYCODE_BACK )
				{													
					isClickBackDown = true;
					return true;
				}
		}
		
		// key event, released
		if (event.eventType == 1 &&
				event.eventSubtype == 2) {
			HPWidgetEvent.HPWidgetKeyArgument keyArg = event.getKeyEventArgs();						
				if (keyArg.keyCode == KeyEvent.KEYCODE_BACK)
				{					
					isClickBackDown = false;
					return true;
				}
		}
		
		return false;
	}
	


	
}
