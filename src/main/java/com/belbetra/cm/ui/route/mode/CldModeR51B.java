/*
 * Lists the user's frequently used places, taken from OffenUsedManager and kept in two static
 * lists, and lets the user add more or start a route to one. Tapping the add button opens the
 * CldModeS1_H search mode, and the chosen point comes back through OnPointSelectedListner, which
 * stores it. Every change to the store reloads the lists with getadressdata and then posts
 * MSG_ID_REFSHLISTVIEW, whose handler redraws the list and updates the empty label and add button.
 * Tapping a row either calculates a route or hands the destination to home-page planning,
 * depending on the "FromMode" intent extra.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeR51B extends BaseHFModeFragment implements CldProgress.CldProgressListener {
	
	/**
	 * Static, so every instance shares it; getadressdata refills it and the adapter and group
	 * click read it by row index.
	 */
	public static List<FavoritePoiInfo> hOffenUsedItems = new ArrayList<FavoritePoiInfo>();
	/**
	 * Runs in step with hOffenUsedItems and holds each shown entry's index in the manager's list.
	 */
	public static List<Integer> mUsedItems = new ArrayList();
	
	/**
	 * Limit passed to getAllOffenUsedInfos.
	 */
	private static int maxCount = 5;

	private final int WIDGET_ID_BTN_POINT         = 1;
	private final int WIDGET_ID_LBL_NONHISTORY    = 2;
	/**
	 * Id bound to the "btnSet" add button, which opens the point search.
	 */
	private final static int WIDGET_ID_BTN_NAVHISTORY	= 3;

	private Resources mReources;
	private HFExpandableListWidget mListWidget;
	private HFLabelWidget lblTitle1;
	private HFLabelWidget lblTitle2;
	private ListAdapter mListAdapter;
	private HFLabelWidget nonHistory;
	private HFButtonWidget btnSet;
	
	
	private HMIONCtrlClickListener mClickListener = null;
	@Override
	protected String getModeName() {
		return "R51.lay";
	}
	/**
	 * Set to the number of listed places when the add button is pressed.
	 */
	private int operateType = -1;
	
	@Override
	protected boolean onInit() {
		// Defaults to true when the extra is missing; the row click reads it to choose route
		// calculation over home-page planning.
		isNavtion = getIntent().getBooleanExtra("FromMode",true);
		// The order matters: initLayers creates mClickListener, which initControls passes on, and
		// refreshData needs the nonHistory and btnSet widgets fetched by the earlier steps.
		initData();
		initLayers();
		initControls();
		refreshData();
		return super.onInit();
	}
	@Override
	protected boolean initControls() {
		CldModeUtils.initCommonLandControls(getCurrentMode(),mClickListener);
		bindControl(WIDGET_ID_LBL_NONHISTORY,"lblNoneHistory");
		CldModeUtils.setHBGlineBackColor(CldModeR51B.this,"layBGPopBox2");
		nonHistory = getLabel(WIDGET_ID_LBL_NONHISTORY);
		return true;
	}

	@Override
	protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		setOnMessageListener(new HMIOnMessageListener());
		
		lblTitle1 = (HFLabelWidget) findWidgetByName("lblTitle1");
		lblTitle2 = (HFLabelWidget) findWidgetByName("lblTitle2");
		mListWidget = (HFExpandableListWidget) findWidgetByName("ListHistory");



		// This must run after mClickListener is created above, or the button would be bound to
		// null.
		bindControl(WIDGET_ID_BTN_NAVHISTORY, "btnSet", mClickListener, true, true);
		btnSet = getButton(WIDGET_ID_BTN_NAVHISTORY);


		lblTitle1.setText("常用");
		lblTitle2.setText("地点");
		mListAdapter = new ListAdapter(); 
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		// Loads the lists here so the refreshData call in onInit sees current data.
		getadressdata();
		return false;
	}
	
	/**
	 * Clears both lists and refills them, skipping manager entries 0 and 1 and any null entry or
	 * one with an empty displayName. With 5 entries where entry 3 has no name, hOffenUsedItems
	 * gets entries 2 and 4 and mUsedItems gets [2, 4].
	 */
	public void getadressdata(){
		hOffenUsedItems.clear();
		mUsedItems.clear();
		List<FavoritePoiInfo> offenUsedItems = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
		for(int i = 2 ; i < offenUsedItems.size(); i ++){
			FavoritePoiInfo offenUsedInfo = offenUsedItems.get(i);
			if (offenUsedInfo != null && !TextUtils.isEmpty(offenUsedInfo.displayName)) {
				mUsedItems.add(i);
				hOffenUsedItems.add(offenUsedInfo);
			}
		}
	}

	private void initData() {
		mReources = getActivity().getResources();
	}


	/**
	 * Shows the empty-state label only when no place is listed, and hides the add button once 3 or
	 * more are listed.
	 */
	private void refreshData() {
		if (hOffenUsedItems.size() == 0) {
			nonHistory.setVisible(true);
			nonHistory.setText("您还没有添加常用地点");
		} else {
			nonHistory.setVisible(false);
		}

		if(hOffenUsedItems.size() >= 3) {
			btnSet.setVisible(false);
		} else {
			btnSet.setVisible(true);
		}
	}
	
	
	/**
	 * Opens an edit dialog filled with the place's current name. On confirm the typed text
	 * replaces displayName, the place is stored, and the list is reloaded and refreshed. Cancel
	 * leaves everything as it was.
	 */
	public void notifyaddress(Context context,final FavoritePoiInfo offenUsedInfo) {
		String hitString = "请输入地点名";		
		CldEditDialog.createEditDialog(context, CldEditDialog.DialogType.CommonAddress,
				"该名称已存在", context.getString(R.string.save), context.getString(R.string.cancel),
				 offenUsedInfo.displayName,
				hitString, 14,new CldEditDialog.EditDialogListener() {				
					@Override
					public void onSure(String editText, int recode) {
						offenUsedInfo.displayName = editText;
						OffenUsedManager.getInstance().add(offenUsedInfo);
						ToastDialog.showToast(context, "添加成功");
						getadressdata();
						sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_REFSHLISTVIEW);
					}				
					@Override
					public void onCancel() {
						
					}
		});
	}
	
	/**
	 * Stores the place, reloads the lists and posts the refresh message; exsitIndex does not
	 * affect the result.
	 */
	private void setOfftenUse(FavoritePoiInfo mHPOffenUsedItem,int exsitIndex) {
		OffenUsedManager.getInstance().add(mHPOffenUsedItem);
		getadressdata();
		sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_REFSHLISTVIEW);
	}
	
	
	private boolean isNavtion = true;//true表示导航

	/**
	 * Gets the searched point and turns it into a FavoritePoiInfo to store.
	 */
	protected class OnPointSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
		
		@Override
		public void onPoiselected(PoiSelectedBean poiInfo) {
			// Returns to this mode before handling the result, so the dialogs and toasts below
			// appear over this list.
			HFModesManager.returnToMode(getName());
			if ( poiInfo != null) {
				HPRoutePlanAPI.HPRPPosition mReturnRPPoint = new HPRoutePlanAPI.HPRPPosition();
				HPDefine.HPWPoint mReturnPoint = new HPDefine.HPWPoint();
				mReturnPoint.x =  poiInfo.getPoiX();
				mReturnPoint.y =  poiInfo.getPoiY();
				mReturnRPPoint.uiName = poiInfo.getPoiName();
				mReturnRPPoint.setPoint(mReturnPoint);
				
				
				final FavoritePoiInfo offenUsedInfo = new FavoritePoiInfo();
				
				// Name and address are filled in only for a non-empty POI name; otherwise they
				// keep their defaults.
				if (poiInfo.getPoiName() != null && poiInfo.getPoiName().length() > 0) {
					offenUsedInfo.displayName = poiInfo.getPoiName();
					offenUsedInfo.name = poiInfo.getPoiName();
					offenUsedInfo.address = poiInfo.getDistrictName();
				}
				// Location is set only when both coordinates are positive, so a point at (0, 5) is
				// stored without a location.
				if (null != poiInfo && poiInfo.getPoiX() > 0
						&& poiInfo.getPoiY() > 0) {
					LatLng latLng = new LatLng();
					latLng.longitude = poiInfo.getPoiX();
					latLng.latitude = poiInfo.getPoiY();
					offenUsedInfo.location = latLng;
				}
				// A result of 0 or more asks before replacing the stored entry, -2 asks for a new
				// name, and any other value stores the place directly.
				int index = OffenUsedManager.getInstance().isExist(offenUsedInfo);
				if (index >= 0) {
					CldPromptDialog.createPromptDialog(getContext(),getString(R.string.alreadly_address), getString(R.string.countie_tips), getString(R.string.countie), getString(R.string.cancel), new CldPromptDialog.PromptDialogListener() {
						@Override
						public void onSure() {
							// Deletes the matching entry first and then adds the new one.
							OffenUsedManager.getInstance().delete(offenUsedInfo);
							OffenUsedManager.getInstance().add(offenUsedInfo);
							getadressdata();
							sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_REFSHLISTVIEW);
							
							ToastDialog.showToast(getContext(), "添加成功!");
						}						
						@Override
						public void onCancel() {
							
						}
					});
				} else if (index == -2) {
					notifyaddress(getContext(),offenUsedInfo);
				}else {
					setOfftenUse(offenUsedInfo,-1);
					ToastDialog.showToast(getContext(), "添加成功!");
				}
				
			}
		}
	}

	
	
	/*********************************************************************
	 * Click Listener Class *
	 ********************************************************************/
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// The shared landing-mode handler gets the click first; if it handles it, this
			// listener stops.
			if (CldModeUtils.onCommClickLandHandler(CldModeR51B.this,sender.getId(),
					CldNvBaseEnv.getHpSysEnv(), mReources, getApplication()))
				return;
			// Clears any earlier listener before getPointFromS1H registers a new one.
			CldPoiSearchUtil.setmPoiSelectedListner(null);
			switch (sender.getId()) {
				case WIDGET_ID_BTN_NAVHISTORY: 
					operateType = hOffenUsedItems.size();
					CldModeUtils.getPointFromS1H(getContext(),
							8, new OnPointSelectedListner());
					// The search mode's selection comes back through the OnPointSelectedListner
					// registered just above.
					HFModesManager.createMode(new Intent(getContext(), CldModeS1_H.class), 0);
					break;	
			}
		}
	}

	/*********************************************************************
	 * Msg Handle Listener Class *
	 ********************************************************************/
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				// On success the progress dialog is closed before entering navigation mode.
				case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
					CldProgress.cancelProgress();
					CldModeUtils.enterNaviGationMode(2);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                    CldUiRouteUtil.showCalFailToast(getContext(),msg);
                    break;
	            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
	            	CldUiRouteUtil.showCalStartToast(CldModeR51B.this);
	            	break;
				// This case hides the add button at 3 or more entries, redraws the list from the
				// reloaded static list, and then runs refreshData again.
				case CldModeUtils.CLDMessageId.MSG_ID_REFSHLISTVIEW:
					if (hOffenUsedItems.size() >= 3 ) {
						btnSet.setVisible(false);
					}
					mListWidget.notifyDataChanged();
					refreshData();
					break;
			}
		}
	}
	
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();	
	}
	
	@Override
	protected boolean onClose() {
		return super.onClose();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Reads the static hOffenUsedItems directly, so a reload shows after notifyDataChanged. Each
	 * place is one group with no children.
	 */
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return hOffenUsedItems.size();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
			HFImageWidget imgHistory = (HFImageWidget) layer.findWidgetByName("imgHistory");
			CldModeUtils.setWidgetDrawable(imgHistory, 43930);
			lblHistory.setText(hOffenUsedItems.get(groupIndex).displayName);
			return layer;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}
	
	/**
	 * Takes the count straight from OffenUsedManager, not from the filtered hOffenUsedItems.
	 */
	public static int getOfftenUsedRealCount() {
		return OffenUsedManager.getInstance().getCount();
	}

	/**
	 * Builds the destination from the tapped row. The (long) casts drop any fraction from the
	 * coordinates, so 116.9 becomes 116.
	 */
	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupIndex) {
			HPRoutePlanAPI.HPRPPosition mdes = new HPRoutePlanAPI.HPRPPosition();
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			point.x = (long)hOffenUsedItems.get(groupIndex).location.longitude;
			point.y = (long)hOffenUsedItems.get(groupIndex).location.latitude;
			mdes.uiName = hOffenUsedItems.get(groupIndex).displayName;
			mdes.setPoint(point);
			// The route is calculated here when isNavtion is true; otherwise the destination goes
			// to home-page planning.
			if (isNavtion){
				CldDriveRouteUtil.calRoute(mdes);
			}else{
				CldUiRouteUtil.jumpHomePageToPlan(mdes);
			}
		}
	}
}
