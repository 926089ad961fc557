/*
 * Runs a service-management screen built on the expandable list "lstService", which has seven
 * groups and no children. Groups 2, 4 and 6 hold toggle buttons whose state is stored as booleans
 * in CldSetting. The adapter reads each setting to choose an on or off image, and the click
 * listener flips the stored value and calls notifyDataChanged so the rows are redrawn with the new
 * state. onInit runs initControls before initDatas because the list must be found before it can be
 * set up.
 */
package com.belbetra.cm.ui.more.mode;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

/**
 * 服务管理【M11】
 */
public class CldModeM11 extends BaseHFModeFragment {

	/**服务管理控件ID*/
	private final int WIDGET_ID_BTN_LEFT = 1;	//离开 返回
	/**
	 * Ids 3 to 8 are bound inside list rows through initLayControl, and id 1 through bindControl.
	 * All of them are matched in one switch, so they must be distinct.
	 */
	private final int WIDGET_ID_KEYCALL = 2;    //自定义拨号
	

	private final int WIDGET_ID_QUERY_VIOLATION = 3;    //违章查询
	private final int WIDGET_ID_UTOINSURANCE = 4;		//汽车保险
	private final int WIDGET_ID_PRICEEVALUATION = 5;	//车子估价
	
	private final int WIDGET_ID_WIRELESS = 6;			//无线模式
	
	private final int WIDGET_ID_BLUETOOTH = 7;			//蓝牙电话
	
	private final int WIDGET_ID_PIONEER = 8;			//先锋功能
	
	private HMIOnCtrlClickListener mClickListener;
	
	/*列表个数*/
	private final int COUNT_LIST = 7;
	
	/**
	 * This is null when the layout has no "lstService"; both initDatas and the click listener
	 * check for that.
	 */
	private HFExpandableListWidget mListWidget;
	@Override
	protected String getModeName() {
		return "M11.lay";
	}

	@Override
	protected boolean onInit() {
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}
	/**
	 * 初始化相关变量
	 */
	private void initIntent(){
	}
	/**
	 * 初始化所有组件的显示内容
	 */
	@Override
	protected boolean initControls() {
		mClickListener = new HMIOnCtrlClickListener();
		mListWidget = (HFExpandableListWidget)CldModeUtils.
				findWidgetByName(this, "lstService");
		/*按钮 返回*/
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
		return true;
	}

	
	  Handler mHandler = new Handler() {
		@Override
		 	public void handleMessage(Message msg) { 
			switch (msg.what) {

				default:
					break;
			}
		}
	};
	@Override
	protected boolean initLayers() {
		return false;
	}
    /**
	 * 初始化数据列表 
	 */
    private void initDatas() {
    	if (mListWidget != null) {
			// The mapping is an identity map of the seven group positions (0→0 through 6→6), sized
			// by COUNT_LIST to match getGroupCount.
			int[] groupIndexsMapping = new int[COUNT_LIST];
			for (int i = 0; i < COUNT_LIST; i++) {
				groupIndexsMapping[i] = i;
			}
			mListWidget.setVisible(true);
			mListWidget.setGroupIndexsMapping(groupIndexsMapping);
			// The adapter is set before notifyDataChanged so that the first draw calls
			// getGroupData for each group.
			mListWidget.setAdapter(new MgrListAdapter());
			mListWidget.notifyDataChanged();
			mListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
		}
	}
    
    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget lyCurrent, int iGroupIndex) {
			
		}
    }
    
    private class MgrListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return COUNT_LIST;
		}
		@Override
		public View getGroupData(int groupIndex, View cachedView) {
			CldLog.p("groupIndex=" + groupIndex);
			getGroupCount();
			HFLayerWidget mLayer = (HFLayerWidget) cachedView;
			if (mLayer != null) {
					if (groupIndex == 2) {
						
						HFImageWidget imgRemove1 = (HFImageWidget)mLayer
								.findWidgetByName("imgRemove1"); //违章查询
						CldModeUtils.initLayControl(WIDGET_ID_QUERY_VIOLATION, mLayer, "btnRemove1", mClickListener);
						// These three services default to true, so rows with no stored value show
						// the "on" image.
						Boolean isStartService1 = CldSetting.getBoolean("KEY_M11_QUERY_VIOLATION", true);
						CldModeUtils.setWidgetDrawable(imgRemove1, 
								isStartService1.booleanValue()? 0xbb26: 0xbb1c);
						
						HFImageWidget imgRemove2 = (HFImageWidget)mLayer
								.findWidgetByName("imgRemove2"); //汽车保险
						CldModeUtils.initLayControl(WIDGET_ID_UTOINSURANCE, mLayer, "btnRemove2", mClickListener);
						Boolean isStartService2 = CldSetting.getBoolean("KEY_M11_UTOINSURANCE", true);
						CldModeUtils.setWidgetDrawable(imgRemove2, 
								isStartService2.booleanValue()? 0xbb26: 0xbb1c);
						
						HFImageWidget imgRemove3 = (HFImageWidget)mLayer
								.findWidgetByName("imgRemove3"); //车子估价
						CldModeUtils.initLayControl(WIDGET_ID_PRICEEVALUATION, mLayer, "btnRemove3", mClickListener);
						Boolean isStartService3 = CldSetting.getBoolean("KEY_M11_PRICEEVALUATION", true);
						CldModeUtils.setWidgetDrawable(imgRemove3, 
								isStartService3.booleanValue()? 0xbb26: 0xbb1c);
					}
						else if (groupIndex == 4) {
						
							HFImageWidget imgWireless = (HFImageWidget)mLayer
									.findWidgetByName("imgWireless"); //是否在用无线模式
							// The icons for the two modes are fixed; only the selection images
							// below depend on settings.
							CldModeUtils.setWidgetDrawable(imgWireless, 0xba68);
							
							HFLabelWidget lblWireless= (HFLabelWidget)mLayer
									.findWidgetByName("lblWireless");//描述
							HFLabelWidget lblWireless1= (HFLabelWidget)mLayer
									.findWidgetByName("lblWireless1");//描述
							// Each label pair is set only when both labels are found in the row.
							if (lblWireless != null && lblWireless1 != null) {
								lblWireless.setText(getResources().getString(R.string.bluetooth_name));
								lblWireless1.setText(getResources().getString(R.string.bluetooth_connect_name));
							}
							
							HFImageWidget imgBluetooth = (HFImageWidget)mLayer
									.findWidgetByName("imgBluetooth"); //是否在用蓝牙来电播报模式
							CldModeUtils.setWidgetDrawable(imgBluetooth, 0xba40);
							
							HFLabelWidget lblBluetooth = (HFLabelWidget)mLayer
									.findWidgetByName("lblBluetooth");//描述
							HFLabelWidget lblBluetooth1 = (HFLabelWidget)mLayer
									.findWidgetByName("lblBluetooth1");//描述
							if (lblBluetooth != null && lblBluetooth1 != null) {
								lblBluetooth.setText(getResources().getString(R.string.Wireless_name));
								lblBluetooth1.setText(getResources().getString(R.string.Wireless_connect_name));
							}

							HFImageWidget imgRemove5= (HFImageWidget)mLayer
									.findWidgetByName("imgRemove5"); //无线模式选择
							HFImageWidget imgRemove4 = (HFImageWidget)mLayer
									.findWidgetByName("imgRemove4"); //蓝牙电话选择
							
							// Bluetooth defaults to true and wireless to false. These defaults
							// must match those in the click listener; for example, an unset
							// KEY_M11_WIRELESS shows as off, and the first tap stores true.
							Boolean isStartService4 = CldSetting.
									getBoolean("KEY_M11_BLUETOOTH", true);
							Boolean isStartService5 = CldSetting.
									getBoolean("KEY_M11_WIRELESS", false);
							CldLog.i("-blue-"+CldSetting.
									getBoolean("KEY_M11_BLUETOOTH"));
							CldModeUtils.setWidgetDrawable(imgRemove4, 
									isStartService4.booleanValue()? 0xbb26: 0xbb1c);
							CldModeUtils.setWidgetDrawable(imgRemove5, 
									isStartService5.booleanValue()? 0xbb26: 0xbb1c);
							
							// The row buttons are rebound every time the row is drawn, so a
							// recycled view always carries the ids the listener expects.
							CldModeUtils.initLayControl(WIDGET_ID_WIRELESS, mLayer, "btnRemove5", mClickListener);
							CldModeUtils.initLayControl(WIDGET_ID_BLUETOOTH, mLayer, "btnRemove4", mClickListener);
						}
					else if (groupIndex == 6) {
					
						HFLabelWidget lblHUD= (HFLabelWidget)mLayer
								.findWidgetByName("lblHUD");//描述
						HFLabelWidget lblHUD1= (HFLabelWidget)mLayer
								.findWidgetByName("lblHUD1");//描述
				
						HFImageWidget imgRemove6= (HFImageWidget)mLayer
								.findWidgetByName("imgRemove6"); //先锋模块模式选择
					
						CldModeUtils.initLayControl(WIDGET_ID_PIONEER, mLayer, "btnRemove6", mClickListener);
						
						Boolean isStartService6 = CldSetting.
								getBoolean("KEY_M11_PIONEER", false);
						
							CldModeUtils.setWidgetDrawable(imgRemove6, 
									isStartService6.booleanValue()? 0xbb26: 0xbb1c);
							if (lblHUD != null && lblHUD1 != null) {
								// Unlike the other rows, these labels use literal text rather than
								// string resources.
								lblHUD.setText("导航基座");
								lblHUD1.setText("支持先锋导航基座");
							}

					}
					
				}
				
			
			return cachedView;
		}
		@Override
		public int getChildCount(int groupindex) {
			return 0;
		}
		@Override
		public View getChildData(int groupindex, int childindex, View cachedView) {
			return null;
		}
	}

    /**
	 * 点击事件响应接口
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget view) {
			switch (view.getId()) {
				case WIDGET_ID_BTN_LEFT: // 返回
					HFModesManager.returnMode();
					break;
				/* 切换服务开关 */
				case WIDGET_ID_QUERY_VIOLATION:
					// Each toggle reads the value with the same default the adapter uses, negates
					// it and stores it. Example: an unset KEY_M11_QUERY_VIOLATION reads true and
					// is stored as false.
					CldSetting.put("KEY_M11_QUERY_VIOLATION", 
							!Boolean.valueOf(CldSetting.
								getBoolean("KEY_M11_QUERY_VIOLATION", 
										true)));
					
					break;
				case WIDGET_ID_UTOINSURANCE:
					CldSetting.put("KEY_M11_UTOINSURANCE", 
							!Boolean.valueOf(CldSetting.
								getBoolean("KEY_M11_UTOINSURANCE", 
										true)));
					
					break;
				case WIDGET_ID_PRICEEVALUATION:
					CldSetting.put("KEY_M11_PRICEEVALUATION", 
							!Boolean.valueOf(CldSetting.
								getBoolean("KEY_M11_PRICEEVALUATION", 
										true)));
					break;
					
				case WIDGET_ID_WIRELESS:
					CldSetting.put("KEY_M11_WIRELESS", 
							!Boolean.valueOf(CldSetting.
								getBoolean("KEY_M11_WIRELESS", 
										false)));
					break;
					
				case WIDGET_ID_BLUETOOTH:
					CldSetting.put("KEY_M11_BLUETOOTH", 
							!Boolean.valueOf(CldSetting.
								getBoolean("KEY_M11_BLUETOOTH", 
										true)));
					
					break;	
				case WIDGET_ID_PIONEER:
					CldSetting.put("KEY_M11_PIONEER", 
							!Boolean.valueOf(CldSetting.
								getBoolean("KEY_M11_PIONEER", 
										false)));
					break;
			}
			// The list is refreshed after every click, including back, so getGroupData redraws the
			// toggle images from the newly stored values.
			if (mListWidget != null) {
				mListWidget.notifyDataChanged();
			}
		}
	}
	
}
