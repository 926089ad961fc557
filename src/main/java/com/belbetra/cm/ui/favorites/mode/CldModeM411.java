/*
 * Edits favorites sorted into groups: a background load fills groupInfos, and the adapter draws
 * each group as a header with its name and count, with child rows carrying edit and delete
 * buttons. Edit opens CldModeF7 with the POI's fields. Delete asks for confirmation, removes the
 * POI from its group and reloads. A rename message opens a text dialog whose result is applied in
 * the background, with a reload on success. Leaving by the left button, the complete button or the
 * back key first starts the address autosync and then returns to the previous mode.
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
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteGroupInfo;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.h.R;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeM411 extends BaseHFModeFragment {

	private final static int WIDGET_ID_BTN_LEFT = 1;
	private final static int WIDGET_ID_LISTEDIT = 2;
	private final static int WIDGET_ID_LIST_POINT = 3;
	private final static int WIDGET_ID_BUTCOMPLETE = 4;
	private HFExpandableListWidget listpointCircum;
	private HMListEditAdapter listEditAdapter;
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	/**
	 * Set when an edit button is tapped. It is sent to CldModeF7 and later offered as the old name
	 * when MSG_ID_COLLECT_RENAME arrives.
	 */
	private String curadressname = "";
	private List<FavoriteGroupInfo> groupInfos;

	public CldModeM411() {
		groupInfos = new ArrayList<FavoriteGroupInfo>();
	}

	@Override
	protected String getModeName() {
		return "M411.lay";
	}

	@Override
	protected boolean onInit() {
		// The layer and controls must exist before getCollectiondata, because its completion calls
		// listpointCircum.
		initLayerS();
		initControls();
		getCollectiondata();
		setOnMessageListener(new HMIOnMessageListener());
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
		bindControl(WIDGET_ID_BUTCOMPLETE, "butComplete", mClickListener, true, true);

		listpointCircum = (HFExpandableListWidget) findWidgetByName("ListEdit");
		listEditAdapter = new HMListEditAdapter();
		listpointCircum.setAdapter(listEditAdapter);
		((ExpandableListView) listpointCircum.getObject())
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true marks the header click as handled, so the list skips its own
				// expand or collapse and groups stay as they are.
				return true;
			}
		});
		return true;
	}

	private void refreshHistoryList() {
		int len = groupInfos.size();
		// Every entry of a new int array is zero, so the mapping has one zero per group. Here it
		// is built from whatever groupInfos holds at call time.
		int[] groupindex = new int[len];
		for (int i = 1; i < len - 1; i++) {
			groupindex[i] = 0;
		}
		listpointCircum.setGroupIndexsMapping(groupindex);
		listpointCircum.notifyDataChanged();
		listpointCircum.expandGroup(-1);
	}

	private void getCollectiondata() {
		AsyncTask<Void, Integer, List<FavoriteGroupInfo>> async = new AsyncTask<Void, Integer, List<FavoriteGroupInfo>>() {

			@Override
			protected List<FavoriteGroupInfo> doInBackground(Void... params) {
				// Runs off the UI thread; onPostExecute then replaces groupInfos on the UI thread.
				return FavoriteManager.getInstance().getAllFavPoisByGroup();
			}

			@Override
			protected void onPostExecute(List<FavoriteGroupInfo> result) {
				super.onPostExecute(result);
				// The old groups are cleared before the new ones are added, so entries are never
				// duplicated across reloads.
				groupInfos.clear();
				groupInfos.addAll(result);
				listpointCircum.expandGroup(-1);
				listpointCircum.notifyDataChanged();
			}
		};
		async.execute();
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT:
				// Both exit buttons sync before returning, so edits made here are pushed on the
				// way out.
				synch();
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BUTCOMPLETE:
				synch();
				HFModesManager.returnMode();
				break;
			default:
				break;
			}

		}
	}

	private void initLayerS() {
		CldModeUtils.initLayer(WIDGET_ID_LIST_POINT, this, "layList");

	}

	private class HMListEditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			CldLog.i("cldlog cp---", "getGroupCount1111 ==" + groupInfos.size());
			return groupInfos.size();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layGroup = (HFLayerWidget) listItem;
			HFLabelWidget lblParking = (HFLabelWidget) layGroup.findWidgetByName("lblParking");
			if (groupInfos != null && groupInfos.size() > 0) {
				FavoriteGroupInfo poiInfo = groupInfos.get(groupIndex);
				// Groups whose id is -2 get a fixed label; all others show groupName. Both append
				// childCount in brackets, e.g. a group with 3 POIs shows "name(3)".
				if (poiInfo.groupId == -2) {
					lblParking.setText("未分组地点" + "(" + poiInfo.childCount + ")");
				} else {
					lblParking.setText(poiInfo.groupName + "(" + poiInfo.childCount + ")");
				}

			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			int childCount = 0;
			FavoriteGroupInfo poiInfo = groupInfos.get(groupIndex);
			if (poiInfo != null) {
				CldLog.i("cldlog cp---", "getChildCount  ==" + groupIndex + "=" + poiInfo.childCount);
				// The count comes from the childCount field, and getChildData indexes
				// groupInfo.infos with it.
				childCount = poiInfo.childCount;
			}
			return childCount;
		}

		@Override
		public View getChildData(final int groupIndex, final int childIndex, View listItem) {
			HFLayerWidget layList = (HFLayerWidget) listItem;
			HFLabelWidget lblName = (HFLabelWidget) layList.findWidgetByName("lblName");
			HFLabelWidget lblName1 = (HFLabelWidget) layList.findWidgetByName("lblName1");
			HFButtonWidget btnEdit = (HFButtonWidget) layList.findWidgetByName("btnEdit");
			HFButtonWidget btnDelete = (HFButtonWidget) layList.findWidgetByName("btnDelete");
			HFLabelWidget lblSite = (HFLabelWidget) layList.findWidgetByName("lblSite");

			FavoriteGroupInfo groupInfo = groupInfos.get(groupIndex);
			FavoritePoiInfo poiInfo = groupInfo.infos.get(childIndex);
			// With no address, only the single-line label lblName1 shows. With an address, lblName
			// and lblSite show.
			if (TextUtils.isEmpty(poiInfo.address)) {
				// 只有名称
				lblName1.setText(poiInfo.displayName);
				lblSite.setVisible(false);
				lblName.setVisible(false);
				lblName1.setVisible(true);
			} else {
				// 名称和地址
				lblName.setText(poiInfo.displayName);
				lblSite.setText(poiInfo.address);
				lblSite.setVisible(true);
				lblName.setVisible(true);
				lblName1.setVisible(false);
			}
			// Chooses the rounded background by position. With 3 children, index 0 gets the top
			// shape, 1 the middle and 2 the bottom. With exactly one child, the bottom shape
			// chosen first is replaced by all_circle.
			if (childIndex == getChildCount(groupIndex) - 1) {
				layList.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_bottom));

			} else if (childIndex == 0) {
				layList.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_top));
			} else {
				layList.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_midle));
			}
			if (getChildCount(groupIndex) == 1) {

				layList.setBackgroundDrawable(getResources().getDrawable(R.drawable.all_circle));

			}

			// New listeners are made on every render, so each one is bound to the POI and group of
			// the row being drawn; type 2 deletes and type 1 edits.
			MyOnClick myOnClick = new MyOnClick(poiInfo, 2, groupInfo.groupId);
			MyOnClick myOnClick1 = new MyOnClick(poiInfo, 1, groupInfo.groupId);
			btnDelete.setOnClickListener(myOnClick);
			btnEdit.setOnClickListener(myOnClick1);
			return listItem;
		}

	}

	private class MyOnClick implements View.OnClickListener {

		private int type;
		private FavoritePoiInfo poiInfo;
		private int groupId;

		public MyOnClick(FavoritePoiInfo poiInfo, int type, int groupId) {
			this.poiInfo = poiInfo;
			this.type = type;
			this.groupId = groupId;
		}

		@Override
		public void onClick(View v) {
			// Edit path: the POI's display name, original name, coordinates and address go into a
			// bundle under "PoiInfo" for CldModeF7.
			if (type == 1) {
				if (poiInfo != null) {
					curadressname = poiInfo.displayName;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("poiName", curadressname);
				bundle.putString("OriginalName", poiInfo.name);
				if (poiInfo.location != null) {
					// Coordinates are cast to int, dropping any fractional part, and are left out
					// of the bundle when location is null.
					bundle.putInt("poiX", (int) poiInfo.location.longitude);
					bundle.putInt("poiY", (int) poiInfo.location.latitude);
				}
				bundle.putString("address", poiInfo.address);
				intent.putExtra("PoiInfo", bundle);
				HFModesManager.addMode(intent, CldModeF7.class);
			} else {
				// Delete path: nothing is removed until the user confirms in the prompt dialog.
				CldPromptDialog.createPromptDialog(getContext(), "", getString(R.string.sure_delete_adress),
						getString(R.string.delete), getString(R.string.cancel),
						new CldPromptDialog.PromptDialogListener() {

							@Override
							public void onSure() {
								// A POI with an empty display name is not deleted; only the
								// failure toast appears.
								if (!TextUtils.isEmpty(poiInfo.displayName)) {
									deleteAdress(poiInfo, groupId);
								} else {
									ToastDialog.showToast(getContext(), "删除失败");
								}
							}

							@Override
							public void onCancel() {

							}
						});
			}
		}
	}

	@Override
	protected boolean initLayers() {

		return false;
	}

	private void deleteAdress(final FavoritePoiInfo favoritePoiInfo, final int groupID) {
		// Runs on the calling UI thread. Only a successful delete triggers the background reload.
		if (FavoriteManager.getInstance().deleteFavPoiFromGroup(favoritePoiInfo, groupID)) {
			ToastDialog.showToast(getContext(), "删除成功！");
			getCollectiondata();
		} else {
			ToastDialog.showToast(getContext(), "删除失败！");
		}
	}

	private void synch() {
		// Starts the address autosync through the favorites sync singleton.
		CldFavoritesSync.getInstance().autoSync(CldFavorites.SynchType.SYNCH_ADDRESS);
	}

	private void notifyaddress(final String adr) {
		String hitString = "请输入地点名";
		CldEditDialog.createEditDialog(getContext(), CldEditDialog.DialogType.Favorite, getString(R.string.rename_adress),
				getString(R.string.save), getString(R.string.cancel), adr, hitString, 14,
				new CldEditDialog.EditDialogListener() {

					@Override
					public void onSure(final String newname, int recode) {
						// Nothing happens when the name is unchanged. Otherwise the old name goes
						// in as params[0] and the new one as params[1].
						if (!adr.equals(newname)) {
							AsyncTask<String, Void, Integer> async = new AsyncTask<String, Void, Integer>() {
								@Override
								protected Integer doInBackground(String... params) {
									return FavoriteManager.getInstance().renameFavPoi(params[0], params[1]);
								}

								@Override
								protected void onPostExecute(Integer result) {
									super.onPostExecute(result);
									// -1 shows the already-exists message and 0 the save-failed
									// message. Only 1 shows success and reloads the groups.
									if (result == -1) {
										ToastDialog.showToast(getContext(), getString(R.string.already_adress));
									} else if (result == 0) {
										ToastDialog.showToast(getContext(), getString(R.string.save_fail));
									} else if (result == 1) {
										ToastDialog.showToast(getContext(), getString(R.string.save_sucess));
										getCollectiondata();
									}
								}

							};
							async.execute(adr, newname);
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// The dialog starts from curadressname, the name of the last POI whose edit button was
			// tapped.
			case CldModeUtils.CLDMessageId.MSG_ID_COLLECT_RENAME:
				// 弹出框更改地址名
				notifyaddress(curadressname);
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// key event: back key released
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument arg = event.getKeyEventArgs();
			// Back-key release is consumed here after syncing. Every other event goes to the base
			// class.
			if (arg.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				synch();
				HFModesManager.returnMode();
				return true;
			}
		}
		return super.onMessageProc(event);
	}

	@Override
	protected boolean onReEnter() {
		// The reload is asynchronous, so refreshHistoryList runs on the groups held before the new
		// data arrives.
		getCollectiondata();
		refreshHistoryList();
		return super.onReEnter();
	}

}
