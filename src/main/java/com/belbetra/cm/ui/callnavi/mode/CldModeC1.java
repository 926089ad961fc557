/*
 * Call-navigation mode C1, which shows either a prompt to bind a phone or the masked bound number
 * with call and change buttons. onInit reads the orientation, binds the widgets and then loads
 * data. A user who is not logged in is sent to login; otherwise the bound mobile cached by
 * CldCallNaviUtil is shown, or fetched from CldKCallNaviAPI behind a progress dialog. Results come
 * back as messages to HMIOnMessageListener, which closes the progress dialog and redraws through
 * refreshDatas; onReEnter redraws the same way, or leaves when the user is logged out.
 */
package com.belbetra.cm.ui.callnavi.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.callnavi.CldKCallNaviAPI;

import hmi.packages.HPWidgetEvent;

public class CldModeC1 extends BaseHFModeFragment {
	private final String TAG = "CldModeC1";
	private HFButtonWidget btnPhoneNo;
	private HFLayerWidget layBindPhone;
	private HFLayerWidget laySetNumber;
	private HFLayerWidget layBottom;
	private HFLabelWidget lblPhoneNo1;
	private HFLabelWidget lblWarning;
	/**
	 * Widget ids passed to bindControl; HMIOnCtrlClickListener dispatches on these values.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_SET = 2;
	private final int WIDGET_ID_BTN_BIND = 3;
	private final int WIDGET_ID_BTN_CALL = 4;
	private boolean isVertival = false;

	private CldModeC1 mMode;

	@Override
	protected String getModeName() {
		return "C1.lay";
	}

	@Override
	protected boolean onInit() {

		// Order matters: initDatas uses the layers and labels that initControls looks up.
		initParams();
		initControls();
		initDatas();
		return super.onInit();
	}

	public void initParams() {
		mMode = this;
		isVertival = CldModeUtils.isPortraitScreen();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", listener);
        bindControl(WIDGET_ID_BTN_SET, "btnPhoneNo", listener);
        bindControl(WIDGET_ID_BTN_BIND, "btnBindPhone", listener);
        bindControl(WIDGET_ID_BTN_CALL, "btnCall", listener);
        layBindPhone = getLayer("layBindPhone");
        laySetNumber = getLayer("laySetNumber");
        layBottom = getLayer("layBottom");
        lblPhoneNo1 = getLabel("lblPhoneNo1");
        lblWarning = getLabel("lblWarning");
        btnPhoneNo = getButton(WIDGET_ID_BTN_SET);
        setOnMessageListener(new HMIOnMessageListener());
		
		
		return true;
	}

	public void initDatas() {
		if (!CldCallNaviUtil.isLogin()) {
			// Not logged in: hand over to the login mode. mLoginListener returns to mode M after a
			// successful login, or leaves this mode when the user backs out.
			CldKAccountUtil.getInstance().turnLoginMode(mLoginListener);
		} else {
			// Start with the bind prompt; refreshDatas switches to the number view if a valid
			// number is found.
			layBindPhone.setVisible(true);
			laySetNumber.setVisible(false);
			layBottom.setVisible(false);
			String loginName = CldCallNaviUtil.getLoginName();
			String lastLoginName = CldCallNaviUtil.getLastLoginName();
			CldLog.p("loginName:" + loginName + "--lastLoginName:" + lastLoginName);
			
			// When a different account has logged in since the last stored name, remember it and
			// request the bound number for this account.
			if (!loginName.equals(lastLoginName)){
				CldCallNaviUtil.setLastLoginName(loginName);	
				CldKCallNaviAPI.getInstance().getBindMobile();
				
			}
			String pptMobile = CldCallNaviUtil.getPPtMobile();
			CldLog.p("getPPtMobile---" + pptMobile);
			if (TextUtils.isEmpty(pptMobile)) {
				// No cached number: show a loading progress, request the number, and queue a
				// call-navi message 10 seconds later. The progress stays until a message case in
				// HMIOnMessageListener cancels it or the user presses back.
				CldProgress.showProgress(R.string.callnavi_phone_loading,mProgressListener);
				CldKCallNaviAPI.getInstance().getBindMobile();
				CldCallNaviUtil.sendCallNaviMsgDelayed(2174, 10000L);
			} else {
				 refreshDatas(pptMobile);
			}
		}
	}
	
	/**
	 * 根据电话号绑定情况显示相应view
	 * @param phone
	 */
    private void refreshDatas(String phone) {
   	    //判断电话号码是否绑定
		boolean isLoginOnMobile = CldCallNaviUtil.checkMobileNum(phone);
		// Only numbers that checkMobileNum accepts reach the masking below, which needs at least
		// 11 characters; for example, 12345678901 becomes 123****8901.
		if (isLoginOnMobile) {
			//显示号码	
			String temp = new StringBuilder(String.valueOf(phone.substring(0,3))).append("****")
					.append(phone.substring(7, 11)).toString();					
			lblPhoneNo1.setText(temp);
			lblWarning.setText(getString(R.string.callnavi_lblwarning));
			btnPhoneNo.setText(getString(R.string.callnavi_btnphoneno));
			layBindPhone.setVisible(false);
			laySetNumber.setVisible(true);
			layBottom.setVisible(true);
		} else {
			layBindPhone.setVisible(true);
			laySetNumber.setVisible(false);
			layBottom.setVisible(false);
		}
	}	
	
    /**
     * 进度框关闭监听
     */
	CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

		@Override
		public void onCancel() {
		}

	};
	
	/**
	 * 登录回调
	 */
	CldKAccountUtil.ICldLoginModeListener mLoginListener = new CldKAccountUtil.ICldLoginModeListener() {

		@Override
		public void onLoginResult(int errCode) {
			// An error code of 0 is treated as success and jumps back to mode M instead of
			// reopening this mode.
			if (errCode == 0) {
				HFModesManager.returnToMode("M");
			}
		}

		@Override
		public void onReturnResult() {
			HFModesManager.returnMode();
		}

	};
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()){
            case WIDGET_ID_BTN_BACK:
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				break;
				
			case WIDGET_ID_BTN_SET:
				//设置号码
				CldCallNaviUtil.setCallNaviBindPhoneDialog(getContext());
				break;
			
			case WIDGET_ID_BTN_BIND:
				//绑定手机号
				boolean isVertival = CldModeUtils.isPortraitScreen();
				if (isVertival) {
					HFModesManager.createMode(CldModeC2.class);
				} else {
					HFModesManager.createMode(CldModeC2_H.class);

				}
				break;
			
			case WIDGET_ID_BTN_CALL:
				CldCallNaviUtil.openCallNavi();
				
				break;
            }
		}
     }
	
	

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键事件:返回键抬起时关闭进度框并返回
		if (event.eventType == 1) {
			// Returning true consumes the key, so the default back handling does not also run;
			// other events return false and pass through.
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
					&& event.eventSubtype == 2)
			{
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Redraw from the cached number each time the mode is shown again; a logged-out user is
		// sent back out instead.
		if (CldCallNaviUtil.isLogin()) {
			String pptMobile = CldCallNaviUtil.getPPtMobile();
			refreshDatas(pptMobile);
		} else {
			HFModesManager.returnMode();
		}
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		CldLog.p("CldModeC1---onResume");
		// 检查当前消息是否存在
		CldCallNaviUtil.checkoutCallNaviMsg();
		super.onResume();
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_BINDMOBILE:
				// 获取绑定号码返回或超时
				CldProgress.cancelProgress();
				String pptMobile = CldCallNaviUtil.getPPtMobile();
				refreshDatas(pptMobile);
				break;
				
			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_BINDMOBILE_SUCCESS:
				CldProgress.cancelProgress();
				String mobileTemp = CldCallNaviUtil.getPPtMobile();
				refreshDatas(mobileTemp);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_BINDMOBILE_FAIL:
				CldProgress.cancelProgress();
				// On failure, the view is redrawn with an empty string rather than the cached
				// number.
				refreshDatas("");
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_ONLYCALLMSG_SUCCESS:
				CldProgress.cancelProgress();
				// Return to mode A first, then push the call-navi message.
				HFModesManager.returnToMode("A");
				CldCallNaviUtil.PushCallNaviMsg();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_FAIL:
				CldProgress.cancelProgress();
				CldCallNaviUtil.setCallNaviBindMobile();
				break;
				
				
			default:
				break;
            }
        }
    }

}
