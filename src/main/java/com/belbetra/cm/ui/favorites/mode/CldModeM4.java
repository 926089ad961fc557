/*
 * Shows the user's saved places as an expandable list of favorite groups, with two tab buttons
 * that display the counts of saved addresses and routes. onInit binds the widgets and then loads
 * the groups on an AsyncTask; onPostExecute refills groupInfos, the list shared by the adapter and
 * the child-click listener, and either refreshes the list or opens CldModeM46 when there are no
 * groups. Button clicks go through HMIONCtrlClickListener. The navigation button on each row
 * starts route planning, and route-plan messages arriving at HMIOnMessageListener close the
 * progress dialog and open the next mode. The sync listener is registered in onInit and cleared in
 * onDestroy.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeM4 extends BaseHFModeFragment implements
		CldProgress.CldProgressListener {

	/**
	 * Ids passed to bindControl and matched in HMIONCtrlClickListener's switch, so each must be
	 * distinct.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1;
	private final int WIDGET_ID_EDIT_LOCATION = 2;
	private final int WIDGET_ID_BTN_POINT = 3;
	private final int WIDGET_ID_LAYER_CATEGORY = 4;
	private final int WIDGET_ID_EDIT_GROUP = 5;
	private final int WODGET_ID_LAYLIST = 6;
	private final int WODGET_ID_LIST_POINT = 7;
	private final int WIDGET_ID_BTNLINE = 8;
	private final int WIDGET_ID_BTNCLOUD = 9;

	private HFButtonWidget btnPoint;

	private HFExpandableListWidget listpointCircum;

	private HMListPointAdapter listPointAdapter;

	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	private HFButtonWidget btnline;

	private int curLay = 0;

	/**
	 * Group positions reported by the list widget are indexes into this list. It is only changed
	 * in onPostExecute, which AsyncTask runs on the UI thread, so the adapter never reads it
	 * during a background write.
	 */
	private List<FavoriteGroupInfo> groupInfos = new ArrayList<FavoriteGroupInfo>();

	@Override
	protected String getModeName() {
		return "M4.lay";
	}

	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		// Must follow initControls, because the load's onPostExecute uses listpointCircum, which
		// initControls assigns.
		getCollectiondata();
		setOnMessageListener(new HMIOnMessageListener());
		CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
		return super.onInit();
	}
	/**
	 * On every sync result, closes the progress dialog and hands the error to CldFavoritesUtil,
	 * which reports the outcome.
	 */
	OnSyncListener mOnSyncListener = new OnSyncListener() {
		@Override
		public void onSync(SyncError mSyncError) {
			CldProgress.cancelProgress();
			CldFavoritesUtil.syncPromty(mSyncError);
		}
	};

	@Override
	protected boolean initControls() {

		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
		bindControl(WIDGET_ID_EDIT_LOCATION, "btnEditLocation", mClickListener,
				true, true);
		bindControl(WIDGET_ID_EDIT_GROUP, "btnEditGroup", mClickListener, true,
				true);
		bindControl(WIDGET_ID_BTNCLOUD, "btnCloud", mClickListener, true, true);
		// The list is looked up by name rather than bound, so it takes no click listener from
		// bindControl.
		listpointCircum = (HFExpandableListWidget) findWidgetByName("ListPoint");

		bindControl(WIDGET_ID_BTN_POINT, "btnPoint", mClickListener, true, true);
		bindControl(WIDGET_ID_BTNLINE, "btnLine", mClickListener, true, true);
		btnPoint = getButton(WIDGET_ID_BTN_POINT);
		btnline = getButton(WIDGET_ID_BTNLINE);
		// The address tab starts selected and in bold, and the route tab unselected.
		btnline.setSelected(false);
		btnPoint.setSelected(true);
		CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_POINT), true);
		listPointAdapter = new HMListPointAdapter();
		listpointCircum.setAdapter(listPointAdapter);
		// Tab labels are built as text plus a count in parentheses; with 5 saved places the count
		// part reads "(5)".
		btnPoint.setText(getString(R.string.collection_adress) + "("
				+ FavoriteManager.getInstance().getAllFavPoisCount() + ")");
		btnline.setText(getString(R.string.collection_route) + "("
				+ FavoriteRouteManager.getInstance().getRouteCount() + ")");
		listpointCircum
				.setOnChildClickListener(new HFExpandableListWidget.HFOnListChildClickInterface() {

					@Override
					public void OnClick(HFBaseWidget widget,
							HFLayerWidget layWidget, int groupPosition,
							int childPosition) {
						// Looks up the tapped place by group and child position, then opens
						// CldModeB41 with searchType 3, the isM4 flag and the place inside the
						// "PoiInfo" bundle.
						FavoriteGroupInfo groupInfo = groupInfos
								.get(groupPosition);
						FavoritePoiInfo poiInfo = groupInfo.infos
								.get(childPosition);
						Intent intent = new Intent();
						intent.putExtra("searchType", 3);
						intent.setClass(getContext(), CldModeB41.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isM4", true);
						bundle.putParcelable("info", poiInfo);
						intent.putExtra("PoiInfo", bundle);
						HFModesManager.createMode(intent, 0, "B1");
					}
				});
		return false;
	}

	/**
	 * Builds a group index mapping with one zero entry per group, so three groups give {0,0,0},
	 * and then makes the widget redraw.
	 */
	private void refreshHistoryList() {
		int infosize = groupInfos.size();
		int[] map = new int[infosize];
		for (int i = 1; i <= infosize - 1; i++) {
			map[i] = 0;
		}
		listpointCircum.setGroupIndexsMapping(map);
		listpointCircum.notifyDataChanged();
	}

	private void getCollectiondata() {
		// Reads the grouped favorites off the UI thread; the result is applied in onPostExecute.
		AsyncTask<Void, Integer, List<FavoriteGroupInfo>> task = new AsyncTask<Void, Integer, List<FavoriteGroupInfo>>() {
			@Override
			protected List<FavoriteGroupInfo> doInBackground(Void... params) {
				return FavoriteManager.getInstance().getAllFavPoisByGroup();
			}

			@Override
			protected void onPostExecute(List<FavoriteGroupInfo> result) {
				super.onPostExecute(result);
				// The list is emptied and the widget notified before the new groups are added.
				groupInfos.clear();
				listpointCircum.notifyDataChanged();
				groupInfos.addAll(result);
				// With no groups, opens CldModeM46 with isAdress true instead of showing an empty
				// list. Otherwise it rebuilds the mapping and calls expandGroup(-1).
				if (groupInfos.size() == 0) {
					Intent intent = new Intent();
					intent.putExtra("isAdress", true);
					intent.setClass(getContext(), CldModeM46.class);
					HFModesManager.createMode(intent, 0);
				} else {
					refreshHistoryList();
					listpointCircum.expandGroup(-1);
				}
			}
		};
		task.execute();
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WODGET_ID_LAYLIST, "layList", true);
		return false;
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {

		// A back key event of type 1 with subtype 2 cancels any running route plan and its
		// progress dialog. If no progress is shown, it returns to mode "M" instead. The event is
		// consumed either way, and all other events go to super.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				if (CldProgress.isShowProgress()) {
					CldDriveRouteUtil.cancleRoutePlan();
					CldProgress.cancelProgress();
				} else {
					HFModesManager.returnToMode("M");
				}
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	/**
	 * Refreshes both tab counts and starts a reload. refreshHistoryList runs at once with the
	 * groups already held, before the asynchronous load finishes.
	 */
	@Override
	protected boolean onReEnter() {
		btnPoint.setText(getString(R.string.collection_adress) + "("
				+ FavoriteManager.getInstance().getAllFavPoisCount() + ")");
		btnline.setText(getString(R.string.collection_route) + "("
				+ FavoriteRouteManager.getInstance().getRouteCount() + ")");
		getCollectiondata();
		refreshHistoryList();
		return super.onReEnter();
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener so sync results no longer reach this mode after it is
		// destroyed.
		CldFavoritesSync.getInstance().setOnSyncListener(null);
		super.onDestroy();
	}

	protected class HMIONCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			// The shared handler gets the first chance at each click; when it reports the id as
			// handled, the switch below is skipped.
			if (CldModeUtils.onCommClickLandHandler(CldModeM4.this,
                    widget.getId(), CldNvBaseEnv.getHpSysEnv(), getActivity().getResources(), getApplication())) {
				return;
			}
			switch (widget.getId()) {
			case WIDGET_ID_BTNCLOUD:
				// Shows progress and starts a sync of both addresses and routes. After a login
				// with errCode 0 it returns to M4, shows progress again and runs a manual sync; if
				// login is backed out of, the previous mode is restored.
				showProgress("正在同步");
				CldFavoritesUtil.sync(false,
						CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
						new CldKAccountUtil.ICldLoginModeListener() {

							@Override
							public void onLoginResult(int errCode) {
								CldLog.d("bug", "sync return 1");
								if (errCode == 0) {
									HFModesManager.returnToMode("M4");
									showProgress("正在同步");
									CldFavoritesSync
											.getInstance().manualSync(
															CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE);

								}
							}

							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}
						});
				break;
			// Opens the route list in CldModeM461 when routes exist. Otherwise this mode finishes
			// and CldModeM46 opens with isAdress false.
			case WIDGET_ID_BTNLINE:
				if (curLay == 0) {
					curLay = 1;
				}
				if (FavoriteRouteManager.getInstance().getRouteList().size() > 0) {

					HFModesManager.createMode(CldModeM461.class);
				} else {
					finish();
					Intent intent = new Intent();
					intent.putExtra("isAdress", false);
					intent.setClass(getContext(), CldModeM46.class);
					HFModesManager.createMode(intent, 0);
				}
				break;
			case WIDGET_ID_BTN_LEFT:
				HFModesManager.returnToMode("M");
				break;
			case WIDGET_ID_EDIT_GROUP:
				HFModesManager.createMode(CldModeM45.class);
				break;
			case WIDGET_ID_EDIT_LOCATION:
				HFModesManager.createMode(CldModeM411.class);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Called when the progress dialog is cancelled; it stops any route plan in progress.
	 */
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();

	}

	/**
	 * Adapter over groupInfos: one header per group and one row per child.
	 */
	private class HMListPointAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return groupInfos.size();
		}

		@Override
		public View getGroupData(final int groupIndex, View listItem) {

			final HFLayerWidget layer = (HFLayerWidget) listItem;
			CldLog.i("groupIndex---" + groupIndex + "height---"
					+ layer.getBound().getHeight());
			HFLabelWidget lblCategory = (HFLabelWidget) layer
					.findWidgetByName("lblCategory");
			HFButtonWidget btnAll = (HFButtonWidget) layer
					.findWidgetByName("btnAll");
			HFImageListWidget imgAll = (HFImageListWidget) layer
					.findWidgetByName("imgAll");
			// Two arrow drawables, one used while the group is expanded and one while it is
			// collapsed.
			HFDynamicDrawable uprow = new HFDynamicDrawable(imgAll, 44510,
					false, null);
			HFDynamicDrawable downrow = new HFDynamicDrawable(imgAll, 44500,
					false, null);
			// An expanded header uses the top-rounded background. A collapsed header uses the full
			// background, or its last-group variant when it is the final group.
			if (listpointCircum.isGroupExpanded(groupIndex)) {
				imgAll.resetStateListDrawable(uprow, uprow, uprow, uprow);
				btnAll.setSelected(true);
				layer.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circle_top));
			} else {
				imgAll.resetStateListDrawable(downrow, downrow, downrow,
						downrow);
				btnAll.setSelected(false);
				if (groupIndex != getGroupCount() - 1) {
					layer.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.all_circle));
				} else {
					layer.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.all_circle_last));
				}

			}

			// The toggle listener is set again on every bind, so it always targets the current
			// groupIndex.
			btnAll.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
				@Override
				public void onClick(HFBaseWidget widget) {
					if (listpointCircum.isGroupExpanded(groupIndex)) {
						listpointCircum.collapseGroup(groupIndex);
					} else {
						listpointCircum.expandGroup(groupIndex);
					}
				}
			});

			if (groupInfos != null && groupInfos.size() > 0) {

				FavoriteGroupInfo groupInfo = groupInfos.get(groupIndex);
				// A group whose groupId is -2 gets a fixed label with its count rather than its
				// groupName.
				if (groupInfos.get(groupIndex).groupId == -2) {
					lblCategory.setText("未分组地点(" + groupInfo.childCount + ")");
				} else {
					lblCategory.setText(groupInfo.groupName + "("
							+ groupInfo.childCount + ")");
				}

			}

			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			FavoriteGroupInfo groupInfo = groupInfos.get(groupIndex);
			return groupInfo != null ? groupInfo.childCount : 0;
		}

		@Override
		public View getChildData(final int groupIndex, final int childIndex,
				View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblName = (HFLabelWidget) layer
					.findWidgetByName("lblName");
			HFButtonWidget btnNavigation = (HFButtonWidget) layer
					.findWidgetByName("btnNavigation");
			HFButtonWidget btnBGPoint = (HFButtonWidget) layer
					.findWidgetByName("btnBGPoint");
			HFLabelWidget lblSite = (HFLabelWidget) layer
					.findWidgetByName("lblSite");
			HFLabelWidget lblName1 = (HFLabelWidget) layer
					.findWidgetByName("lblName1");
			FavoritePoiInfo poiInfo = groupInfos.get(groupIndex).infos
					.get(childIndex);
			String addressname = poiInfo.displayName;
			String addressDistrict = poiInfo.address;
			// With no address, only lblName1 is shown, holding the display name. Otherwise lblName
			// and lblSite are shown and lblSite holds the address.
			if ("".equals(addressDistrict) || TextUtils.isEmpty(addressDistrict)) {
				lblName1.setText(addressname);
				lblName.setVisible(false);
				lblSite.setVisible(false);
				lblName1.setVisible(true);
			} else {
				lblName1.setVisible(false);
				lblName.setVisible(true);
				lblSite.setVisible(true);
				lblSite.setText(addressDistrict);
			}
			// An empty display name falls back to a fixed placeholder label.
			if (TextUtils.isEmpty(addressname)) {
				lblName.setText("地图上的点");
			} else {
				lblName.setText(addressname);
			}
			btnBGPoint.setVisible(false);
			// The last child of a group gets a bottom-rounded background, using the last variant
			// when it is in the final group. Every other child gets the middle background.
			if (childIndex == groupInfos.get(groupIndex).infos.size() - 1) {

				if (groupIndex != getGroupCount() - 1) {
					layer.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circle_bottom));
				} else {
					layer.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.circle_bottom_last));
				}
			} else {
				layer.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.circle_midle));
			}

			// A new listener is made on each bind, so it captures the place now shown in this row.
			btnNavigation.setOnClickListener(new NavigationListner(poiInfo));

			return listItem;
		}

	}

	/**
	 * The dialog's own cancel callback does nothing, so dismissing this progress triggers no
	 * action here.
	 */
	private void showProgress(String msgStr) {
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Turns a saved place into a route-plan destination and jumps to planning. A missing name
	 * falls back to the placeholder. Coordinates are cast to long, so a longitude of 116.7 becomes
	 * 116. A null location leaves the point at its default values, and a null info does nothing.
	 */
	private class NavigationListner implements View.OnClickListener {

		FavoritePoiInfo info;

		public NavigationListner(FavoritePoiInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			HPRoutePlanAPI.HPRPPosition mDesPosition = new HPRoutePlanAPI.HPRPPosition();
			if (info != null) {
				if (!TextUtils.isEmpty(info.name)) {
					mDesPosition.uiName = info.name;
				} else {
					mDesPosition.uiName = "地图上的点";
				}
				HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
				if (info.location != null) {
					mPoint.x = (long) info.location.longitude;
					mPoint.y = (long) info.location.latitude;
				}
				mDesPosition.setPoint(mPoint);
				CldUiRouteUtil.jumpHomePageToPlan(mDesPosition);

			}

		}
	}

	/**
	 * Handles route-plan and favorites messages sent to this mode.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:// 算路完成通知
				CldProgress.cancelProgress();
				// Once planning succeeds, the progress dialog closes and the class registered as
				// "A2" opens.
				HFModesManager.createMode(CldNaviCtx.getClass("A2"));
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:// 开始算路通知
				// The start toast's cancel callback stops the route plan.
				CldUiRouteUtil
						.showCalStartToast(new CldProgress.CldProgressListener() {

							@Override
							public void onCancel() {
								CldDriveRouteUtil.cancleRoutePlan();
							}
						});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:// 算路失败通知
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			// Repeats the sync-with-login flow. After a successful login this path calls
			// CldFavoritesUtil.sync again with a null listener, where the button flow uses
			// manualSync.
			case CldModeUtils.CLDMessageId.MSG_ID_SESSION_INVAILD:
				showProgress("正在同步");
				CldFavoritesUtil.sync(false,
						CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
						new CldKAccountUtil.ICldLoginModeListener() {

							@Override
							public void onLoginResult(int errCode) {
								if (errCode == 0) {
									HFModesManager.returnToMode("M4");
									showProgress("正在同步");
									CldFavoritesUtil.sync(
											false,
											CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE,
											null);
								}
							}

							@Override
							public void onReturnResult() {
								HFModesManager.returnMode();
							}
						});
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_FAVORITE:
				// Refreshes both tab counts and reloads the groups after favorites change.
				btnPoint.setText(getString(R.string.collection_adress)
						+ "("
						+ FavoriteManager.getInstance().getAllFavPoisCount()
						+ ")");
				btnline.setText(getString(R.string.collection_route)
						+ "("
						+ FavoriteRouteManager.getInstance().getRouteCount()
						+ ")");
				getCollectiondata();

				break;
			default:
				break;
			}

		}
	}

}
