/*
 * Shows the settings screen laid out in "M2.lay", whose list widget "ListSetUp" has nine rows and
 * no child rows. onInit first binds the back button, looks up the list and registers a message
 * listener. It then attaches the adapter and a row-click listener, but only if the list was found.
 * Rows 2 and 3 hold checkboxes that read and write CldSetting keys, and row 3 also sets or clears
 * the window's keep-screen-on flag. Tapping some rows opens other modes. Each onResume posts a
 * handler message that refreshes the list, so rows re-read the stored values.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFSwitchWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.setting.CldSetting;

public class CldModeM2 extends BaseHFModeFragment{

	
	/**
	 * Posted by onResume and matched in mM2Handler; the two only need to agree on this value.
	 */
	private final int MSG_ID_HANDLER_REFRESH_LISTVIEW = 221;
	
	/**
	 * Passed to bindControl for "btnLeft" and compared with sender.getId() in
	 * HMIOnCtrlClickListener.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;	
	private HMISetAdapter mSetAdapter;
	
	private HFExpandableListWidget mListSetUp;
	
	
	@Override
	protected String getModeName() {
		return "M2.lay";
	}
	
	@Override
	protected boolean onInit() {
		initParams();
		initControls();
		// Must run after initControls, because it reads mListSetUp, which initControls assigns.
		initDatas();
		return super.onInit();
	}
	
	private void initParams(){
		
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mListener= new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK,"btnLeft", mListener);//返回按钮
		
		// Null if the layout has no such widget; initDatas and the handler both check for that
		// before use.
		mListSetUp = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSetUp");
		
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	private void initDatas(){
		if (mListSetUp != null) {
			mSetAdapter = new HMISetAdapter();
			mListSetUp.setAdapter(mSetAdapter);
			// Makes the list request its rows from the adapter that was just attached.
			mListSetUp.notifyDataChanged();
			mListSetUp.setOnGroupClickListener(new HMIListGroupClickListener());
		}	
	}

	 @Override
	    protected boolean onReEnter() {
	    	return super.onReEnter();
	    }
    @Override
    protected boolean onClose() {
    	return super.onClose();
    }
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The refresh goes through the handler, so notifyDataChanged runs later on the handler's
		// thread rather than inside onResume.
		if (mM2Handler != null) {
			mM2Handler.sendEmptyMessage(MSG_ID_HANDLER_REFRESH_LISTVIEW);
		}
		

	}
	
	/**
	 * Created without a Looper, so it is bound to the looper of the thread that constructs this
	 * fragment.
	 */
	Handler mM2Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_ID_HANDLER_REFRESH_LISTVIEW:
				if (mListSetUp != null) {
					mListSetUp.notifyDataChanged();
				}
				break;
            default:
                break;
			}
			super.handleMessage(msg);
		}
	};

	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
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
	
	public class HMISetAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		public int getGroupCount() {
			// Rows 0 to 8, the same positions HMIListGroupClickListener dispatches on.
			return 9;
		}

		public int getChildCount(int groupPosition) {
			return 0;
		}

		public View getGroupData(int groupIndex, View listItem) {
			// Each row view must be an HFLayerWidget, or this cast throws ClassCastException.
			HFLayerWidget layer = (HFLayerWidget) listItem;
			if (groupIndex == 2) {
				final HFCheckBoxWidget CheckBox1 = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox1");
				// Defaults to true, so the box shows checked while the key has never been stored.
				if(CldSetting.getBoolean("w_is_checked", true)){
					CheckBox1.setChecked(true);
				}else{
					CheckBox1.setChecked(false);
				}
				// Attached each time row 2 is filled; it stores the new state under the same key
				// that was read above.
				CheckBox1.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					
					@Override
					public void onCheckedChanged(HFBaseWidget sender, boolean checked) {
						CheckBox1.setChecked(checked);
						CldSetting.put("w_is_checked", checked);
					}
				});
			}else if (groupIndex == 3) {
				final HFCheckBoxWidget CheckBox3 = (HFCheckBoxWidget)layer.findWidgetByName("CheckBox3");
				// Defaults to false, so the screen is allowed to turn off until the user enables
				// this option.
				if(CldSetting.getBoolean("m2_is_checked",false)){
					CheckBox3.setChecked(true);
					if (CldSetting.getBoolean("m2_is_checked")) {
						// Sets the flag on the hosting activity's window, so getActivity() must be
						// non-null when the row is filled.
						getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}else{
					CheckBox3.setChecked(false);
					if (!CldSetting.getBoolean("m2_is_checked")) {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
				// Only the stored value changes here. The window flag follows it the next time row
				// 3 is filled, for example after the onResume refresh.
				CheckBox3.setOnCheckedChangeListener(new HFSwitchWidget.HFOnWidgetCheckedChangeInterface() {
					
					@Override
					public void onCheckedChanged(HFBaseWidget sender, boolean checked) {
						CheckBox3.setChecked(checked);
						CldSetting.put("m2_is_checked", checked);
					}
				});
				
			}
			return listItem;
		}

		public View getChildData(int groupPosition, int childPosition,
				View listItem) {

			// Never requested for data, since getChildCount always returns 0.
			return null;
		}

	}
	
	
	

	/**
	 * The switch has no cases, so every message that reaches this listener falls through
	 * unhandled.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		public void OnHandleMessage(Context context, Message msg) {
			int MessageID = msg.what;
			switch (MessageID) {
			
			
			}
		}
	};
	
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
			// Position 0 opens CldModeM24, 5 opens CldModeM28, 6 opens CldModeM26 and 8 opens
			// CldModeM3. Clicks on the other positions, including checkbox rows 2 and 3, do
			// nothing.
			if(groupPosition == 0){
				HFModesManager.createMode(CldModeM24.class);
			} else if(groupPosition == 1){
			} else if(groupPosition == 2){
			} else if(groupPosition == 3){
			} else if(groupPosition == 4){
			} else if(groupPosition == 5){
				HFModesManager.createMode(CldModeM28.class);
			} else if(groupPosition == 6){
				HFModesManager.createMode(CldModeM26.class);
			} else if(groupPosition == 7){
				
			} else if(groupPosition == 8){
				HFModesManager.createMode(CldModeM3.class);
			}
		}
	}
}
