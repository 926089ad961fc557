/*
 * Lists every favorite point and passes a tapped one to the POI-selection callback. onInit runs
 * initControls, which binds the back button and the list, hides the empty-state widgets and starts
 * getAdressList. That AsyncTask fetches all favorites off the UI thread, then in onPostExecute
 * copies them into poiInfolist, toggles the empty-state widgets and redraws. The adapter and the
 * row click listener both index poiInfolist, the only data they share. Taps do nothing unless
 * CldPoiSearchUtil has a selection listener registered.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.h.R;

import java.util.ArrayList;
import java.util.List;

/**
 *收藏界面
 */
public class CldModeM41A extends BaseHFModeFragment{
	
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_POINT = 2;
	private final int WODGET_ID_LAYLIST=3;
	/**
	 * Id passed to initListView for the favorites list.
	 */
	private final int WODGET_ID_LIST_POINT=4;
	private HFLabelWidget lblNoCollection;
	private HFLabelWidget lblNoCollection1;
	private HFImageWidget imgNoCollection;

	private HFExpandableListWidget lstCollection;
	private HMListPointAdapter listPointAdapter;
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

	/**
	 * Written only in onPostExecute on the UI thread; it is empty until the background load
	 * finishes, so the list first draws no rows.
	 */
	private List<FavoritePoiInfo> poiInfolist=new ArrayList<FavoritePoiInfo>();

	@Override
	protected String getModeName() {
		return "M41.lay";
	}

	@Override
	protected boolean onInit() {
		// initLayers does nothing here and returns false; the work happens in initControls.
		initLayers();
		initControls();
		return super .onInit();
	}

	@Override
	protected boolean initControls() {
		// 返回
		CldModeUtils.initControl(WIDGET_ID_BTN_LEFT, this, "btnLeft",
				mClickListener, true, true);
		//list 地址收藏
		listPointAdapter = new HMListPointAdapter();
		// initListView is given the adapter, and it is set again explicitly on the next line.
		lstCollection = CldModeUtils.initListView(WODGET_ID_LIST_POINT, this, "lstCollection",
				listPointAdapter, null);
		 lstCollection.setAdapter(listPointAdapter);
		//无数据提示 
		lblNoCollection =getLabel("lblNoCollection");
		imgNoCollection=getImage("imgNoCollection");
		lblNoCollection1=getLabel("lblNoCollection1");
		// The empty-state widgets start hidden; only onPostExecute shows them, once a non-null
		// empty result arrives.
		lblNoCollection.setVisible(false);
		imgNoCollection.setVisible(false);
		lblNoCollection1.setVisible(false);
		initdata();
		lstCollection.setOnGroupClickListener(new onclickGroupListener());
		return false;
	}
	
	private void initdata(){

		getAdressList();
	
	}
	
	
	private void getAdressList(){
		   AsyncTask<Void, Void, List<FavoritePoiInfo>> asyncTask = new  AsyncTask<Void, Void, List<FavoritePoiInfo>>() {
			   
		   @Override
		   protected List<FavoritePoiInfo> doInBackground(Void... params) {
			   // Runs on a worker thread and touches no widgets; all UI updates wait for
			   // onPostExecute.
			   return FavoriteManager.getInstance().getAllFavPois();
		   }

		@Override
		protected void onPostExecute(List<FavoritePoiInfo> list) {
			 super.onPostExecute( list);
			 // A null result leaves the previous list and the empty-state widgets as they were and
			 // skips the redraw.
			 if(list != null){
				 poiInfolist.clear();
				 poiInfolist.addAll(list);
			   // With 3 favorites the three empty-state widgets are hidden; with 0 they are shown
			   // and the label gets the no-address text.
			   if(poiInfolist.size() > 0){
				   lblNoCollection.setVisible(false);
				   imgNoCollection.setVisible(false);
				   lblNoCollection1.setVisible(false);
			   }else {
				   lblNoCollection.setVisible(true);
				   imgNoCollection.setVisible(true);
				   lblNoCollection1.setVisible(true);
				   lblNoCollection.setText(getString(R.string.collection_nohave_adress));
			   }
				lstCollection.notifyDataChanged();
			 }
		}
	};
	// AsyncTask.execute must be called on the UI thread, and onPostExecute then runs there as
	// well.
	asyncTask.execute();
}
	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onReEnter() { 
		return super .onReEnter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/** HMI空间事件监听类 */
	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				// 返回按钮
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_POINT:
				break;
		
			default:
				break;
			}
		}
	}
	
	private class onclickGroupListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget hfBaseWidget, HFLayerWidget pressItem, int position) {
			// Without a registered listener the tap is ignored, so the list only displays
			// favorites.
			if(CldPoiSearchUtil.getmPoiSelectedListner() == null)
				return;		
			
			FavoritePoiInfo poiInfo  = poiInfolist.get(position);
			
			// get throws on a bad position rather than returning null, so this check only covers a
			// null entry in the list.
			if (poiInfo == null) return;
			
			PoiSelectedBean  mPoiSelected = new PoiSelectedBean();
			mPoiSelected.setPoiName(poiInfo.name);
			mPoiSelected.setDisplayName(poiInfo.displayName);
			// Coordinates are cast to int; without a location the bean keeps its default X and Y.
			if(poiInfo.location!= null){
				mPoiSelected.setPoiX((int)poiInfo.location.longitude);
				mPoiSelected.setPoiY((int)poiInfo.location.latitude);
			}
			CldPoiSearchUtil.selectedPoi(mPoiSelected);
		}
	}
	private class HMListPointAdapter  implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return poiInfolist.size();
		}

		@Override
		public View getGroupData(int position, View listItem) {
			HFLayerWidget hmCollect = (HFLayerWidget) listItem;
			HFLabelWidget lblCollect1 = (HFLabelWidget) hmCollect.findWidgetByName("lblName");
			HFLabelWidget lblArea = (HFLabelWidget) hmCollect.findWidgetByName("lblArea");
			HFLabelWidget lblName1 = (HFLabelWidget) hmCollect.findWidgetByName("lblName1");
			FavoritePoiInfo favoritePoiInfo = poiInfolist.get(position);
			// Both tests reject an empty string, and isEmpty also rejects null. With an address,
			// the name and address go on two labels; without one, the name alone goes on lblName1.
			if(!"".equals(favoritePoiInfo.address) && !TextUtils.isEmpty(favoritePoiInfo.address)){
				lblName1.setVisible(false);
				lblCollect1.setVisible(true);
				lblArea.setVisible(true);
				lblCollect1.setText(favoritePoiInfo.displayName);
				lblArea.setText(favoritePoiInfo.address);
			}else{
				lblName1.setVisible(true);
				lblCollect1.setVisible(false);
				lblArea.setVisible(false);
				lblName1.setText(favoritePoiInfo.displayName);
			}
			
			return listItem;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition,
				View listItem) {
			// getChildCount is 0, so this returns the recycled view unchanged.
			return listItem;
		}
	}

}
