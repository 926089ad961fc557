/*
 * Shows the alternative paths of the transfer segment held by CldUiRouteUtil and marks the one now
 * chosen. Tapping a path looks up the city of the route's start point, then asks CldBusLine for
 * that path between the segment's first and last pass stations. The result is stored as the
 * selected bus line, and a status of 0 returns to the previous mode. onInit fills mList before
 * initLayers sizes the list layer from the path count, and refreshHistoryData then redraws the
 * list.
 */
package com.belbetra.cm.ui.route.mode;

import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.route.CldBusLine;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeF5 extends BaseHFModeFragment {
	/**
	 * Widget id bound to "imgAshes"; its click returns to the previous mode.
	 */
	private final int WIDGET_ID_IMG_ASHES = 1;
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	/**
	 * Filled once in onInit from the stored segment's optionPaths, and stays empty when no segment
	 * is stored.
	 */
	private List<OptionPath>  mList = new ArrayList<OptionPath>();
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	private TransferSegment mTransferSegment;
	@Override
	protected String getModeName() {
		return "F5.lay";
	}
	@Override
	protected boolean onInit() {
		mTransferSegment=CldUiRouteUtil.getmCldChangeSegment();
		if(mTransferSegment!=null){
		  mList.addAll(mTransferSegment.optionPaths);
		}
		// mList must be filled first because initLayers sizes the layer from mList.size(), and
		// refreshHistoryData needs the mListWidget that initLayers looks up.
		initLayers();
		initControls();
		refreshHistoryData();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", mClickListener);
		return true;
	}

	/**
	 * Maps every group to index 0, one entry per path, then tells the widget to redraw.
	 */
	private void refreshHistoryData() {
		int [] map = new int[mList.size()];
		for(int i = 0; i < mList.size();i ++) {
			map[i] = 0;
		}
		mListWidget.setGroupIndexsMapping(map);
		mListWidget.notifyDataChanged();
	}
	@Override
	protected boolean initLayers() {
		mListWidget = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListTrains");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		HFWidgetBound bound = mListWidget.getBound();
		// Each row counts as getScaleX(100) pixels. With 3 paths at a scale of 1 that is 300; if
		// the list bound is 500 high, changeHeight is 200, so layList1 loses 200 in height and its
		// top moves down 200, keeping its bottom in place. When the rows need more than the bound,
		// the layer is left as it is.
		int itemHeight = CldModeUtils.getScaleX(100)*mList.size();
		int changeHeight = bound.getHeight()-itemHeight;
		if(changeHeight>=0){
			HFLayerWidget  layList1= getLayer("layList1");
			bound=layList1.getBound();
			bound.setHeight(bound.getHeight()-changeHeight);
			bound.setTop(bound.getTop()+changeHeight);
			layList1.setBound(bound);
		}
		return false;
	}
	
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget arg0) {
			switch(arg0.getId()){
			case WIDGET_ID_IMG_ASHES:
				HFModesManager.returnMode();
				break;
			}
			
		}
	}
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public View getGroupData(int index, View listItem) {
			HFLayerWidget groupItem = (HFLayerWidget)listItem;
			// A null item view is returned unchanged.
			if(groupItem!=null){
			HFLabelWidget lblTrains = (HFLabelWidget)groupItem.findWidgetByName("lblTrains");
			HFLabelWidget lblTime = (HFLabelWidget)groupItem.findWidgetByName("lblTime");
			HFImageWidget imgChoose = (HFImageWidget)groupItem.findWidgetByName("imgChoose");
			OptionPath mCldSegPath =mList.get(index);
			lblTrains.setText(CldBusRouteUtil.getFormatPathName(mCldSegPath.pathName));
			lblTime.setText(CldUiRouteUtil.getBusTime(mCldSegPath));
			// Shows the check image only on the path whose pathId equals the segment's pathLineId.
			if(mTransferSegment.pathLineId==mCldSegPath.pathId)
				imgChoose.setVisible(true);
			else
				imgChoose.setVisible(false);
			}
			return groupItem;

		}

		@Override
		public int getChildCount(int groupindex) {
			// Paths have no child rows, so only group rows are drawn.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {

			return listItem;

		}
		
	}
	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget sender, HFLayerWidget groupItem,
				final int index) {
			// Without a start position or start point, the progress dialog is cancelled and a
			// failure toast is shown without a city lookup.
			HPRoutePlanAPI.HPRPPosition mStartPos =CldBusLine.getInstance().getStart();
			if (null == mStartPos || null == mStartPos.getPoint()) {
				CldProgress.cancelProgress();
				ToastDialog.showToast(getContext(), "切换失败");
				return;
			}
			// The city lookup reports back through a callback, which first shows a progress
			// dialog; only errType 0 goes on to request the path.
			CldModeUtils.getPointCityId(mStartPos.getPoint(), new CldModeUtils.OnGetLocCityIdListener() {
				@Override
				public void onGetLocCityId(int errType, int cityId) {
					CldProgress.showProgress("正在获取数据...");
					if (errType == 0) {
						final OptionPath mCldSegPath = mList.get(index);
						// A request is only sent when there are at least two paths; with fewer,
						// the progress dialog is just closed and no toast is shown.
						if(mList.size()>=2){
							// The first and last pass station ids bound the stretch that the
							// chosen path must cover.
							String startId = mTransferSegment.passStations.get(0).id;
							String endId=mTransferSegment.passStations.get(mTransferSegment.passStations.size()-1).id;
							CldBusLine.getInstance().getOtherPathInfo(cityId,
									mCldSegPath.pathId,startId,endId,  new CldBusLine.IPathInfoListener() {
								@Override
								public void onPathInfo(int status,
										TransferPlan mCldBusPathInfoSpec) {
									CldProgress.cancelProgress();
									CldLog.i("cldlog cp---","切换返回index="+status);
									// The returned plan is stored as the selected bus line
									// whatever the status; only status 0 shows success and leaves
									// this mode.
									CldBusRouteUtil.setSelectBusLine(mCldBusPathInfoSpec);
									if(status==0){
										ToastDialog.showToast(getContext(), "切换成功");
										HFModesManager.returnMode();
									}else{
										ToastDialog.showToast(getContext(), "切换失败");
									}
								}
							});	
						} else {
							CldProgress.cancelProgress();
						}
					} else {
						CldProgress.cancelProgress();
						ToastDialog.showToast(getContext(), "切换失败");

					}
				}
			});
		}
	}

}
