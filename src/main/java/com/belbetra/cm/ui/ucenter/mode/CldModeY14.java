/*
 * Confirms that certification data was submitted. The message depends on the intent's
 * "isJustSubmit" extra. The back-key release, the return button and the submit button all lead to
 * the same exit. If the "messagebox" setting flag is set, they open mode M8_S with msg_switch
 * false and clear the flag; otherwise they return to mode L1.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

/**
 * 提交成功
 *   
 */
public class CldModeY14 extends BaseHFModeFragment {

	private final int BTN_ID_RETURN = 1;
	private final int BTN_ID_SUBMIT = 2;
	private final int LB_ID_SUBMITSUCCESS = 3;
	private HFUserStartCertifyClickListener listener = new HFUserStartCertifyClickListener();
	private HFLabelWidget lblSubmittedsuccessfully;
	private boolean isjustSubmint = false;
	
	@Override
	protected String getModeName() {
		return "Y14";
	}
	
	@Override
	protected boolean onInit() {
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return super.onInit();
	}
	
	private void refreshDatas() {
	}

	private void initDatas() {
		// An absent extra counts as false, which selects the "already submitted" wording.
		isjustSubmint = getIntent().getBooleanExtra("isJustSubmit", false);
	}

	@Override 
	protected boolean initControls() {
		setListener(listener);
		bindControl(BTN_ID_RETURN, "btnLeft");
		bindControl(BTN_ID_SUBMIT, "btnSubmit");
		bindControl(LB_ID_SUBMITSUCCESS, "lblSubmittedsuccessfully");
		lblSubmittedsuccessfully = getLabel(LB_ID_SUBMITSUCCESS);
		// Reads the flag set in initDatas, so initDatas must run before initControls.
		if (isjustSubmint) {
			lblSubmittedsuccessfully.setText("提交成功，系统审核中");
		}else {
			lblSubmittedsuccessfully.setText("资料已提交，系统审核中");;
		}
		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument eventArgs) {
		boolean bRet = false;
		// 按键事件：返回键松开
		if (eventArgs.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyArg = eventArgs.getKeyEventArgs();
			if (keyArg.keyCode == KeyEvent.KEYCODE_BACK
					&& eventArgs.eventSubtype == 2) {
				if (CldSetting.getString("messagebox").equals("messagebox")) {
					//返回消息盒子
					Intent intent = new Intent();
					intent.setClass(HFModesManager.getCurrentContext() , CldModeM8_S.class);
					intent.putExtra("msg_switch", false);
					HFModesManager.createMode(intent, 0);
					// The flag is cleared after leaving for the message box, so a later exit goes
					// to L1 instead.
					CldSetting.put("messagebox", "");
					// Returning true consumes the back key so the base class does not also handle
					// it.
					return true;
				} else {
					HFModesManager.returnToMode("L1");
					return true;
				}
			}
		}
		// Any other event, including the back-key press itself, goes to the base handler.
		bRet = super.onMessageProc(eventArgs);
		return bRet;
	}
	
	protected class HFUserStartCertifyClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			int nWidgetId = widget.getId();
			switch (nWidgetId) {
			case BTN_ID_RETURN:
			// Both buttons fall through to the same exit as the back key.
			case BTN_ID_SUBMIT:
				if (CldSetting.getString("messagebox").equals("messagebox")) {
				    //返回消息盒子
				    Intent intent = new Intent();
				    intent.setClass(HFModesManager.getCurrentContext() , CldModeM8_S.class);
		        	intent.putExtra("msg_switch", false);
		        	HFModesManager.createMode(intent, 0);
				    CldSetting.put("messagebox", "");
				} else {
					HFModesManager.returnToMode("L1");
				}
				break;
			default:
				break;
			}
		
		}
	}
}
