/*
 * A screen mode that lists five wireless rows in an expandable list and drives a WifiAp on/off
 * switch. initDatas connects WifiApOp if it is enabled but not yet connected. It then maps groups
 * one to one and installs HMIAdapter. The adapter's getGroupData fills row 0 with the connection
 * state, row 2 with the switch checkbox and row 4 with the market button. A checkbox click starts
 * switchWifiApOp, which toggles the access point on a background thread and polls for the result.
 * Both message listeners end in refreshSwitchStatus, which redraws the list so that the rows read
 * WifiApOp again.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.net.wifi.CldWifiUtil;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.wifiap.WifiApOp;

public class CldModeC5 extends BaseHFModeFragment {
	
	/**
	 * Private id used only by mWifiPopHandler; onResume and onClose send it.
	 */
	private final int MSG_ID_HANDLER_REFRESH_LISTVIEW = 0xDD;
	
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_GOBUY = 2;
	private final int WIDGET_ID_BTN_CHECK = 3;
	
	private HMIOnCtrlClickListener mListener;

	private HFExpandableListWidget lstWireless = null;
	private HFCheckBoxWidget cbWifiApOpSwitch = null;
	private HMIAdapter mAdapter;
	/**
	 * Sets both the size of the index mapping and getGroupCount, so the two always agree.
	 */
	private int COUNT_LIST = 5;

	private static final String carelandShopUrl = "http://shop.example";

	@Override
	protected String getModeName() {
		return "C5.lay";
	}

	@Override
	protected boolean onInit() {
		initParams();
		initControls();
		initDatas();
		return true;
	}

	private void initParams() {
		
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		lstWireless = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstWireless");
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	private void initDatas() {
		// Connects only when the access point is already enabled and not yet connected; otherwise
		// nothing happens here.
		if (WifiApOp.isEnable()) {
			if (!WifiApOp.isConnected()) {
				WifiApOp.connect();
				CldLog.p("WifiApOp.connect()---true");
			}
		}
	
		if (lstWireless != null) {
			// Identity mapping: with COUNT_LIST 5 this yields {0,1,2,3,4}, so list position n
			// shows group n.
			int []groupIndexsMapping = new int[COUNT_LIST];
			for (int j = 0; j < COUNT_LIST; j++) {
				groupIndexsMapping[j] = j;
			}
			lstWireless.setGroupIndexsMapping(groupIndexsMapping);
			lstWireless.setAdapter(new HMIAdapter());
			lstWireless.notifyDataChanged();
		}
	}
	
	private void refreshSwitchStatus() {
		if (lstWireless != null) {
			// The redraw runs getGroupData again, which refreshes rows 0 and 2 from the current
			// WifiApOp state.
			lstWireless.notifyDataChanged();
		}
		CldLog.p("C5refreshSwitchStatus");
		CldLog.p("isWifiApOpLinked---" + WifiApOp.isConnected());
	}
	
	private void switchWifiApOp() {
		// enable is the target state: true when the access point is currently off.
		final boolean enable = WifiApOp.isEnable() ? false : true;
		if (cbWifiApOpSwitch != null) {
			// The checkbox is set to the current state, the opposite of the target. While
			// switching on it stays clickable; while switching off it is made unclickable.
			cbWifiApOpSwitch.setChecked(enable ? false : true);
			cbWifiApOpSwitch.setVisible(true);
			CheckBox cbBox = (CheckBox) cbWifiApOpSwitch.getObject();
			cbBox.setClickable(enable);
		}
		CldLog.p("switchWifiApOp---isEnable--"+enable);
		// The toggle runs off the UI thread because the polling below can sleep for up to 15
		// seconds.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (enable) {
					// On both paths one message code is sent before the toggle and another after
					// polling ends.
					CldMoreUtil.sendMoreMsg(2146);
					CldWifiUtil.enableAp(true);
					// 超时时间15S
					for (int i = 0; i < 15;) {
						if (WifiApOp.isEnable()) {
							break;
						}
						try {
							Thread.sleep(1000);
							i++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
					// connect is called after the loop whether or not the access point came up
					// within the timeout.
					WifiApOp.connect();
					CldMoreUtil.sendMoreMsg(2147);
				} else {
					CldMoreUtil.sendMoreMsg(2148);
					CldWifiUtil.enableAp(false);
					for (int i = 0; i < 15;) {
						if (!WifiApOp.isEnable()) {
							break;
						}
						try {
							Thread.sleep(1000);
							i++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					CldMoreUtil
							.sendMoreMsg(2149);
				}
			}
		});
		thread.start();
	}
	
	

	private void setConnectLay(HFLayerWidget layer) {
		if (layer != null) {
			HFLabelWidget lblState = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblState");
			HFImageWidget imgWirelessI = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgWirelessI");
			layer.setBackgroundColor(0xffffffff);
			// The icon and label text are chosen from the connection state at the moment the row
			// is drawn.
			boolean isWifiApOpLinked = WifiApOp.isConnected();
			if (lblState != null) {
				TextView lbl = (TextView) lblState.getObject();
				lbl.setBackgroundColor(0xffffffff);
				lbl.setTextColor(0xffffffff);
				CldModeUtils.setWidgetDrawable(lblState,
						isWifiApOpLinked ? 0xCB52 : 0xCB5C);
				lblState.setText(isWifiApOpLinked ? getString(R.string.more_link_on)
						: getString(R.string.more_link_off));
			}
			if (imgWirelessI != null) {
				imgWirelessI.getObject().setBackgroundColor(0xffffffff);
				imgWirelessI.setEnabled(false);
				CldModeUtils.setWidgetDrawable(imgWirelessI,
						isWifiApOpLinked ? 0xCAE4 : 0xCAEE);
			}

		}
	}

	private void setOpenLay(HFLayerWidget layer) {
		if (layer != null) {
			// The checkbox is captured each time row 2 is drawn. Until then it is null, and
			// switchWifiApOp skips the checkbox update.
			cbWifiApOpSwitch = (HFCheckBoxWidget) CldModeUtils
					.findWidgetByName(layer, "CheckBox1");
			if (cbWifiApOpSwitch != null) {
				cbWifiApOpSwitch.setId(WIDGET_ID_BTN_CHECK);
				cbWifiApOpSwitch.setOnClickListener(mListener);
				// Both branches leave the box checked exactly when isEnable() is true; the
				// connection state does not change the result.
				if (WifiApOp.isEnable() && WifiApOp.isConnected()) {
					// 开启，并且连接上。
					cbWifiApOpSwitch.setChecked(true);
				} else {
					cbWifiApOpSwitch.setChecked(WifiApOp.isEnable());
				}
			}
		}
	}

	private void setOpenMarketLay(HFLayerWidget layer) {
		if (layer != null) {
			CldModeUtils.initLayControl(WIDGET_ID_BTN_GOBUY, layer, "btnToast",
					mListener);
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_GOBUY:
				// The shop page opens in the in-app browser only when the network is connected;
				// otherwise a long toast is shown.
				if (!CldNaviUtil.isNetConnected()) {
					Toast.makeText(getContext(),
							R.string.common_network_abnormal, Toast.LENGTH_LONG)
							.show();
				} else
					CldModeUtils.enterCldModeWebBrowse(getContext(),
							carelandShopUrl, getString(R.string.more_cldmarket));
				break;
			case WIDGET_ID_BTN_CHECK:
				// A rapid repeat click filtered by isFastDoubleClick does not start another toggle
				// thread.
				if (!CldShareUtil.isFastDoubleClick()) {
					switchWifiApOp();
				}
				break;
			default:
				break;
			}
		}
	}

	public class HMIAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int groupIndex) {
			// Rows are groups only, with zero children, so getChildData has nothing to build.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return COUNT_LIST;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// listItem is the row view, cast to a layer; a null listItem is returned unchanged.
			HFLayerWidget layer = (HFLayerWidget) listItem;
			if (layer != null) {
				// FOCUS_AFTER_DESCENDANTS lets the row's children, such as the checkbox and
				// button, take focus before the row itself.
				layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				switch (groupIndex) {
				// Rows 1 and 3 receive no setup.
				case 0:
					setConnectLay(layer);
					break;
				case 1:
					break;
				case 2:
					setOpenLay(layer);
					break;
				case 3:
					break;
				case 4:
					setOpenMarketLay(layer);
					break;
				default:
					break;
				}
			}
			return listItem;
		}

	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// All three message ids lead to the same list refresh.
			case CldModeUtils.CLDMessageId.MSG_ID_C5_OPEN_WIFIAPOP_END:			
				// 打开完成 更新数据
				refreshSwitchStatus();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C5_OPEN_WIFIAPOP_CONNECT:
				CldLog.p("WIFIAPOP_CONNECT---Open");
				refreshSwitchStatus();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_C5_CLOSE_WIFIAPOP_END:
				// 关闭完成，更新数据
				refreshSwitchStatus();
				break;
			}
		}
	}



	@Override
	public void onResume() {

		CldLog.p("onResume---");
		// Posting a refresh on resume makes the rows reflect WifiApOp changes made while the
		// screen was hidden.
		if (mWifiPopHandler != null) {
			mWifiPopHandler
					.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
		}
		super.onResume();
	}
	
	@Override
	protected boolean onClose() {
		if (mWifiPopHandler != null) {
			mWifiPopHandler
					.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
		}
		super.onClose();
		// Returns false whatever super.onClose returns.
		return false;
	}
	
	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, so
	 * refreshSwitchStatus runs on that thread.
	 */
	Handler mWifiPopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ID_HANDLER_REFRESH_LISTVIEW:
					refreshSwitchStatus();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

}
