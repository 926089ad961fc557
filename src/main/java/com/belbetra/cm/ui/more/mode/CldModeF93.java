/*
 * Shows a page with an OK button that leaves through HFModesManager.returnMode(4). While the
 * fragment's transition animation is created, the "imgAshes" image is hidden, and message 2047,
 * delivered after 500 ms, makes it visible again.
 */
package com.belbetra.cm.ui.more.mode;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

public class CldModeF93 extends BaseHFModeFragment {

	private final int WIDGET_ID_BTN_OK = 1;
	@Override
	protected String getModeName() {
		return "F93.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		return super.onInit();
	}

	/**
	 * 初始化所有组件的显示内容
	 */
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener clickListener = new HMIOnCtrlClickListener();

		bindControl(WIDGET_ID_BTN_OK, "btnOK", clickListener);
		// The page image is shown at init; imgAshes is handled separately around the transition.
		getImage("imgPage").setVisible(true);
		return true;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// imgAshes is hidden before the delayed message is queued, so it stays hidden while the
		// transition runs.
		getImage("imgAshes").setVisible(false);
		sendMessageDelayed(this, 2047, 0, 0, 500L);
		if (enter) {
			if (mF93Handler != null) {
				// On entry the handler gets 2047 after 500 ms and shows imgAshes again.
				mF93Handler.sendEmptyMessageDelayed(2047, 500L);
			}
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
    Handler mF93Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2047: // 延时显示遮罩
				getImage("imgAshes").setVisible(true);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击事件响应接口
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_OK:
				// This returns through the mode manager's overload that takes an int argument.
				HFModesManager.returnMode(4);
				break;
			}
		}
	}

}
