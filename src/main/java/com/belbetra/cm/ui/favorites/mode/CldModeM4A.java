/*
 * Shows the user's favorites in two tabs, saved addresses and saved routes, and starts route
 * planning when an entry is tapped. Addresses are fetched in one background task. Routes arrive in
 * pages of mPageCount, chained from each page's onPostExecute and tagged with mRouteGen so a chain
 * from an earlier tab switch drops its results. The shared adapter reads isRoute to pick between
 * poiInfos and mRouteList. The message listener reacts to route-plan progress, and onDestroy
 * triggers an address sync.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeM4A extends BaseHFModeFragment implements
		CldProgress.CldProgressListener {

	/**
	 * The click switch matches on the literals 1, 2 and 5, so changing these ids means changing
	 * those cases too.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_BTN_POINT = 2;
	private final int WODGET_ID_LAYLIST = 3;
	private final int WODGET_ID_LIST_POINT = 4;
	private final int WIDGET_ID_BTNLINE = 5;
	private final int WIDGET_ID_IMAPAGE = 6;
	private HFExpandableListWidget listpointCircum;
	private HFButtonWidget btnPoint;
	private HFButtonWidget btnline;
	/**
	 * Set together with curLay; the adapter and the group click listener branch on it to choose
	 * the route or address list.
	 */
	private boolean isRoute = false;
	private List<FavoritePoiInfo> poiInfos = new ArrayList<FavoritePoiInfo>();// 数据
	private List<FavoriteRouteInfo> mRouteList = new ArrayList<FavoriteRouteInfo>();
	private TranslateAnimation switchAnim;
	private TranslateAnimation switchBackAnim;
	/**
	 * Holds the manager's route list across one paging chain so every page indexes the same list;
	 * it is reset to null when the chain ends, so the next chain reads it afresh.
	 */
	private List<FavoriteRouteInfo> routeList = null;
	private HMListPointAdapter listPointAdapter;
	private HFLabelWidget lblNoneHistory;
	private int mPageCount = 20; // 分批加载数量
	/**
	 * 0 while the address tab is shown and 1 for the route tab; a tab button only acts when the
	 * other tab is current.
	 */
	private int curLay = 0;
	private HMIONCtrlClickListener mClickListener; // 点击事件
	/**
	 * Each MyAsyncTask captures this value when it is constructed, and the route tab button
	 * increments it, so any chain still running from an earlier switch sees a mismatch and stops.
	 */
	private volatile int mRouteGen = 0; // current route loading chain

	@Override
	protected String getModeName() {
		return "M4.lay";
	}

	@Override
	protected boolean onInit() {
		// initLayers creates mClickListener, so it must run before initControls, which binds that
		// listener to the buttons.
		initLayers();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());
		return super.onInit();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected boolean initControls() {
		CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
		bindControl(WIDGET_ID_IMAPAGE, "imgPage", null, true, true);
		this.listPointAdapter = new HMListPointAdapter();
		this.listpointCircum = CldModeUtils.initListView(WODGET_ID_LIST_POINT,
				this, "ListHistory", listPointAdapter, null);
		listpointCircum.setAdapter(listPointAdapter);
		btnPoint = (HFButtonWidget) CldModeUtils.initControl(
				WIDGET_ID_BTN_POINT, this, "btnPoint", mClickListener);
		this.btnPoint.setSelected(true);
		btnline = (HFButtonWidget) CldModeUtils.initControl(WIDGET_ID_BTNLINE,
				this, "btnLine", mClickListener);
		lblNoneHistory = getLabel("lblNoneHistory");
		// Starts the asynchronous address load; the list is filled when that task completes, not
		// when this method returns.
		initdata();
		// btnPoint功能切换
		int moveLen = getButton(WIDGET_ID_BTN_POINT).getBound().getWidth();
		// The slide distance equals the address button's width; with fillAfter, the page image
		// stays under whichever tab was chosen.
		switchAnim = new TranslateAnimation(0, moveLen, 0, 0);
		switchAnim.setDuration(200);
		switchAnim.setFillAfter(true);
		switchBackAnim = new TranslateAnimation(moveLen, 0, 0, 0);
		switchBackAnim.setDuration(200);
		switchBackAnim.setFillAfter(true);
		listpointCircum.setOnGroupClickListener(new onclickGroupListener());
		return false;
	}

	/**
	 * 地址集合数据初始化
	 */
	private void initdata() {
		getAdressList(); // 线程调数据
	}

	/**
	 * 异步线程进行数据获取
	 */
	private void getAdressList() {
		// The background result only decides whether poiInfos is replaced; when it is null, the
		// previous list stays in place.
		AsyncTask<Void, Integer, List<FavoritePoiInfo>> task = new AsyncTask<Void, Integer, List<FavoritePoiInfo>>() {

			@Override
			protected List<FavoritePoiInfo> doInBackground(Void... params) {
				return FavoriteManager.getInstance().getAllFavPois();
			}

			@Override
			protected void onPostExecute(List<FavoritePoiInfo> result) {
				super.onPostExecute(result);
				if (result != null) {
					// poiInfos is assigned from a fresh call on the UI thread instead of from
					// result, and the list is then redrawn.
					poiInfos = FavoriteManager.getInstance().getAllFavPois();
					listpointCircum.notifyDataChanged();
				}
			}
		};
		task.execute();
	}

	/**
	 * 初始化层级
	 */
	@Override
	protected boolean initLayers() {
		mClickListener = new HMIONCtrlClickListener();
		return false;
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	/**
	 * 进行数据同步
	 */
	@Override
	public void onDestroy() {
		// Queues an address sync before the base teardown runs.
		CldFavoritesSync.getInstance().autoSync(
				CldFavorites.SynchType.SYNCH_ADDRESS); // 常去地址数据
		super.onDestroy();
	}

	/**
	 * 取消算路
	 */
	@Override
	public void onCancel() {
		// Cancels a route plan that is in progress.
		CldDriveRouteUtil.cancleRoutePlan();
	}

	/**
	 * 消息处理的handler
	 *
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context mContext, Message mMessage) {
			switch (mMessage.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
				CldUiRouteUtil.showCalStartToast(CldModeM4A.this);
				break;
			// On success, closes the progress display and switches to navigation mode 2.
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
				CldProgress.cancelProgress();
				CldModeUtils.enterNaviGationMode(2);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
				CldUiRouteUtil.showCalFailToast(getContext(), mMessage);
				break;
			// Redraws the list from the data already held; no reload is started here.
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_FAVORITE:
				listpointCircum.notifyDataChanged();
				break;
			default:
				break;
			}
		}

	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			// Shared landscape controls are tried first, and this mode's own cases run only when
			// they are not handled.
			boolean bHandled = CldModeUtils.onCommClickLandHandler(
					CldModeM4A.this, widget.getId(),
					CldNvBaseEnv.getHpSysEnv(), getResources(),
					getApplication());
			if (bHandled) {
				return;
			}
			switch (widget.getId()) {
			case 1:
				HFModesManager.returnMode();
				break;
			case 2: // 切换到地址
				if (curLay == 1) {
					ImageView iv = (ImageView) getImage(WIDGET_ID_IMAPAGE)
							.getObject();
					iv.startAnimation(switchBackAnim);
					curLay = 0;
					btnPoint.setSelected(true);
					btnline.setSelected(false);
					isRoute = false;
					// The list is emptied at once, and getAdressList refills it later, so the
					// notify below first draws an empty list.
					if (poiInfos != null)
						poiInfos.clear();
					if (FavoriteManager.getInstance().getAllFavPoisCount() > 0) {
						getAdressList();
						listpointCircum.setVisible(true);
						lblNoneHistory.setVisible(false);
						listpointCircum.notifyDataChanged();
					} else {
						lblNoneHistory.setVisible(true);
						lblNoneHistory.setText(getString(R.string.no_adress));
						listpointCircum.setVisible(false);
					}
				}
				break;
			case 5: // 切换到路线
				if (curLay == 0) {
					ImageView iv = (ImageView) getImage(WIDGET_ID_IMAPAGE)
							.getObject();
					iv.startAnimation(switchAnim);
					curLay = 1;
					btnPoint.setSelected(false);
					btnline.setSelected(true);
					isRoute = true;
					if (mRouteList != null)
						mRouteList.clear();
					// Bumping the generation before the first page makes any chain started by an
					// earlier switch discard its pages.
					mRouteGen++;
					if (FavoriteRouteManager.getInstance().getRouteList()
							.size() > 0) {
						// Starts paging at index 0; later pages are started from onPostExecute.
						new MyAsyncTask(0).execute();
						lblNoneHistory.setVisible(false);
						listpointCircum.setVisible(true);
						listpointCircum.notifyDataChanged();
					} else {
						lblNoneHistory.setVisible(true);
						lblNoneHistory.setText(getString(R.string.no_route));
						listpointCircum.setVisible(false);
					}
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * listview操作handler
	 *
	 */
	private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public View getGroupData(int groupIndex, View GroupListItem) {
			HFLayerWidget widgetTmp = (HFLayerWidget) GroupListItem;
			HFLabelWidget lblHistory = (HFLabelWidget) widgetTmp
					.findWidgetByName("lblHistory");
			HFLabelWidget lblCollect1 = (HFLabelWidget) widgetTmp
					.findWidgetByName("lblCollect1");
			HFLabelWidget lblArea = (HFLabelWidget) widgetTmp
					.findWidgetByName("lblArea");
			// The "none" label is updated on every row bind, so its visibility follows the list's
			// current contents.
			if (isRoute) { // 路线集合
				lblArea.setVisible(false);
				lblCollect1.setVisible(false);
				lblHistory.setVisible(true);

				if (FavoriteRouteManager.getInstance().getRouteList().size() > 0) {
					lblNoneHistory.setVisible(false);
				} else {
					lblNoneHistory.setVisible(true);
					lblNoneHistory.setText(getString(R.string.no_route));
				}
				if (mRouteList != null) {
					lblHistory.setText(mRouteList.get(groupIndex).routeName);
				}
			} else {
				if (poiInfos.size() > 0) {
					lblNoneHistory.setVisible(false);
				} else {
					lblNoneHistory.setVisible(true);
					lblNoneHistory.setText(getString(R.string.no_adress));
				}

				btnPoint.setSelected(true);
				FavoritePoiInfo mfavPoiInfo = poiInfos.get(groupIndex);
				if (mfavPoiInfo != null) {
					String displayName = mfavPoiInfo.address;// 获取地址名称
					// Without an address, displayName is shown alone in lblHistory; otherwise
					// lblArea shows the address and lblCollect1 the displayName.
					if (TextUtils.isEmpty(displayName)) {
						lblHistory.setVisible(true);
						lblHistory.setText(mfavPoiInfo.displayName);
						lblCollect1.setVisible(false);
						lblArea.setVisible(false);
					} else {
						lblHistory.setVisible(false);
						lblCollect1.setVisible(true);
						lblArea.setVisible(true);
						lblArea.setText(displayName);
						lblCollect1.setText(mfavPoiInfo.displayName);
					}
				}

			}
			return GroupListItem;
		}

		@Override
		public int getGroupCount() {
			// The count follows the current tab, so a notify after switching tabs redraws the list
			// from the other data.
			return isRoute ? mRouteList.size() : poiInfos.size();
		}

		@Override
		public int getChildCount(int groupIndex) {
			// No group has children, so the expandable widget behaves as a flat list.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex,
				View ChildListItem) {
			return ChildListItem;
		}

	}

	/**
	 * 列表项点击，发起算路
	 */
	private class onclickGroupListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget GroupView,
				int pos) {
			if (isRoute) {// 路线
				ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
				HPRoutePlanAPI.HPRPPosition mStartPosition = new HPRoutePlanAPI.HPRPPosition();
				HPRoutePlanAPI.HPRPPosition mDesPosition = new HPRoutePlanAPI.HPRPPosition();
				// If start or destination is null, that position is passed with only its default
				// values set.
				CoordinatePoint startPoint = mRouteList.get(pos).start;// 获取起点经纬度
				if (startPoint != null) {
					mStartPosition.uiName = startPoint.name;
					HPDefine.HPWPoint _point = new HPDefine.HPWPoint();
					// Longitude maps to x and latitude to y, each cast to long.
					_point.x = (long) startPoint.location.longitude;
					_point.y = (long) startPoint.location.latitude;
					mStartPosition.setPoint(_point);
				}
				CoordinatePoint desPoint = mRouteList.get(pos).destination;// 获取终点经纬度
				if (desPoint != null) {
					HPDefine.HPWPoint _pointend = new HPDefine.HPWPoint();
					_pointend.x = (long) desPoint.location.longitude;
					_pointend.y = (long) desPoint.location.latitude;
					mDesPosition.uiName = desPoint.name;
					mDesPosition.setPoint(_pointend);
				}
				// Waypoints are added in their stored order, each with its name and coordinates.
				if (mRouteList.get(pos).passPoints != null) {
					for (int size_i = 0; size_i < mRouteList.get(pos).passPoints
							.size(); size_i++) {
						HPRoutePlanAPI.HPRPPosition passPos = new HPRoutePlanAPI.HPRPPosition();
						HPDefine.HPWPoint passpoint = new HPDefine.HPWPoint();
						passpoint.x = (long) mRouteList.get(pos).passPoints
								.get(size_i).location.longitude;// 途径点经度
						passpoint.y = (long) mRouteList.get(pos).passPoints
								.get(size_i).location.latitude;// 途径点纬度
						passPos.setPoint(passpoint);
						passPos.uiName = mRouteList.get(pos).passPoints
								.get(size_i).name;
						mPassList.add(passPos);
					}
				}
				// Planning runs asynchronously; its outcome arrives as a message handled by
				// HMIOnMessageListener.
				CldDriveRouteUtil.calRoute(mStartPosition,
						mDesPosition, mPassList);
				// 地址搜索统计
				CldNvStatistics.mRoute.StartPOIType = 0;
				// Both branches record the same statistics: start chosen from my places and end
				// from addresses.
				CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
				CldNvStatistics.mRoute.EndPOIType = 0;
				CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
			} else { // poi点
				FavoritePoiInfo mpoiMode = poiInfos.get(pos);
				HPRoutePlanAPI.HPRPPosition mdes = new HPRoutePlanAPI.HPRPPosition();
				HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
				// Without a location, the point keeps the default values of a new HPWPoint.
				if (mpoiMode.location != null) {
					mPoint.x = (long) mpoiMode.location.longitude;
					mPoint.y = (long) mpoiMode.location.latitude;
				}
				mdes.uiName = mpoiMode.name;
				mdes.setPoint(mPoint);
				// Only a destination is passed here, unlike the three-argument call used for
				// routes.
				CldDriveRouteUtil.calRoute(mdes);
				// 地址搜索统计
				CldNvStatistics.mRoute.StartPOIType = 0;
				CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_MYPLACE;
				CldNvStatistics.mRoute.EndPOIType = 0;
				CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
			}
		}

	}

	/**
	 * 异步加载
	 *
	 */
	private class MyAsyncTask extends
			AsyncTask<Void, Integer, List<FavoriteRouteInfo>> {
		private int mIndex = 0;
		/**
		 * A field initializer, so it runs in the constructor on the UI thread and records the
		 * generation that was current when the task was created.
		 */
		private final int mGen = mRouteGen;

		public MyAsyncTask(int index) {
			mIndex = index;
		}

		@Override
		protected List<FavoriteRouteInfo> doInBackground(Void... params) {
			List<FavoriteRouteInfo> tmpList = null;
			// A chain from an earlier switch stops here without touching shared state.
			if (mGen != mRouteGen)
				return null;
			List<FavoriteRouteInfo> list = routeList;
			if (list == null)
				routeList = list = FavoriteRouteManager.getInstance().getRouteList();
			if (list != null) {
				int _size = list.size();
				// Example with 45 routes: index 0 takes 0 to 19, index 20 takes 20 to 39, and
				// index 40 takes 40 to 44. With exactly 40, index 40 is not below the size, so
				// null is returned.
				if (mIndex < _size) {
					tmpList = new ArrayList<FavoriteRouteInfo>();
					if (_size > 0) {
						for (int i = mIndex; (i < mIndex + mPageCount)
								&& (i < _size); i++) {
							tmpList.add(list.get(i));
						}
					}
				}
			}
			return tmpList;
		}

		@Override
		protected void onPostExecute(List<FavoriteRouteInfo> result) {
			super.onPostExecute(result);
			// A result from a replaced chain is dropped, so mRouteList and routeList stay
			// untouched.
			if (mGen != mRouteGen)
				return;
			if (result != null) {
				mRouteList.addAll(result);
				listpointCircum.notifyDataChanged();
				// A full page means more may follow, so the next page is queued. With 40 routes,
				// the third task gets null and ends through the else branch below.
				if (result.size() == mPageCount) {
					new MyAsyncTask(mIndex + mPageCount).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// A short page is the last one; clearing and nulling routeList makes the next
					// chain read the list again.
					routeList.clear();
					routeList = null;
				}
			} else {
				// Null means the start index was past the end of the list, so the chain ends the
				// same way as for a short page.
				listpointCircum.notifyDataChanged();
				routeList.clear();
				routeList = null;
			}
		}
	}
}
