/*
 * Lets the user send a shared point of interest to their car. initIntent reads the "share_tag"
 * extra and keeps the screen only for "share_poi", taking the point from CldShareUtil.cldSharePoi;
 * any other tag returns from the mode at once. initControls and initDatas then fill a four-group
 * list that shows the account, the point and the send prompt, and refreshLoginStatusData swaps
 * that list for a login prompt when no one is logged in. Sending goes through
 * sendMsg_WifiApop2Car, and a success stored under KEY_SEND2CAR makes later entries send
 * immediately without showing the screen.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.wifiap.WifiApOp;

import hmi.packages.HPWidgetEvent;

public class CldModeM81 extends BaseHFModeFragment {

	public CldModeM81() {

	}

	@Override
	protected String getModeName() {
		return "M81.lay";
	}

	@Override
	protected boolean onInit() {
		// initIntent has to run before initDatas because it sets cldSharePos, which initDatas and
		// the list rows read.
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}

    private void initIntent() {
        // Starts a Wi-Fi AP connection when it is enabled but not connected, so the logged-out
        // path of sendMsg_WifiApop2Car can send through it.
        if (WifiApOp.isEnable() && !WifiApOp.isConnected()) {
            WifiApOp.connect();
            CldLog.p("WifiApOp.connect()---true");
        }
        String tagKey = "";
        if (getIntent() != null) {
            tagKey = getIntent().getStringExtra("share_tag");
        }
        // A null intent or a missing extra leaves tagKey empty or null; calling equals on the
        // constant handles both and ends in returnMode.
        if ("share_poi".equals(tagKey)) {
            cldSharePos = CldShareUtil.cldSharePoi;
            initSendCar();
        } else {
            HFModesManager.returnMode();
        }
    }

	private HFExpandableListWidget mListSend = null;
	private HMISendAdapter mAdapter;
	/**
	 * Number of list groups; the adapter fills groups 0 to 3.
	 */
	private final int COUNT_LIST_SEND = 4;
	private HMIOnCtrlClickListener mListener;
	private HFLayerWidget layList, layKyards1, layPrompt1;
	private HFImageWidget imgLine1, imgIllustrations, imgIllustrations2;
	private HFLabelWidget lblAccount, lblKyards, lblKyards1, mLabel_poi_area,
			mLabel_poi_name, lblSend, lblName2, lblKyards3, lblArea2;
	private CldShareBean.CldPoiInfoShare cldSharePos;

	/**
	 * Settings key written true on MSG_ID_SENGCAR_SUCCESS and read by initSendCar with false as
	 * the default.
	 */
	public final String KEY_SEND2CAR = "isFirstSend2Car";

	private Context mContext;

	/** 是否快捷发送 */
	private boolean isQuickSend = false;

	/**
	 * Example: the first send succeeds, the message handler stores true, and the next time this
	 * mode opens, initSendCar leaves it at once and sends without a tap.
	 */
	private void initSendCar() {

		isQuickSend = CldSetting.getBoolean(KEY_SEND2CAR, false);

		if (isQuickSend) {
			HFModesManager.returnMode();
			sendMsg_WifiApop2Car();
		}
	}

	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_SEND_TO_CAR = 2;

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			int id = sender.getId();
			switch (id) {
			case WIDGET_ID_BTN_BACK:
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SEND_TO_CAR:
				// 发送
				sendMsg_WifiApop2Car();
				break;
			}
		}
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		mListSend = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSend");
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		bindControl(WIDGET_ID_BTN_SEND_TO_CAR, "btnSend", mListener);

		layList = getLayer("layList");
		layKyards1 = getLayer("layKyards1");
		layPrompt1 = getLayer("layPrompt1");
		lblName2 = getLabel("lblName2");
		lblArea2 = getLabel("lblArea2");
		lblKyards3 = getLabel("lblKyards3");
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		mAdapter = new HMISendAdapter();
		if (mListSend != null) {
			// Identity mapping, here [0, 1, 2, 3], so list position i shows group i.
			int[] groupIndexsMapping = new int[COUNT_LIST_SEND];
			for (int i = 0; i < COUNT_LIST_SEND; i++) {
				groupIndexsMapping[i] = i;
			}
			mListSend.setGroupIndexsMapping(groupIndexsMapping);
			mListSend.setAdapter(mAdapter);
			mListSend.notifyDataChanged();
		}
		// 选点
		if (cldSharePos != null) {
			lblName2.setText(cldSharePos.getPoiName());
			lblArea2.setText(cldSharePos.getDistrictName());
			String kCode = CldShareUtil.cld2Kcode(cldSharePos);
			kCode = CldShareUtil.getKCodeSubString(kCode);
			lblKyards3.setText(kCode);
		}
		refreshLoginStatusData();
	}

	/**
	 *  重新刷新登陆状态对应的数据
	 */
    private void refreshLoginStatusData() {
        // Logged out shows the code and prompt layers and hides the list; logged in does the
        // reverse, so only one of the two views is visible.
        if (!CldShareUtil.isLogin()) {
            layKyards1.setVisible(true);
            layPrompt1.setVisible(true);
            layList.setVisible(false);
        } else {
            layKyards1.setVisible(false);
            layPrompt1.setVisible(false);
            layList.setVisible(true);
        }
    }
    
    
	/**
	 * Widgets are looked up inside the given row each time it is drawn; if either is missing, the
	 * row is left as it was.
	 */
	private void setAccountLayer(HFLayerWidget layer) {
		if (layer != null) {
			lblAccount = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAccount");
			imgLine1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgLine1");
			if (lblAccount == null || imgLine1 == null) {
				return;
			}
			if (CldShareUtil.isLogin()) {

				String account = "当前登录帐号" + ":" + CldShareUtil.getLoginName();
				CldLog.p("username---" + CldShareUtil.getLoginName());
				lblAccount.setText(account);
				lblAccount.setVisible(true);
				imgLine1.setVisible(true);
				layer.setVisible(true);
			} else {
				// Hides the whole account row when no one is logged in.
				layer.setVisible(false);
			}
		}
	}

	private void setPoiInfoLayer(HFLayerWidget layer) {
		if (layer != null) {
			lblKyards = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblKyards");
			lblKyards1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblKyards1");
			mLabel_poi_name = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName1");
			mLabel_poi_area = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblArea1");

			// Each label is filled only when it exists and a point was chosen, so a missing widget
			// or a null cldSharePos leaves the label unchanged.
			if (lblKyards1 != null && cldSharePos != null) {
				String kCode = CldShareUtil.cld2Kcode(cldSharePos);
				kCode = CldShareUtil.getKCodeSubString(kCode);
				lblKyards1.setText(kCode);
			}
			if (mLabel_poi_area != null && mLabel_poi_name != null && cldSharePos != null) {
				mLabel_poi_name.setText(cldSharePos.getPoiName());
				mLabel_poi_area.setText(cldSharePos.getDistrictName());
			}

		}
	}

	private void setMessageLayer(HFLayerWidget layer) {
		if (layer != null) {
			lblSend = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblSend");
			HFLabelWidget lblPrompt = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPrompt");
			HFLabelWidget lblPrompt2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPrompt2");
			if (lblPrompt != null) {
				lblPrompt.setText("发送成功后，您同一帐号下的联网车载导航将会接收到提示");
			}
			if (lblPrompt2 != null) {
				lblPrompt2.setText("发送成功后，您同一帐号下的联网车载导航将会接收到提示");
			}
			// 切换背景
			imgIllustrations = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgIllustrations");
			imgIllustrations2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgIllustrations2");
			boolean isTruckCarMode = CldModeUtils.isTruckCarMode();
			CldLog.p("isTruckCarMode---" + isTruckCarMode);
			
            // 根据是否货车模式,只能由一个副文字提示和图片可见
			CldModeUtils.setWidgetVisible(isTruckCarMode, new HFBaseWidget[]{lblPrompt2, imgIllustrations2});
			CldModeUtils.setWidgetVisible(!isTruckCarMode, new HFBaseWidget[]{lblPrompt, imgIllustrations});
			
			// 设置货运车辆新背景
			if (isTruckCarMode) {
				CldModeUtils.setWidgetDrawable(imgIllustrations2, 74200);
			}
		}
	}

	/**
	 * 发送分享
	 */
	private void sendMsg_WifiApop2Car() {
	    // Logged out: send through the connected Wi-Fi AP, or else open the login mode, whose
	    // listener sends after a successful login. Logged in: send over the network, or show a
	    // network toast when it is down.
	    if(!CldShareUtil.isLogin()) {
            if (WifiApOp.isConnected()) {
                CldShareUtil.send2WifiApOp(cldSharePos, true);
            } else {
                CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
            }
	    }else {
	        if(CldNaviUtil.isNetConnected()){
	            CldShareUtil.sendMsg2Car(cldSharePos);
	        }
	        else{
	            CldModeUtils.showToast(R.string.common_network_abnormal);
	        }
	    }
	}

	public class HMISendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return COUNT_LIST_SEND;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			// Group 1 has no content of its own and is returned unchanged.
			if (groupIndex == 0) {// 登录帐号
				setAccountLayer(layer);
			} else if (groupIndex == 1) {

			} else if (groupIndex == 2) {// 选点信息
				setPoiInfoLayer(layer);
			} else if (groupIndex == 3) {// 提示信息
				setMessageLayer(layer);
			}
			return listItem;
		}

		/**
		 * Groups never expand: there are no children, and getChildData returns null.
		 */
		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View listItem) {
			return null;
		}

	};

	/** 登录帐号监听 */
	class LoginListener implements CldKAccountUtil.ICldLoginModeListener {

		@Override
		public void onReturnResult() {
			HFModesManager.returnMode();
		}

		@Override
		public void onLoginResult(int errCode) {
			// Only errCode 0 with a live activity sends; any other code does nothing here.
			if (errCode == 0 && getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CldLog.p("CldModeM81---sendMsg2CarOnUiThread");
						// Quick-send entries have already left this screen, so they return to mode
						// "A"; otherwise it returns to M81 before sending.
						if (isQuickSend) {
						    HFModesManager.returnToMode("A");
						}else {
						    HFModesManager.returnToMode("M81");
						}
						// 发送
						CldShareUtil.sendMsg2Car(cldSharePos);
					}
				});
			}
		}
	}

	class ProListener implements CldProgress.CldProgressListener {

		@Override
		public void onCancel() {
		}
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p("onReEnter");
		// Redraws the list and swaps the layouts, since the login state may have changed while
		// another mode was shown.
		if (mListSend != null) {
			mListSend.notifyDataChanged();
		}
		refreshLoginStatusData();
		return super.onReEnter();
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// Records the successful send so later entries take the quick path in initSendCar.
			case CldModeUtils.CLDMessageId.MSG_ID_SENGCAR_SUCCESS:
				CldSetting.put(KEY_SEND2CAR, true);
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {

		boolean procRet = true;

		// The body runs once, and procRet starts as true.
		do {
			if (event.eventType == 1) {
				HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
				switch (keyEvent.keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Only subtype 2 of a back key closes the mode and returns true without
					// passing the event on; other subtypes and all other events go to the base
					// class.
					if (event.eventSubtype == 2) {
						// 返回
						CldProgress.cancelProgress();
						HFModesManager.returnMode();
						return procRet;
					} else {
						break;
					}

				default:
					break;
				}
			}
			procRet = super.onMessageProc(event);
		} while (false);
		return procRet;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

}
