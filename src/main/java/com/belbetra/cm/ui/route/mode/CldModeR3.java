/*
 * A walking-route planning screen: it keeps a start and a destination position, shows them on two
 * buttons, and lists saved walking routes from the database as rows of an expandable list. Button
 * taps open point selection, swap the points, switch to the drive or bus planning modes, or start
 * planning. Planning results come back as messages that either open CldModeA6 or show a failure
 * toast. The adapter and the click and long-click handlers all index into mHisList, offset by two
 * list groups, and isCanClick blocks taps while a picked point is being applied.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA6;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeR3 extends BaseHFModeFragment{
/**
 * 步行路线界面
 */
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	/**
	 * Set to 1 while the start is being picked and 3 while the destination is;
	 * OnPoiSelectedListner reads it to decide which end the result fills.
	 */
	private int pointSelectType;
	private HPRoutePlanAPI.HPRPPosition mStarted;
	private HPRoutePlanAPI.HPRPPosition mDestination;
	private final int WIDGET_ID_LAYER_TITLEBAR = 1;//标题栏布局
	private final int WIDGET_ID_BTN_LEFT = 2;//左按钮
	private final int WIDGET_ID_BTN_RIGHT = 3;//右按钮
	private final int WIDGET_ID_BTN_DRIVE = 4;//自驾按钮
	private final int WIDGET_ID_BTN_BUS = 5;//公交按钮
	private final int WIDGET_ID_BTN_WALK = 6;//步行按钮
	private final int WIDGET_ID_BTN_ORIGIN = 7;//出发按钮
	private final int WIDGET_ID_BTN_DESTINATION = 8;//目的按钮
	private final int WIDGET_ID_BTN_SWAP = 9;//交换按钮
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private Resources mReources;
	/**
	 * History rows are at group positions 2 to n+1, so group g maps to mHisList index g-2.
	 */
	private List<CldWalkRouteUtil.WalkHistoryBean> mHisList = new ArrayList<CldWalkRouteUtil.WalkHistoryBean>();
	/**
	 * Cleared as soon as a selected point arrives and set again only after it is applied, or after
	 * the delayed plan starts, so onClick ignores taps in that window.
	 */
	private boolean isCanClick = true;
	
	@Override
	protected String getModeName() {
		return "R3.lay";
	}
	
	@Override
	protected boolean onInit() {
		// Order matters: mReources must be set before setStarted and updateStatus use it,
		// mListWidget must exist before refreshHistoryData, and the buttons must be bound before
		// getButton can find them.
		initData();
		initLayers();
		initControls();
		refreshHistoryData();
		CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 2);
		initPointData();
		CldUiRouteUtil.isPlanedEmpty(this);
		CldSetting.put("lalcaltype", 2);
		return super.onInit();
	}
	
	@Override
	protected boolean onReEnter() {
		// Runs on return from point selection or another mode, so the buttons and history reflect
		// any changes made there.
		updateStatus();
		refreshHistoryData();
		return super.onReEnter();
	}
	/**
	 * 初始化本地数据
	 */
	private void initData() {
		mReources = getActivity().getResources();
	}


	 @Override
	 protected boolean initControls() {
		// 用来处理消息回调
		setOnMessageListener(new HMIOnMessageListener());

		// 用来处理触屏事件的回调
		setListener(mClickListener);

		// 绑定控件ID和控件名称
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_DRIVE, "btnDrive");
		bindControl(WIDGET_ID_BTN_BUS, "btnBus");
		bindControl(WIDGET_ID_BTN_WALK, "btnWalk");
		bindControl(WIDGET_ID_BTN_ORIGIN, "btnOrigin");
		bindControl(WIDGET_ID_BTN_DESTINATION, "btnDestination");
		bindControl(WIDGET_ID_BTN_SWAP, "btnSwap");

		CldRouteUtil.setLineNum(this.getButton(WIDGET_ID_BTN_ORIGIN), 1);
		CldRouteUtil.setLineNum(this.getButton(WIDGET_ID_BTN_DESTINATION), 1);
		
		return true;
	}

	 @Override
	 protected boolean initLayers() {
		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListWalk");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		mListWidget.setOnItemLongClick(new OnItemLongClickListener());
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		ExpandableListView mExpandListView = (ExpandableListView) mListWidget.getObject();
		mExpandListView.setPadding(0, 0, 0, CldModeUtils.dip2px(6.0F));
		return false;
	}
	/*
	 * 当什么都没选择 进入步行路线模式，直接传参数定位
	 */
	private void initPointData() {
		// A cached start takes priority. If neither end is cached, the current location is used
		// only once the first fix has succeeded. If only a destination is cached, the start stays
		// null.
		if(CldRouteCacheUtil.mStarted!=null){
			mStarted = CldRouteCacheUtil.mStarted;
			setStarted(mStarted);
			
		}else {
			if(CldRouteCacheUtil.mDestination==null){
				if(CldNaviCtx.isFirstLocSuccess())
					setStarted(CldModeUtils.getLocPosition());
			}
		}
		
		if(CldRouteCacheUtil.mDestination!=null){
			mDestination = CldRouteCacheUtil.mDestination;
			setDestination(mDestination);
		}
		
		updateStatus();
		// When the intent carries selectRoute=true, planning starts at once without waiting for a
		// tap.
		if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("selectRoute", false)){
			normalPlan();
		}
		
	}
	/**
	 * 设置出发点
	 * @param started
	 */
	private void setStarted(HPRoutePlanAPI.HPRPPosition started) {
		mStarted =  started;
		HFButtonWidget btnStarted = getButton(WIDGET_ID_BTN_ORIGIN);
		// A null start shows the prompt string instead of a place name; the same rule applies to
		// the destination.
		if (btnStarted != null)
			btnStarted.setText(mStarted == null ? mReources
					.getString(R.string.mode_m1_label_tips_started) : mStarted.uiName);
	}
	/**
	 * 设置目的地
	 * @param destination
	 */
	private void setDestination(HPRoutePlanAPI.HPRPPosition destination) {
		mDestination = destination;
		HFButtonWidget btnDest = getButton(WIDGET_ID_BTN_DESTINATION);
		if (btnDest != null)
			btnDest.setText(mDestination == null ? mReources
					.getString(R.string.mode_m1_label_tips_destination)
					: mDestination.uiName);
	}
	/**
	 * 交换
	 */
	private void exchangeStartAndDestination() {
		// The old start is held aside because setStarted overwrites mStarted before setDestination
		// needs it.
		HPRoutePlanAPI.HPRPPosition cashed = mStarted;
		setStarted(mDestination);
		setDestination(cashed);		
		updateStatus();
	}
	/**
	 * 步行路线规划
	 */
	private void normalPlan() {
		updateStatus();
		// Planning goes ahead only when isPlanedEmpty returns false. The outcome is reported
		// asynchronously through HMIOnMessageListener.
		if (!CldUiRouteUtil.isPlanedEmpty(this)) {
			boolean isNotBus = CldWalkRouteUtil.isNoWalk(sysEnv,mStarted,mDestination);
			// When isNoWalk reports the pair unsuitable for walking, a toast suggesting the bus is
			// shown and no route is calculated.
			if(isNotBus){
				ToastDialog.showToast(getContext(), getContext().getResources().getString(R.string.suggest_bus_notto_walk));
			}else{
				CldWalkRouteUtil.calWalkRoute( mStarted, mDestination);
			}
			
		}
	}
	
	
/**
 * 刷新我的路线
 */
	private void refreshHistoryData(){
		// The list is cleared if non-empty, and the reload from the database below always runs,
		// whatever the indentation suggests.
		if(mHisList!=null&&mHisList.size()>0)
			mHisList.clear();
			mHisList.addAll(CldRouteHistoryDB.getWalkHistoryList());

			// Slots 0 and 1 map to 0 and 1, and the loop fills slots 2 through n+2 with 2, so
			// history rows and the clear row share layout 2. For example, n=2 gives {0,1,2,2,2},
			// and the last index written equals the array length minus one.
			int[] map = new int[mHisList.size() + 3];
			map[0] = 0;
			map[1] = 1;

			if (mHisList != null && mHisList.size() >= 0) {
				for (int i = 0; i <= mHisList.size(); i++)
					map[i + 2] = 2;
			}
			mListWidget.setGroupIndexsMapping(map);
			mListWidget.notifyDataChanged();
		
	}
	private void updateStatus() {
		HFButtonWidget btnOrigin = getButton(WIDGET_ID_BTN_ORIGIN);
		HFImageListWidget imgOrigin = getImageList("imgOrigin");
		// Type 1 is used for the origin and 3 for the destination, the same codes used for
		// pointSelectType.
		CldUiRouteUtil.refreshImgAndText(mReources, btnOrigin, imgOrigin, mStarted, 1);
		HFButtonWidget btnDestination = getButton(WIDGET_ID_BTN_DESTINATION);
		HFImageListWidget imgDestination = getImageList("imgDestination");
		CldUiRouteUtil.refreshImgAndText(mReources, btnDestination, imgDestination, mDestination, 3);
	}
	/**
	 * 处理按键消息
	 */
	@Override
	protected boolean onMessageProc(
			HPWidgetEvent.HPWidgetEventArgument eventArgument) {
		// Key code 4 is Android's back key. Subtype 1 triggers the back handling, and subtype 2 of
		// the same key is only consumed so nothing else reacts to it.
		if (eventArgument.eventType == 1
				&& eventArgument.eventSubtype == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyArgument = eventArgument.getKeyEventArgs();
			if (keyArgument.keyCode == 4) {
				CldUiRouteUtil.dealClickBack();
				return true;
			}
		}
		if (eventArgument.eventType == 1
				&& eventArgument.eventSubtype == 2) {
			HPWidgetEvent.HPWidgetKeyArgument keyArgument = eventArgument.getKeyEventArgs();
			if (keyArgument.keyCode == 4) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 点击事件回调
	 */
	protected class HMIONCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget btnView) {
			// Taps are dropped while any route is being planned, and while a selected point is
			// still being applied.
			if (CldRoute.isPlanningRoute()) {
				return;
			}
			if(!isCanClick){
				return;
			}
			switch (btnView.getId()) {
			case WIDGET_ID_BTN_LEFT:
				//返回按钮
				CldUiRouteUtil.dealClickBack();
				break;
			case WIDGET_ID_BTN_RIGHT:
				normalPlan();
				break;
			case WIDGET_ID_BTN_DRIVE:
				// The drive and bus buttons store the current points in CldRouteCacheUtil, which
				// initPointData reads on init, before switching the planning mode.
				CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
				CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 0);
				break;
			case WIDGET_ID_BTN_BUS:
				CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
				CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
				break;
			case WIDGET_ID_BTN_ORIGIN:
				pointSelectType = 1;
				// The current name, or an empty string, is passed as the initial text of the
				// selection screen; the result arrives in OnPoiSelectedListner.
				CldModeUtils.getRoutePoiSelected(1, 2, new OnPoiSelectedListner(), mStarted==null?"":mStarted.uiName);
				break;
			case WIDGET_ID_BTN_DESTINATION:
				pointSelectType = 3;
				CldRouteCacheUtil.saveStartAndDes(mStarted, mDestination);
				CldModeUtils.getRoutePoiSelected(3, 2, new OnPoiSelectedListner(), mDestination==null?"":mDestination.uiName);
				break;
			case WIDGET_ID_BTN_SWAP:
				exchangeStartAndDestination();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 消息处理
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_START:
				// Shows the calculating progress; cancelling it aborts the walking calculation.
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {
					
					@Override
					public void onCancel() {
						CldWalkRouteUtil.cancelPlan();
					}
				});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_SUCESS:
				// On success the progress is closed and CldModeA6 is created to show the route.
				CldProgress.cancelProgress();
				HFModesManager.createMode(CldModeA6.class);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_WALK_FAIL:
				CldUiRouteUtil.showWalkFailToast(getContext(), msg);
			break;
			case CldModeUtils.CLDMessageId.MSG_ID_CLICK_COELECT_POINT_TO_ROUTE:
				// msg.obj carries an index into the common-address list.
				int collect_index = (Integer)msg.obj;
				List<FavoritePoiInfo> mlist = CldComAddressUtil.getComAddressList();
				// Only an entry with a non-empty name and a location can be routed to directly.
				// Otherwise clickComAdress handles the entry and returns to R3 on success.
				if(!CldRouteUtil.isEmpty(mlist.get(collect_index).displayName)&&mlist.get(collect_index).location!=null){
					// A location fix is required because the start becomes the current location.
					if(!CldNaviCtx.isFirstLocSuccess()){
						CldLocationUtil.dealClickNoLoc();
						return;
					}
					// This local variable shadows the field; setDestination below copies it into
					// the field.
					HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.uiName = mlist.get(collect_index).displayName;
					HPDefine.HPWPoint  point = new HPDefine.HPWPoint();	
					if(mlist.get(collect_index)!=null){
						// Longitude becomes x and latitude becomes y, each truncated by the cast
						// to long.
						point.x=(long)mlist.get(collect_index).location.longitude;
						point.y=(long)mlist.get(collect_index).location.latitude;
						
					}
					mDestination.setPoint(point);
					setStarted(CldModeUtils.getLocPosition());
					setDestination(mDestination);
					normalPlan();
					
				}else{
					CldComAddressUtil.ClickComAdressListener mListener = new CldComAddressUtil.ClickComAdressListener() {
						@Override
						public void onSuccess() {
							HFModesManager.returnToMode("R3");
						}
						
						@Override
						public void onFailed() {
						}
					};
					CldComAddressUtil.clickComAdress(collect_index, mListener);
				}
				break;
			default:
				break;
			}

		}
	}
	/**
	 * 历史记录适配器
	 *
	 */
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

		@Override
		public int getGroupCount() {
			// Group 0 is the header, group 1 is returned unchanged by getGroupData, groups 2 to
			// n+1 are history rows, and group n+2 is the clear-all row.
			return 3 + mHisList.size();
		}

		@Override
		public View getGroupData(int g, View convertView) {
			HFLayerWidget layer = (HFLayerWidget)convertView;
			// The header layer is emptied and rebuilt on every call, so a reused view never shows
			// stale content.
			if(g == 0) {
				layer.removeAllViews();
				layer.setBackgroundDrawable(null);
				layer.addView(CldUiRouteUtil.addViewToLayer(getContext(), layer, false));
			}else if(g > 1 && g < mHisList.size() + 2) {
				// The first history row gets corner style 1 and later rows get style 3; the clear
				// row below uses style 2.
				if (g == 2) {
					CldModeUtils.setCornerListItem(1, convertView, true);

				} else {
					CldModeUtils.setCornerListItem(3, convertView, true);
				}
				HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
				HFLabelWidget lblNavigationHistory = (HFLabelWidget) layer.findWidgetByName("lblNavigationHistory");
				HFImageWidget imgHistory =(HFImageWidget) layer.findWidgetByName("imgHistory");
				HFImageWidget imgRubbish = (HFImageWidget) layer.findWidgetByName("imgRubbish");
				// The same row layout serves history rows and the clear row, so the visible
				// widgets are swapped each time a view is reused.
				CldModeUtils.setWidgetVisible(false, new HFBaseWidget[]{lblNavigationHistory,imgRubbish});
				CldModeUtils.setWidgetVisible(true, new HFBaseWidget[]{lblHistory,imgHistory});
				CldWalkRouteUtil.WalkHistoryBean mWalkHistoryBean = mHisList.get(g - 2);
				String content = mWalkHistoryBean.getStartname()+" - "+mWalkHistoryBean.getEndname();
				SpannableStringBuilder ssb = new SpannableStringBuilder(content);
				// The grey span covers the start name plus two characters of the " - " separator.
				// For example, start "A" and end "B" give "A - B", and the span covers 0..3, which
				// is "A -".
				ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, mWalkHistoryBean.getStartname().length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)lblHistory.getObject()).setText(ssb);
				CldRouteUtil.setLineNum(lblHistory, 2);
			}else if(g == mHisList.size() + 2) {
				CldModeUtils.setCornerListItem(2, convertView, true);
				// With no history the clear row is hidden, though it still counts as a group.
				if(mHisList.size()==0){
					layer.setVisible(false);
				}else{
					layer.setVisible(true);
					HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
					HFLabelWidget lblNavigationHistory = (HFLabelWidget) layer.findWidgetByName("lblNavigationHistory");
					HFImageWidget imgHistory =(HFImageWidget) layer.findWidgetByName("imgHistory");
					HFImageWidget imgRubbish = (HFImageWidget) layer.findWidgetByName("imgRubbish");
					CldModeUtils.setWidgetVisible(true, new HFBaseWidget[]{lblNavigationHistory,imgRubbish});
					CldModeUtils.setWidgetVisible(false, new HFBaseWidget[]{lblHistory,imgHistory});
				}
				
			}
			return convertView;
		}
		
		@Override
		public int getChildCount(int groupPosition) {
			// Groups have no children; every row is a group.
			return 0;
		}
		@Override
		public View getChildData(int g, int c, View convertView) {
			return convertView;
		}
	}
	/**
	 * 点击事件
	 *
	 */
	 class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget ctrl, HFLayerWidget layWdt,int groupIndex) {
			// Only history rows start planning; the header and group 1 clicks do nothing.
			if(groupIndex > 1 && groupIndex < mHisList.size() + 2){
				CldWalkRouteUtil.WalkHistoryBean  mWalkHistoryBean = mHisList.get(groupIndex -2);
				HPRoutePlanAPI.HPRPPosition mDesPosition = CldWalkRouteUtil.getWalkRoutePosition(3,mWalkHistoryBean);
				// This local variable shadows the field until setStarted stores it.
				HPRoutePlanAPI.HPRPPosition mStarted = CldWalkRouteUtil.getWalkRoutePosition(1,mWalkHistoryBean);

				// A saved end named 我的位置 needs a location fix, so the tap is refused with the
				// no-location handling until a fix exists.
				if("我的位置".equals(mDesPosition.uiName)&&!CldNaviCtx.isFirstLocSuccess()){
					CldLocationUtil.dealClickNoLoc();
					return;
					
				}else if("我的位置".equals(mStarted.uiName)&&!CldNaviCtx.isFirstLocSuccess()){
					CldLocationUtil.dealClickNoLoc();
					return;
					
				}
 
				setStarted(mStarted);
				setDestination(mDesPosition);
				
				normalPlan();
				
			}else if(groupIndex ==mHisList.size() +2){
				CldPromptDialog.createPromptDialog(getContext(), null, "确定要清空历史记录吗?", "确定", "取消",  new CldPromptDialog.PromptDialogListener() {
					@Override
					public void onSure() {
						// After confirmation every stored walking history row is deleted, and the
						// list is rebuilt so its group count and mapping shrink with it.
						CldDbUtils.deleteAll(CldWalkRouteUtil.WalkHistoryBean.class); 
						refreshHistoryData();
					}
					@Override
					public void onCancel() {
					}
				});
				
			}
			
		}
	}
	 /**
	  * 
	  * 当前列表删除路线回调
	  *
	  */
	 class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener{
			@Override
			public void onItemLongClick(View v, boolean selected, final int groupIndex ,
					int childIndex) {
				// Only history rows can be deleted. The row is read from mHisList when the dialog
				// is confirmed, using the group index captured at the press.
				if(groupIndex > 1 && groupIndex < mHisList.size() + 2){
					CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null, 
							"确定删除此条路线?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {
						
						@Override
						public void onSure() {
							CldWalkRouteUtil.WalkHistoryBean mWalkHistoryBean = mHisList.get(groupIndex -2);
							CldDbUtils.delete(mWalkHistoryBean);
							refreshHistoryData();
						}

						@Override
						public void onCancel() {
						}
					});
				}
			}	
	}
	 /**
	  * 选择起点或者终点的回调
	  *
	  */
	 class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {

			@Override
			public void onPoiselected(PoiSelectedBean poiInfo) {
				// Taps are blocked and R3 is brought back before the result is applied; a null
				// result only restores taps.
				isCanClick = false;
				HFModesManager.returnToMode("R3");
				if(poiInfo == null){
					isCanClick = true;
					return;
				}
				HPRoutePlanAPI.HPRPPosition mReturnRPPoint = new HPRoutePlanAPI.HPRPPosition();
				HPDefine.HPWPoint mReturnPoint = new HPDefine.HPWPoint();
				mReturnPoint.x = poiInfo.getPoiX();
				mReturnPoint.y = poiInfo.getPoiY();
				mReturnRPPoint.uiName = poiInfo.getPoiName();
				mReturnRPPoint.setPoint(mReturnPoint);
				String myLoc = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
				// If the picked point and the other end are both the my-location name, the other
				// end is cleared so the route does not run from a point to itself.
				if(pointSelectType == 1){
					setStarted(mReturnRPPoint);
					if(poiInfo.getPoiName().equals(myLoc)&&mDestination!=null){
						//两次地址都是我的位置
						if(mDestination.uiName.equals(myLoc)){
							setDestination(null);
						}
					}
					
				}else if(pointSelectType == 3){
					setDestination(mReturnRPPoint);
					if(poiInfo.getPoiName().equals(myLoc)&&mStarted!=null){
						//两次地址都是我的位置
						if(mStarted.uiName.equals(myLoc)){
							setStarted(null);
						}
					}
				}
				CldUiRouteUtil.isPlanedEmpty(getCurrentMode());
				updateStatus();
				if(mStarted != null && mDestination != null){
					// Planning waits 500 ms after returning to R3, and taps are re-enabled only
					// when it runs. If an end is still missing, taps are restored at once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isCanClick = true;
							normalPlan();
						}
					}, 500);
					
				}else{
					isCanClick = true;
				}
				
				
			}
		}

}
