/*
 * A screen mode that shows and toggles the PioneerBlueGPS status through the CldPioneerBlueGPS
 * singleton. onInit runs initParams, which fetches the singleton and the strings, then
 * initControls, which binds the widgets by layout name, then initDatas. That order matters because
 * initDatas reads the status and paints the widgets set up by the first two steps. The click
 * listener handles back, buy and toggle. The toggle writes the opposite status, reads it back,
 * repaints the same widgets and swaps the location source between BlueGPS and cld.
 */
package com.belbetra.cm.ui.more.mode;

import android.content.Context;
import android.os.Message;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.BlueGpsLocationUtil;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.more.CldPioneerBlueGPS;
import com.belbetra.nv.h.R;

public class CldModeC3 extends BaseHFModeFragment {
	private HFLabelWidget lblState, lblText;
	private HFButtonWidget btnEnableBase;
	
	private String str_openBase;
	private String str_stopBase;
	private String str_hasStop;
	private String str_hasOpen;
	
	/**
	 * These ids are passed to bindControl, and onClick switches on the same values through
	 * sender.getId(), so they must stay distinct.
	 */
	private final int WIDGET_ID_BTN_BACK              =1;
	private final int WIDGET_ID_BTN_GOBUY             =2;
	private final int WIDGET_ID_BTN_ENABLE_BASE       =3;
	
	private HMIOnCtrlClickListener mListener;
	
	private CldPioneerBlueGPS cldBlueGps =null;
	private Button btn_Base;
	
	@Override
	protected String getModeName() {
		// Layout whose named widgets (btnLeft, btnGoBuy, btnGoBuy1, lblState, lblText) are looked
		// up in initControls.
		return "C3.lay";
	}

	@Override
	protected boolean onInit() {
		initParams();
		initControls();
		initDatas();
		return super.onInit();
	}

	private void initParams() {
		cldBlueGps = CldPioneerBlueGPS.getInstance();
		str_openBase = getString(R.string.more_openbase);
		str_stopBase = getString(R.string.more_stopbase);
		str_hasStop  = getString(R.string.more_hasstop);
		str_hasOpen  = getString(R.string.more_hasopen);
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}
	@Override
	protected boolean initLayers() {
		return false;
	}
	
	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK,"btnLeft",mListener);
		bindControl(WIDGET_ID_BTN_GOBUY,"btnGoBuy",mListener);
		// The enable-base button is bound under the layout name "btnGoBuy1" with id 3, and
		// getButton(WIDGET_ID_BTN_ENABLE_BASE) below fetches it by that id.
		bindControl(WIDGET_ID_BTN_ENABLE_BASE,"btnGoBuy1",mListener);
		lblState = getLabel("lblState");
		lblText = getLabel("lblText");
		btnEnableBase = getButton(WIDGET_ID_BTN_ENABLE_BASE);
		btn_Base =(Button) btnEnableBase.getObject();
		setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	private void initDatas(){
		lblText.setVisible(false);
		btn_Base =(Button) btnEnableBase.getObject();
		// Only a status of 0 counts as stopped. For example, status 1 leaves the button selected,
		// shows the stop text and uses the open label and icon.
		boolean isBaseStopped = cldBlueGps.GetioneerBlueGPSStauts()==0?true:false;
		if(isBaseStopped){
			btn_Base.setSelected(false);
		}else{
			btn_Base.setSelected(true);
		}
		btnEnableBase.setText(isBaseStopped?str_openBase:str_stopBase);
		CldModeUtils.setWidgetDrawable(lblState, isBaseStopped?0xCB5C:0xCB52);
		lblState.setText(isBaseStopped?str_hasStop:str_hasOpen);
	}
	
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{

		@Override
		public void onClick(HFBaseWidget sender) {
			switch(sender.getId()){
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_GOBUY:
				CldMoreUtil.goBuyPioneer();
				break;
			case WIDGET_ID_BTN_ENABLE_BASE:
				// Reads the status, writes the opposite (0 becomes 1, any other value becomes 0),
				// then reads it again, so the UI shows what the setter actually stored rather than
				// the requested value.
				boolean isBaseStopped =cldBlueGps.GetioneerBlueGPSStauts()==0?true:false;
				
				cldBlueGps.SetPioneerBlueGPSStauts(isBaseStopped?1:0);
				isBaseStopped = cldBlueGps.GetioneerBlueGPSStauts()==0?true:false;
				btnEnableBase.setText(isBaseStopped?str_openBase:str_stopBase);
				CldModeUtils.setWidgetDrawable(lblState, isBaseStopped?0xCB5C:0xCB52);
				lblState.setText(isBaseStopped?getString(R.string.more_hasstop):getString(R.string.more_hasopen));
				// On each path the disable call comes before the enable call. When stopped,
				// BlueGPS location is switched off and cld location on; when running, the reverse.
				if(isBaseStopped){
					BlueGpsLocationUtil.DisableLocationByBlueGPS();
					BlueGpsLocationUtil.EnableLocationBycld();
					btn_Base.setSelected(false);
					CldModeUtils.showToast(getString(R.string.more_hasstopbase));
				}else{
					BlueGpsLocationUtil.DisableLocationBycld();
					BlueGpsLocationUtil.EnableLocationByBlueGPS();
					btn_Base.setSelected(true);
					CldModeUtils.showToast(getString(R.string.more_hasopenbase));
				}
				break;
			}
		}	
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface
	{

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// No message id is handled; every message falls through to default.
			switch (msg.what) {
				default:
					break;
			}
		}
		
	}
}
