/*
 * Shows a map-control popup with a close button, toggles for the KFellow layer, road-condition
 * events and collection icons, and a 2D/3D view pair. onInit reads the intent extras, binds the
 * layer and controls, sets each toggle's selected state from the settings and the current map
 * angle view, then moves the popup to the optional top/left position. The inner click listener
 * flips a setting, reads it back into the button and redraws the map; the showType extra picks the
 * background image and whether the buttons layer shows.
 */
package com.belbetra.cm.ui.navi.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.setting.CldKclanSetting;
import com.belbetra.nv.setting.CldMapSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

public class CldModeF1_H extends BaseHFModeFragment {
	public static final String FUNCTION_TOP = "top";
	public static final String FUNCTION_LEFT = "left";
	public static final String EXTRA_SHOW_TYPE = "showButtons";
	private HFButtonWidget mBtn2D;
	private HFButtonWidget mBtn3D;
	/**
	 * From EXTRA_SHOW_TYPE, default true; true shows the long background and the buttons layer,
	 * false the short background.
	 */
	private boolean showType; 
	private final int WIDGET_ID_BTN_SHUT = 1;
	private final int WIDGET_ID_BTN_KFELLOW = 2;
	private final int WIDGET_ID_BTN_RC_EVENT = 3;
	private final int WIDGET_ID_BTN_2D = 4;
	private final int WIDGET_ID_BTN_3D = 5;
	private final int WIDGET_ID_IMG_ASHE = 6;
	private final int WIDGET_ID_IMG_COLLECTION = 7;
	private final int WIDGET_ID_IMG_LONG_BG = 8;
	private final int WIDGET_ID_IMG_SHORT_BG = 9;
	private final int WIDGET_ID_LAY_BUTTONS = 9;
	/**
	 * Where the close button should land; the default 0 leaves the layout untouched.
	 */
	private int top;
	private int left;
	@Override
	protected String getModeName() {
		return "F1.lay";
	}

	@Override
	protected boolean onInit() {
		 // Read before initLayers and initControls, which both take their visibility from
		 // showType.
		 showType = getIntent().getBooleanExtra(EXTRA_SHOW_TYPE, true);
		 top = getIntent().getIntExtra(FUNCTION_TOP, 0);
		 left = getIntent().getIntExtra(FUNCTION_LEFT, 0);
		initLayers();
		initControls();
		// Views 3 and 2 count as 3D, any other value as 2D.
		update2D3DBtn(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2);
		updateKUBtn();
		updateRcBtn();
		updateCollectBtn();
		super.onInit();
		// Syncs the map view flag and GL renderer with the current mode after the base init.
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
		updateControlsPosition();
		return super.onInit();
	}
	
	@Override
	protected void changeOrientation(int orientation) {
		super.changeOrientation(orientation);
		// Only an attached fragment re-runs init, so the new layout gets its bindings, states and
		// position again.
		if(this.isAdded()){
			onInit();
			onResume();
		}
	}
	/**
	 * 设置控件位置
	 */
	private void updateControlsPosition(){
		// A zero in either coordinate skips the move entirely.
		if(top==0||left==0){			
			return;
		}
		HFButtonWidget btnClose = getButton(WIDGET_ID_BTN_SHUT);
		HFWidgetBound mBound = btnClose.getBound();
		// Offsets come from the close button's current place, e.g. left 40, top 20 with extras 240
		// and 120 gives +200 and +100, putting the button at 240, 120.
		int horMoveLength = left - mBound.getLeft();
		int verMoveLength = top - mBound.getTop();
		mBound.setTop(mBound.getTop() + verMoveLength);
		mBound.setLeft(mBound.getLeft() + horMoveLength);
		btnClose.setBound(mBound);
		
		// The close image and both layers shift by the same offset so the group stays together.
		HFImageListWidget imgClose = getImageList("imgClose");
		mBound = imgClose.getBound();
		mBound.setTop(mBound.getTop() + verMoveLength);
		mBound.setLeft(mBound.getLeft() + horMoveLength);
		imgClose.setBound(mBound);
		
		HFLayerWidget layPopUp = getLayer("layPopUp");
		mBound = layPopUp.getBound();
		mBound.setTop(mBound.getTop() + verMoveLength);
		mBound.setLeft(mBound.getLeft() + horMoveLength);
		layPopUp.setBound(mBound);
		
		HFLayerWidget layBelow = getLayer("layBelow");
		mBound = layBelow.getBound();
		mBound.setTop(mBound.getTop() + verMoveLength);
		mBound.setLeft(mBound.getLeft() + horMoveLength);
		layBelow.setBound(mBound);
	}
	
	@Override
	protected boolean onClose() {
		CldMapController.getInstatnce().updateMap(true);
		return super.onClose();
	}

	private void closeMode() {
		// Once the previous mode is back on top, the map view flag and renderer are set for it.
		HFModesManager.returnMode();
		HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
		HPGLRenderer.setMapGLRenderer(true);
		HPGLRenderer.setMapUpdateEnable(true);
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_SHUT, "btnClose", mClickListener);
		bindControl(WIDGET_ID_BTN_KFELLOW, "btnK", mClickListener);
		bindControl(WIDGET_ID_BTN_RC_EVENT, "btnRoad", mClickListener);
		bindControl(WIDGET_ID_BTN_2D, "btn2D", mClickListener);
		bindControl(WIDGET_ID_BTN_3D, "btn3D", mClickListener);
		bindControl(WIDGET_ID_IMG_ASHE, "imgAshes", mClickListener);
		bindControl(WIDGET_ID_IMG_COLLECTION, "btnCollection", mClickListener);
		// Opposite visibility from showType means exactly one background shows, and neither takes
		// clicks.
		bindControl(WIDGET_ID_IMG_LONG_BG, "imgBGMapControl",null,showType,false);
		bindControl(WIDGET_ID_IMG_SHORT_BG, "imgMapControl",null,!showType,false);
		mBtn2D = getButton(WIDGET_ID_BTN_2D);
		mBtn3D = getButton(WIDGET_ID_BTN_3D);
		return false;
	}
	
	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_BUTTONS, "layBelow", showType);
		return false;
	}

	private void update2D3DBtn(boolean is3D) {
		mBtn2D.setSelected(!is3D);
		mBtn3D.setSelected(is3D);
	}

	private void updateCollocetIMg(){
		getImage(WIDGET_ID_IMG_COLLECTION);
	}
	/**
	 * 刷新卡友按钮
	 * 
	 *
	 */
	private void updateKUBtn() {
		HFButtonWidget kuBtn = getButton(WIDGET_ID_BTN_KFELLOW);
		// Button state is set through selection, reflecting the stored KFellow setting before the
		// map redraws.
		kuBtn.setSelected(CldKclanSetting.isViewKFellowOpen());
		CldMapController.getInstatnce().updateMap(true);
	}
	
	/**
	 * 路况按钮切换
	 *
	 */
	private void updateRcBtn() {
		HFButtonWidget rcBtn = getButton(WIDGET_ID_BTN_RC_EVENT);
		rcBtn.setSelected(CldKclanSetting.isViewRcEventOpen());
		CldMapController.getInstatnce().updateMap(true);
	}

	private void updateCollectBtn() {
		HFButtonWidget collectionBtn = getButton(WIDGET_ID_IMG_COLLECTION);
		CldLog.i("F1", "CldNvSetting.getCollectionIconShowMode() :"
				+ CldMapSetting.isShowCollectionIcon());
		collectionBtn.setSelected(CldMapSetting.isShowCollectionIcon());
		CldMapController.getInstatnce().updateMap(true);
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_BTN_SHUT:
			// Both the close button and imgAshes close the mode.
			case WIDGET_ID_IMG_ASHE:
				closeMode();
				break;
			case WIDGET_ID_BTN_KFELLOW:
				// Flipping the switch before updateKUBtn lets the button show the new value.
				CldKclanUtil.setKFellowSwitch();
				updateKUBtn();
				break;
			case WIDGET_ID_BTN_RC_EVENT:
				CldKclanUtil.setRcEventSwitch();
				updateRcBtn();
				break;
			// 2D/3D俯瞰
			case WIDGET_ID_BTN_2D:
				// From 3D to 2D: 3 becomes 0 and 2 becomes 1; an existing 2D view is left as is.
				if (CldMapApi.getMapAngleView() == 3) {
					CldMapApi.setMapAngleView(0);
				} else if (CldMapApi.getMapAngleView() == 2) {
					CldMapApi.setMapAngleView(1);
				}
				// Selection is recomputed from the resulting angle view, so a repeat press leaves
				// it unchanged.
				update2D3DBtn(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2);
				CldLocationUtil.updateBuildVisible();
				CldMapController.getInstatnce().updateMap(true);
				break;
			case WIDGET_ID_BTN_3D:
				// From 2D to 3D: 0 becomes 3 and 1 becomes 2; an existing 3D view is left as is.
				if (CldMapApi.getMapAngleView() == 0) {
					CldMapApi.setMapAngleView(3);
				} else if (CldMapApi.getMapAngleView() == 1) {
					CldMapApi.setMapAngleView(2);
				}
				update2D3DBtn(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2);
				CldLocationUtil.updateBuildVisible();
				CldMapController.getInstatnce().updateMap(true);
				break;
			case WIDGET_ID_IMG_COLLECTION:
				// Only the collection icon setting is negated here, then the button is refreshed
				// from it.
				CldMapSetting.setShowCollectionIcon(!CldMapSetting.isShowCollectionIcon());
				updateCollectBtn();
				break;
			}
		}

	}
}
