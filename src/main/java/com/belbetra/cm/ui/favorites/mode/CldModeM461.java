/*
 * Shows the user's saved routes as a scrolling list, loaded from FavoriteRouteManager in pages of
 * 20 into mList, which HMListEditAdapter then renders. Tapping a row converts the saved start,
 * destination and pass points into route-plan positions and starts planning. Route-plan progress
 * and results, expired sessions and favourite updates arrive as messages through
 * HMIOnMessageListener. The header buttons switch to address favourites, open batch editing or
 * start a cloud sync, whose completion is reported through mOnSyncListener. Whenever the
 * saved-route count is zero, this mode closes itself and opens CldModeM46 with "isAdress" set to
 * false.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 路线收藏
 */
public class CldModeM461 extends BaseHFModeFragment {

	/**
	 * Created in initControls; it reads mList directly, so any change to mList shows up only after
	 * refreshHistoryList notifies the widget.
	 */
	private HMListEditAdapter listEditAdapter;
	private HFExpandableListWidget listpointCircum;

	/**
	 * 返回主页
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	/**
	 * 路线列表listview
	 */
	private final int WIDGET_ID_LINELIST = 2;
	/**
	 * 路线列表layer
	 */
	private final int WIDGET_ID_LAYLIST = 3;
	/**
	 * 地址收藏按钮
	 */
	private final int WIDGET_BTN_POINT = 4;
	/**
	 * 批量编辑按钮
	 */
	private final int WIDGET_ID_BUTEDITLINE = 5;
	/**
	 * 路线收藏按钮
	 */
	private final int WIDGET_ID_BTNLINE = 6;
	/**
	 * 云端同步按钮
	 */
	private final int WIDGET_ID_BTN_CLOUD = 7;
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private List<FavoriteRouteInfo> mList = new ArrayList<FavoriteRouteInfo>();
	/**
	 * Offset into the full route list where the next page starts; it moves forward by mPageCount
	 * after each full page.
	 */
	private int Index = 0;
	private int mPageCount = 20;
	/**
	 * Full route list fetched from FavoriteRouteManager; it is dropped after each page, so the
	 * next getRoutelist call fetches it again.
	 */
	private List<FavoriteRouteInfo> routeList;
	private List<FavoriteRouteInfo> curlist;
	private HFButtonWidget btnLine;
	private HFButtonWidget btnPoint;

	@Override
	protected String getModeName() {

		return "M461.lay";
	}

	@Override
	protected boolean onInit() {

		// Order matters: initControls builds listpointCircum, and getRoutelist ends in
		// refreshHistoryList, which uses that widget, so controls must exist before the first
		// load.
		setOnMessageListener(new HMIOnMessageListener());// 添加对通知消息的处理
		initLayerS();
		initControls();
		CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
		getRoutelist(Index);
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
		bindControl(WIDGET_BTN_POINT, "btnPoint", mClickListener, true, true);
		bindControl(WIDGET_ID_BUTEDITLINE, "butEditLine", mClickListener, true, true);
		bindControl(WIDGET_ID_BTN_CLOUD, "btnCloud", mClickListener, true, true);
		bindControl(WIDGET_ID_BTNLINE, "btnLine", null, true, true);

		btnLine = getButton(WIDGET_ID_BTNLINE);
		btnPoint = getButton(WIDGET_BTN_POINT);
		btnLine.setSelected(true);
		CldRouteUtil.setBold(getButton(WIDGET_ID_BTNLINE), true);

		listEditAdapter = new HMListEditAdapter();

		listpointCircum = (HFExpandableListWidget) findWidgetByName("ListLine");
		listpointCircum.setAdapter(listEditAdapter);
		refreshHistoryList();
		listpointCircum.setOnGroupClickListener(new OnGroupclicklister());
		btnLine.setText(getString(R.string.collection_route) + "(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
		btnPoint.setText(getString(R.string.collection_adress) + "(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
		btnPoint.setSelected(false);
		btnLine.setSelected(true);
		return true;
	}

	/**
	 * Copies up to mPageCount routes starting at mIndex into curlist, then hands them to
	 * resfeshList, which calls back here for the next page. An offset at or past the end adds
	 * nothing and ends the loop.
	 */
	private void getRoutelist(int mIndex) {
		if (routeList == null) {
			routeList = FavoriteRouteManager.getInstance().getRouteList();
		}
		if (routeList != null) {
			int count = routeList.size();
			if (mIndex < count) {
				curlist = new ArrayList<FavoriteRouteInfo>();
				if (count > 0) {
					// Stops at the page size or the end of the list, whichever comes first; for
					// example, mIndex 40 with 45 routes copies items 40 to 44.
					for (int i = mIndex; i < mIndex + mPageCount && i < count; i++) {
						curlist.add(routeList.get(i));
					}
				}
				resfeshList(curlist, Index);
			}
		}
	}

	/**
	 * Appends one page to mList and decides whether to load another. For example, with 45 routes,
	 * pages of 20, 20 and 5 are added; the short last page ends the recursion. With exactly 40
	 * routes, the third call starts at 40, is not below the count, and stops.
	 */
	private void resfeshList(List<FavoriteRouteInfo> mroutelist, int mIndex) {
		if (mroutelist != null) {
			mList.addAll(mroutelist);
			if (mroutelist.size() == mPageCount) {
				Index = mIndex + mPageCount;
				getRoutelist(Index);

			} else {// 不足一页，已经加载完了
				// Exceptions from clearing these lists are swallowed.
				try {
					curlist.clear();
					routeList.clear();
					routeList = null;
					curlist = null;
				} catch (Exception e) {
				}
			}
			try {
				// Runs after every page, including once the nested calls return, when routeList
				// may already be null; any exception here is ignored.
				routeList.clear();
				routeList = null;
			} catch (Exception e) {
			}
			// If no saved routes remain, this mode is replaced by CldModeM46 showing the route
			// side.
			if (FavoriteRouteManager.getInstance().getRouteCount() == 0) {
				finish();
				Intent intent = new Intent();
				intent.putExtra("isAdress", false);
				intent.setClass(getContext(), CldModeM46.class);
				HFModesManager.createMode(intent, 0);
			}
			refreshHistoryList();
		}

	}
	
	/**
	 * Receives the result of a cloud sync: it closes the waiting dialog opened by the cloud button
	 * and lets CldFavoritesUtil report the outcome.
	 */
	OnSyncListener mOnSyncListener = new OnSyncListener() {

		@Override
		public void onSync(SyncError mSyncError) {
			CldProgress.cancelProgress();
			CldFavoritesUtil.syncPromty(mSyncError);
		}
	};

	private void refreshHistoryList() {
		// One entry per group; Java starts int arrays at zero, so every group maps to index 0.
		int[] map = new int[mList.size()];
		for (int i = 0; i < mList.size() - 1; i++) {
			map[i] = 0;
		}
		listpointCircum.setGroupIndexsMapping(map);
		listpointCircum.notifyDataChanged();
		((ExpandableListView) listpointCircum.getObject()).setPadding(0, 0, 0, CldModeUtils.getScaleY(30));
		((ExpandableListView) listpointCircum.getObject()).setClipToPadding(false);
	}

	/**
	 * 初始化图层
	 */
	private void initLayerS() {
		CldModeUtils.initLayer(WIDGET_ID_LAYLIST, CldModeM461.this, "layList");
	}

	@Override
	protected boolean initLayers() {

		return false;
	}

	@Override
	protected boolean onReEnter() {
		// Reloads the list and the button counts each time the user comes back to this mode.
		updataRefeshView();
		return super.onReEnter();
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键事件
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// 返回键短按
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				// Subtype 2 is a short press of the back key. While a progress dialog is showing,
				// it cancels route planning and consumes the key. Otherwise it returns to mode "M"
				// but still returns false.
				if (event.eventSubtype == 2) {
					if (CldProgress.isShowProgress()) {
						CldDriveRouteUtil.cancleRoutePlan();
						CldProgress.cancelProgress();
						return true;
					}
					HFModesManager.returnToMode("M");
				}
			}
		}
		return false;
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:// 返回主页
				HFModesManager.returnToMode("M");
				break;
			case WIDGET_BTN_POINT://返回地址收藏
				// With saved addresses, it goes back to the M4 mode if one is already open,
				// otherwise it creates one. With none, it opens CldModeM46 on the address side.
				if (FavoriteManager.getInstance().getAllFavPoisCount() > 0) {
					if(HFModesManager.existMode("M4.lay")){
						HFModesManager.returnMode();
					}else{
						HFModesManager.createMode(CldModeM4.class);
					}
				} else {
					finish();
					Intent intent = new Intent();
					intent.putExtra("isAdress", true);
					intent.setClass(getContext(), CldModeM46.class);
					HFModesManager.createMode(intent, 0);
				}
				break;

			case WIDGET_ID_BUTEDITLINE:// 路线管理
				HFModesManager.createMode(CldModeM462.class);
				break;

			case WIDGET_ID_BTN_CLOUD:// 路线云端同步
				// The progress shown here is closed by mOnSyncListener once the manual sync
				// reports back, or by the dialog's cancel handler.
				showProgress("正在同步");
				CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
						new CldKAccountUtil.ICldLoginModeListener() {
							@Override
							public void onLoginResult(int errCode) {
								// Error code 0 means the login succeeded; the user is then brought
								// back to this mode before the sync starts.
								if (errCode == 0) {
									HFModesManager.returnToMode("M461");
									CldFavoritesSync.getInstance().manualSync(
											CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE);
								}
							}

							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}
						});
				break;
			default:
				break;
			}
		}
	}

	// 显示等待进度
	private void showProgress(String msgStr) {
		// Cancelling the dialog also cancels any route planning still running, so a dialog
		// dismissed during planning does not leave the plan running.
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
				if (CldProgress.isShowProgress()) {
					CldDriveRouteUtil.cancleRoutePlan();
					CldProgress.cancelProgress();
				}
			}
		});
	}

	/** 更新界面动态数据 **/
	private void updataRefeshView() {
		// When routes remain, mList is cleared and Index reset before reloading; otherwise the
		// pages would be appended again on top of the old ones.
		if (FavoriteRouteManager.getInstance().getRouteCount() == 0) {
			finish();
			Intent intent = new Intent();
			intent.putExtra("isAdress", false);
			intent.setClass(getContext(), CldModeM46.class);
			HFModesManager.createMode(intent, 0);
		} else {
			mList.clear();
			Index = 0;
			getRoutelist(Index);
			btnLine.setText(getString(R.string.collection_route) + "(" + FavoriteRouteManager.getInstance().getRouteCount() + ")");
			btnPoint.setText(getString(R.string.collection_adress) + "(" + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START: // 路线计算开始
				CldUiRouteUtil.showCalStartToast(new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
						CldDriveRouteUtil.cancleRoutePlan();
					}
				});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS: { // 路线计算成功
				CldProgress.cancelProgress(); // 取消等待
				// Caches the planned start, pass points and destination before opening the mode
				// class registered under "A2".
				CldRouteCacheUtil.saveRouteData(CldRoute.getStart(), CldDriveRouteUtil.getFramePassed(),
						CldRoute.getDestination());
				Intent intent = new Intent();
				intent.setClass(context, CldNaviCtx.getClass("A2"));
				HFModesManager.createMode(intent);
				break;
			}
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL: // 路线计算失败
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			// When the session has expired, it asks the user to log in again. On success it
			// returns here and repeats the address-and-route sync without a login listener.
			case CldModeUtils.CLDMessageId.MSG_ID_SESSION_INVAILD: {
				CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
						new CldKAccountUtil.ICldLoginModeListener() {
							@Override
							public void onLoginResult(int errCode) {
								if (errCode == 0) {
									HFModesManager.returnToMode("M461");
									showProgress("正在同步");
									CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE, null);
								}
							}

							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}
						});
				break;
			}
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_FAVORITE: // 刷新界面
				updataRefeshView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rebuilds a route plan from the tapped row of mList. Each saved coordinate becomes an
	 * HPRPPosition, with longitude as x and latitude as y, and keeps its name.
	 */
	private class OnGroupclicklister implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layWidget, int position) {
			ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
			HPRoutePlanAPI.HPRPPosition mStartPosition = new HPRoutePlanAPI.HPRPPosition();
			HPRoutePlanAPI.HPRPPosition mDesPosition = new HPRoutePlanAPI.HPRPPosition();
			CoordinatePoint startpostion = mList.get(position).start;
			HPDefine.HPWPoint msPoint = new HPDefine.HPWPoint();
			// The values are cast to long to fill HPWPoint's x and y.
			msPoint.x = (long) startpostion.location.longitude;
			msPoint.y = (long) startpostion.location.latitude;
			mStartPosition.uiName = startpostion.name;
			mStartPosition.setPoint(msPoint);

			CoordinatePoint destpostion = mList.get(position).destination;
			HPDefine.HPWPoint mdPoint = new HPDefine.HPWPoint();
			mdPoint.x = (long) destpostion.location.longitude;
			mdPoint.y = (long) destpostion.location.latitude;
			mDesPosition.uiName = destpostion.name;
			mDesPosition.setPoint(mdPoint);

			List<CoordinatePoint> passpostion = mList.get(position).passPoints;
			if (passpostion != null) {
				for (int i = 0; i < passpostion.size(); i++) {
					HPRoutePlanAPI.HPRPPosition passPoint = new HPRoutePlanAPI.HPRPPosition();
					HPDefine.HPWPoint passHPPoint = new HPDefine.HPWPoint();
					passHPPoint.x = (long) passpostion.get(i).location.longitude;
					passHPPoint.y = (long) passpostion.get(i).location.latitude;
					passPoint.setPoint(passHPPoint);
					passPoint.uiName = passpostion.get(i).name;
					mPassList.add(passPoint);
				}
			}
			CldLog.i("StartPosition----" + mStartPosition.uiName);

			// Route types 1 and 2 are passed on as they are; any other stored type plans with type
			// 0.
			int routetype = 0;
			if (mList.get(position).type == 1) {
				routetype = 1;
			} else if (mList.get(position).type == 2) {
				routetype = 2;
			}
			CldUiRouteUtil.jumpHomePageOfType(mStartPosition, mDesPosition, mPassList, routetype);
			// The statistics fields are filled in after the jump, marking the start as "my place"
			// and the end as an address.
			CldNvStatistics.mRoute.StartPOIType = 0;
			CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
			CldNvStatistics.mRoute.EndPOIType = 0;
			CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
		}
	}

	/**
	 * Adapter for a flat list: each route is a group with no children, so a tap is handled by the
	 * group click listener.
	 */
	private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			Log.v("CLDLOG", "getGroupCount list size:" + mList.size());
			return mList.size();
		}

		@Override
		public View getGroupData(int position, View convertView) {
			// Only a recycled view is filled in; a null convertView is returned as null unchanged.
			if (convertView != null) {
				HFLayerWidget groupLay = (HFLayerWidget) convertView;
				HFLabelWidget lblName = (HFLabelWidget) groupLay.findWidgetByName("lblSite");
				HFImageWidget widget = (HFImageWidget) groupLay.findWidgetByName("imgIcon");
				lblName.setVisible(true);
				HFWidgetBound iconbound = widget.getBound();
				HFWidgetBound lblnamebound = lblName.getBound();
				// Moves the name label's top edge 6 units above the icon's top.
				lblnamebound.setTop(iconbound.getTop() - 6);
				lblName.setBound(lblnamebound);

				String routename = mList.get(position).routeName;
				// Shows separators as arrows, so "A-B" is displayed as "A→B".
				if (routename.contains("-")) {
					routename = routename.replace("-", "→");
				}
				lblName.setText(routename);
				HFBaseWidget[] widgets = new HFBaseWidget[0];
				CldModeUtils.measureView(groupLay);
				HFModesManager.setMultiLines(lblName, routename, widgets);
				lblName.setTag(true);
				// Project type 2 uses one icon for every route; otherwise the icon is chosen by
				// route type 1, 2 or any other value.
				if (CldNvBaseEnv.getProjectType() == 2) {
					CldModeUtils.setWidgetDrawable(widget, 74190);
				} else {
					if (mList.get(position).type == 1) {
						CldModeUtils.setWidgetDrawable(widget, 45500);
					} else if (mList.get(position).type == 2) {
						CldModeUtils.setWidgetDrawable(widget, 45480);
					} else {
						CldModeUtils.setWidgetDrawable(widget, 45470);
					}
				}

				// Chooses the row background by position: a lone row is rounded all round. In a
				// list of three, row 0 gets the top shape, row 1 the middle shape and row 2 the
				// bottom shape.
				if (mList.size() == 1) {
					groupLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));
				} else if (position == 0) {
					groupLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));

				} else if (position == mList.size() - 1) {

					groupLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));
				} else {
					groupLay.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
				}
			}
			return convertView;
		}

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View view) {
			return null;
		}

	}
}
