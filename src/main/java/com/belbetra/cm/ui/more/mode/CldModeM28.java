/*
 * Shows a four-row settings list for cloud sync: row 0 toggles favorites auto-sync, row 2 toggles
 * cloud-destination auto-sync, and row 3 shows the retention period and opens CldModeM281 to
 * change it. onInit binds the controls and registers a sync listener with the CldFavoritesSync
 * singleton, and onDestroy clears it, so sync results reach CldFavoritesUtil only while this
 * screen exists. The retention label is captured when row 3 is built and is refreshed by
 * RefeshCloudTips both then and on re-entry, which picks up a value changed in CldModeM281.
 * Turning auto-sync on while logged in starts a sync through synch.
 */
package com.belbetra.cm.ui.more.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.setting.CldSysSetting;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.setting.CldFavorSetting;
import com.belbetra.nv.util.CldNaviUtil;

/** 设置 */
public class CldModeM28 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1;
	private HMISetAdapter hmisetAdapter;
	/**
	 * Set only when row 3 is built; RefeshCloudTips writes into it.
	 */
	private HFLabelWidget lblTime;
	private HFExpandableListWidget mListSetUp;

	@Override
	protected String getModeName() {
		return "M28.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		hmisetAdapter = new HMISetAdapter();

		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		mListSetUp.setAdapter(hmisetAdapter);
		mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());

		// When this is the first cloud use and auto-sync is already on, the flag is written back
		// as true and the first-use marker is cleared, so this branch runs once.
		if (CldSysSetting.isFirstUseKCloud() && CldFavorSetting.isAutoSyncKCloud()) {
			CldFavorSetting.setAutoSyncKCloud(true);
			CldSysSetting.setFirstUseKCloud(false);
		}
		return true;
	}

	protected void RefeshCloudTips() {
		String timeOutStr;
		// Maps the stored duration in seconds to a label by whole hours: 43200 gives 12 (12
		// hours), 86400 gives 24 (1 day) and 259200 gives 72 (3 days). 0 and any other hour count
		// fall back to the 1-day text.
		if (CldFavorSetting.getCloudDestDuration() == 0) {
			timeOutStr = "1天内";
		} else {
			// The cast applies before the division, so this is integer division; for example,
			// 90000 seconds gives 25 and falls to the default.
			switch ((int) CldFavorSetting.getCloudDestDuration() / 3600) {
			case 12:
				timeOutStr = "12小时内";
				break;
			case 24:
				timeOutStr = "1天内";
				break;
			case 72:
				timeOutStr = "3天内";
				break;
			default:
				timeOutStr = "1天内";
				break;
			}
		}
		lblTime.setText(timeOutStr);
	}

	@Override
	protected boolean onReEnter() {
		// Refreshes the label so that a period chosen on CldModeM281 shows when this screen comes
		// back.
		RefeshCloudTips();
		return super.onReEnter();
	}

	public class HMISetAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return 4;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View layout) {
			HFLayerWidget layerRoot = (HFLayerWidget) layout;
			switch (groupIndex) {
			case 0:
				// 自动同步
				HFCheckBoxWidget mCheckBox1 = (HFCheckBoxWidget) layerRoot.findWidgetByName("CheckBox1");
				// The checkbox starts from the stored auto-sync flag; a change sets both the
				// auto-sync flag and the Wi-Fi-only flag to the same value.
				boolean isAutoSync = CldFavorSetting.isAutoSyncKCloud();
				mCheckBox1.setChecked(isAutoSync);
				mCheckBox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget sender, boolean isChecked) {
						CldFavorSetting.setAutoSyncKCloud(isChecked);
						CldFavorSetting.setAutoSyncForWifi(isChecked);
						// A sync starts only when the box is turned on and an account is logged
						// in; turning it off just stores the flags.
						if (isChecked && CldKAccountUtil.getInstance().isLogined()) {
							synch();
						}
					}
				});
				break;

			case 2:
				// 云目的地自动同步的开关
				HFCheckBoxWidget mCheckBox3 = (HFCheckBoxWidget) layerRoot
						.findWidgetByName("CheckBox3");
				// Row 2 reads and writes the flag on the CldCloudDestination singleton directly.
				mCheckBox3.setChecked(CldCloudDestination.getInstance().isAutoSync());
				mCheckBox3.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					@Override
					public void onCheckedChanged(HFBaseWidget sender, boolean isChecked) {
						CldCloudDestination.getInstance().setAutoSync(isChecked);
					}
				});
				break;
			case 3:
				// 提示保留时间
				HFImageWidget imgAn = (HFImageWidget) layerRoot.findWidgetByName("imgAn");
				// Captured before RefeshCloudTips is called, because that method writes into this
				// label.
				lblTime = (HFLabelWidget) layerRoot.findWidgetByName("lblTime");
				RefeshCloudTips();
				// Both this arrow image and a click on row 3 itself (handled in
				// HMIListGroupClickListener) open the retention screen.
				imgAn.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
					@Override
					public void onClick(HFBaseWidget sender) {
						HFModesManager.createMode(CldModeM281.class);
					}
				});
				break;
			default:
				break;
			}
			return layout;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View layout) {
			return null;
		}

	}

	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupIndex) {
			// Only row 3 reacts to a group click; the checkbox rows handle their own changes.
			if (groupIndex == 3) {
				HFModesManager.createMode(CldModeM281.class);
			}
		}
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			int id = sender.getId();
			switch (id) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	public void onDestroy() {
		// Clears the listener so sync results are no longer routed here after this screen is
		// destroyed.
		CldFavoritesSync.getInstance().setOnSyncListener(null);
		super.onDestroy();
	}

	private void synch() {
		//检测网络状态
		if (CldFavorSetting.isAutoSyncKCloud() && CldNaviUtil.isNetConnected()) {
			if(CldFavorSetting.isAutoSyncForWifi()){
				//仅在wifi下同步
				if(CldPhoneNet.isWifiConnected()){
					// Addresses and routes are synced together, tagged with this mode's name.
					CldFavoritesUtil.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,getModeName(), getContext());
				}
			}else{
				//全网络状态均同步
				CldFavoritesUtil.manualSync(CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,getModeName(), getContext());
			}

		}
	}

	/**
	 * Registered in onInit; forwards each sync result, with the current context, to
	 * CldFavoritesUtil.
	 */
	OnSyncListener mOnSyncListener = new OnSyncListener() {
		@Override
		public void onSync(SyncError mSyncError) {
			// 同步结果返回给收藏夹处理
			CldFavoritesUtil.syncFavoritesFinish(mSyncError, getContext());
		}
	};

}
