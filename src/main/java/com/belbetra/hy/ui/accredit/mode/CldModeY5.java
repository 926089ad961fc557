/*
 * Shows a list of monitor authorisations in an HF mode screen, with buttons to go back, open a
 * help mode and add a new authorisation. On init it reads the skipAccredit extra, binds widgets
 * and starts a fetch through CldKDeliveryAPI behind a progress dialog. The delivery listener posts
 * the result as a mode message, and HMIOnMessageListener hands it to getMonitorAuthList, which
 * fills the shared list and COUNT_LIST fields and switches between a data layer and a placeholder
 * layer. Clicks and the back key check login first; when logged out, returnCurrentPage runs the
 * login flow and then continues to the target chosen by a state code.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeY5 extends BaseHFModeFragment {

	private final String TAG = "CldModeY5";

	private HFLabelWidget lblHint;
	private HFLayerWidget layNewAccredit;
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_PROBLEM = 2;
	private static final int WIDGET_ID_IMG_DETAILS = 3;
	private static final int WIDGET_ID_BTN_NEWACCREDIT = 4;
	private static final int WIDGET_ID_LST_DETAILS = 5;
	private static final int WIDGET_ID_LST_DATA = 6;
	private static final int WIDGET_ID_LAY_LIST = 7;
	private static final int WIDGET_ID_LAY_DATA = 8;
	/**
	 * Number of rows the adapter draws before its summary row: the list size when entries exist,
	 * otherwise 3 placeholder rows.
	 */
	private int COUNT_LIST = 3;

	private boolean skipAccredit;
	private HFExpandableListWidget lstData;
	private HFButtonWidget btnNewAccredit;
	private AccreditQueryDataCarAdapter accreditDataAdapter = null;
	private List<CldSapKDeliveryParam.CldMonitorAuth> list;
	private static long timeOut;

	private String timeCompareValue;

	/**
	 * Selects the branch of initMonitorAuthList: param (0) fetches from the server, paramOne (1)
	 * redraws from the list already held.
	 */
	private int param = 0;
	private int paramOne = 1;

	/**
	 * State codes passed to returnCurrentPage, naming where to continue after a successful login.
	 */
	private final int CURRENT_MODE = 0;
	private final int CURRENT_MORE_MODE = 1;
	private final int ACCREDIT_DETAIL_MODE = 2;
	private final int ACCREDIT_STATE_MODE = 3;
	private final int ACCREDIT_NEW_MODE = 4;
	private final int MSG_NEW_ACCREDIT = 100;
	private final int MSG_INIT_ACCREDIT = 110;

	private PowerManager.WakeLock mWakeLock;
	private HMIOnCtrlClickListener mListener;
	private HFButtonWidget btnProblem;

	@Override
	protected String getModeName() {
		return "Y5.lay";
	}

	@Override
	protected boolean onInit() {
		// initIntent runs before initControls so skipAccredit is set before the fetch whose result
		// getMonitorAuthList checks against it.
		initIntent();
		initControls();
		initLayers();
		return super.onInit();
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	private void initIntent() {
		skipAccredit = getIntent().getBooleanExtra("skipAccredit", false);
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();

		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
		bindControl(WIDGET_ID_BTN_PROBLEM, "btnProblem", mListener);
		bindControl(WIDGET_ID_BTN_NEWACCREDIT, "btnNewAccredit", mListener);
		bindControl(WIDGET_ID_LST_DETAILS, "ListDetails");
		bindControl(WIDGET_ID_LST_DATA, "lstData");

		// accreditList is the placeholder list shown when there are no entries; lstData shows real
		// entries.
		accreditList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
		lstData = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstData");
		layNewAccredit = getLayer("layNewAccredit");
		btnNewAccredit = (HFButtonWidget) CldModeUtils.findWidgetByName(this, "btnNewAccredit");
		lblHint = (HFLabelWidget) CldModeUtils.findWidgetByName(this, "lblHint");
		lblHint.setVisible(false);
		// This setting shifts the layers with moveWidget; onReEnter clears it, so the shift
		// happens on init only while it is true.
		if (CldSetting.getBoolean("skipAccredit")) {
			moveWidget();
		}
		setOnMessageListener(new HMIOnMessageListener());
		lstData.setOnGroupClickListener(new OnListGroupClickInterface());
		// param is 0, so the first draw always goes through a server fetch with a progress dialog.
		initMonitorAuthList(param);

		return true;
	}

	@Override
	protected boolean onReEnter() {
		// One-shot flag: it is cleared first, then the screen redraws from the API's cached list
		// because the argument is null.
		if (CldSetting.getBoolean("is_new_accredit")) {
			CldSetting.put("is_new_accredit", false);
			this.getMonitorAuthList(null);
		}
		CldSetting.put("skipAccredit", false);

		// With a network this redraws from the held list (paramOne), not by fetching again;
		// without one only a toast is shown.
		if (CldNaviUtil.isNetConnected()) {
			initMonitorAuthList(paramOne);
		} else {
			CldModeUtils.showToast(R.string.common_network_abnormal);
		}
		return super.onReEnter();
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		boolean isLogin;

		// key event (1), back key (4), key released (2)
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// Acts only on release of the back key; the logged-out path also ends in mode M once
			// login succeeds.
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				isLogin = CldKAccountUtil.getInstance().isLogined();
				if (!isLogin) {
					returnCurrentPage(CURRENT_MORE_MODE, 0);
				} else {
					HFModesManager.returnToMode("M");
				}
				return true;
			}
		}
		// Returning false leaves every other event to default handling.
		return false;
	}

	/**
	 * Any mode other than param redraws from the list field, which falls back to the API's cache
	 * if null or empty.
	 */
	private void initMonitorAuthList(int mode) {
		if (mode == param) {
			showProgress(this.getResources().getString(R.string.loading));
			CldKDeliveryAPI.getInstance().initMonitorAuthList(listener);
		} else {
			getMonitorAuthList(list);
		}
	}

	private void showProgress(String msgStr) {
		// Cancel does nothing; the dialog is closed by cancelProgress in getMonitorAuthList.
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Offset is the new-accredit layer height minus the title bar height, e.g. 120 - 80 = 40. Each
	 * list layer and its list get a -40 call with the first flag set and a +40 call with the
	 * second; layNewAccredit gets only the -40 call.
	 */
	private void moveWidget() {
		HFLayerWidget layTitlebar = getLayer("layTitlebar");
		int currentHeight = layNewAccredit.getBound().getHeight() - layTitlebar.getBound().getHeight();
		CldModeUtils.moveWidgetY(-currentHeight, true, false, layNewAccredit, getLayer("layData"), lstData);
		CldModeUtils.moveWidgetY(currentHeight, false, true, getLayer("layData"), lstData);
		CldModeUtils.moveWidgetY(-currentHeight, true, false, getLayer("layList"), accreditList);
		CldModeUtils.moveWidgetY(currentHeight, false, true, getLayer("layList"), accreditList);
	}

	/**
	 * Shared by the initial fetch and by the handler's MSG_INIT_ACCREDIT refetch after login.
	 */
	CldKDeliveryAPI.ICldDeliveryMonitorListener listener = new CldKDeliveryAPI.ICldDeliveryMonitorListener() {
		@Override
		public void onGetResult(int errorCode, List<CldSapKDeliveryParam.CldMonitorAuth> listCldMonitorAuths) {
			CldLog.i("-errorCode-" + errorCode);
			if (errorCode == 0 && listCldMonitorAuths != null) {
				// The result is handed over as message 2228, so the list is applied in
				// OnHandleMessage rather than in this callback. A null list or a nonzero
				// errorCode sends 2230, which redraws from the cached list.
				HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_LIST, listCldMonitorAuths, null, 0L);
			} else {
				HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_DELETE_ACCREDIT, null, null, 0L);
			}
		}
	};

	/**
	 * A non-empty argument is used as is; null or empty falls back to the API's cached list. A
	 * non-empty result fills lstData and shows layData; otherwise the placeholder list with 3 rows
	 * is shown. The progress dialog is closed in both branches.
	 */
	private void getMonitorAuthList(List<CldSapKDeliveryParam.CldMonitorAuth> listCldMonitorAuths) {
		if (accreditDataAdapter == null) {
			accreditDataAdapter = new AccreditQueryDataCarAdapter();
		}
		list = new ArrayList<CldSapKDeliveryParam.CldMonitorAuth>();
		if (listCldMonitorAuths != null && listCldMonitorAuths.size() > 0) {
			list = listCldMonitorAuths;
		} else {
			list = CldKDeliveryAPI.getInstance().getMonitorAuthList();
		}
		HFLayerWidget layList = getLayer("layList");
		HFLayerWidget layData = getLayer("layData");
		if (list != null && !list.isEmpty() && list.size() > 0) {
			// One-shot: the list is reversed only on the first draw after opening with
			// skipAccredit, and the recorded skipNewAccredit setting is later passed to CldModeY8.
			if (skipAccredit) {
				skipAccredit = false;
				CldSetting.put("skipNewAccredit", true);
				CldAccreditQueryCarUtil.reverse(list);
			}
			this.lstData.setAdapter(accreditDataAdapter);
			// 15 is the same limit shown in the summary row as "n/15"; at exactly 15 entries the
			// hint label appears.
			if (list.size() == 15) {
				lblHint.setText("已授权15个用户，请删除部分授权后添加");
				lblHint.setVisible(true);
			} else {
				lblHint.setVisible(false);
			}
			// Must be set before notifyDataChanged, since getGroupCount and setAccreditInfo read
			// it; 4 entries give 5 rows, index 4 being the summary.
			COUNT_LIST = list.size();
			lstData.notifyDataChanged();
			CldProgress.cancelProgress();
			layList.setVisible(false);
			layData.setVisible(true);
			CldProgress.cancelProgress();
		} else {
			// Empty case: the placeholder list draws 3 rows with no data and no summary row.
			this.accreditList.setAdapter(accreditDataAdapter);
			COUNT_LIST = 3;
			accreditList.notifyDataChanged();
			layList.setVisible(true);
			layData.setVisible(false);
			lblHint.setVisible(false);
			CldProgress.cancelProgress();
		}
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_DATA, "layData", false);
		return true;
	}

	private class AccreditQueryDataCarAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		/**
		 * Non-empty list: COUNT_LIST + 1 rows, e.g. 4 entries give 5; empty list: COUNT_LIST rows,
		 * which is 3 after the empty branch of getMonitorAuthList.
		 */
		@Override
		public int getGroupCount() {
			// one extra row at the end shows the authorised count
			if (list != null && CldModeY5.this.list.size() > 0) {
				return COUNT_LIST + 1;
			}
			return COUNT_LIST;
		}

		@Override
		public int getChildCount(int indexGroup) {
			return 0;
		}

		@Override
		public View getGroupData(int indexGroup, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			// With no entries the rows stay unfilled and the placeholder view consumes every
			// touch, so it cannot be scrolled or clicked.
			if (list != null && CldModeY5.this.list.size() > 0) {
				setAccreditInfo(layer, indexGroup);
			} else {
				((ViewGroup) accreditList.getObject()).setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			return view;
		}

		@Override
		public View getChildData(int indexGroup, int indexChild, View view) {
			return null;
		}
	}

	/**
	 * Row index equal to COUNT_LIST is the grey summary row showing the authorised count; every
	 * other index is a white entry row filled from list at that index.
	 */
	private void setAccreditInfo(HFLayerWidget layer, int indexGroup) {
		HFLabelWidget lblUser = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblUser");
		HFLabelWidget lblNember = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNember");
		HFLabelWidget lblAuthorised = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAuthorised");
		HFImageWidget imgAuthorised = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgAuthorised");
		if (indexGroup == COUNT_LIST) {
			CldModeUtils.setWidgetVisible(false, new HFBaseWidget[] { lblNember, lblUser });
			CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] { lblAuthorised, imgAuthorised });
			if (null != lblAuthorised) {
				lblAuthorised.setText("已授权" + COUNT_LIST + "/15");
			}
			layer.setBackgroundColor(Color.parseColor("#bdbdbd"));
		} else {
			CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] { lblNember, lblUser });
			CldModeUtils.setWidgetVisible(false, new HFBaseWidget[] { lblAuthorised, imgAuthorised });
			layer.setBackgroundColor(Color.WHITE);
			list.get(indexGroup).mark.length();
			String markLengStr = list.get(indexGroup).mark.toString();
			if (null != lblUser) {
				// An empty mark shows only the mobile; otherwise the label reads mark(mobile).
				if (TextUtils.isEmpty(markLengStr)) {
					lblUser.setText(list.get(indexGroup).mobile);
				} else {
					lblUser.setText(list.get(indexGroup).mark + "(" + list.get(indexGroup).mobile + ")");
				}
			}
			long time = list.get(indexGroup).timeOut;
			timeCompareValue = CldAccreditQueryCarUtil.setAccreditInfoUtil(time);
			CldLog.i("czy", "==timeCompareValue===" + timeCompareValue);
			// The util's string picks the label: "2" or "6" get the day suffix, "10" the permanent
			// text, "0" the expired text, and strings with the hour or minute word get a suffix;
			// any other value leaves the label as the reused layer had it.
			if (null != lblNember && !TextUtils.isEmpty(timeCompareValue)) {
				if (timeCompareValue.equals("2") || timeCompareValue.equals("6")) {
					lblNember.setText(timeCompareValue + this.getResources().getString(R.string.accredit_detail_time_day_name));
				} else if (timeCompareValue.equals("10")) {
					lblNember.setText(this.getResources().getString(R.string.accredit_detail_time_permanent_name));
				} else if (timeCompareValue.equals("0")) {
					lblNember.setText(this.getResources().getString(R.string.accredit_detail_time_permanent_expire_name));
				} else if (timeCompareValue.contains("小时")) {
					lblNember.setText(timeCompareValue + this.getResources().getString(R.string.accredit_detail_time_hour_name));
				} else if (timeCompareValue.contains("分钟")) {
					lblNember.setText(timeCompareValue + this.getResources().getString(R.string.accredit_detail_time_hour_name));
				}
			}
		}
	}

	/**
	 * Each button checks login; when logged out, returnCurrentPage is given the state that leads
	 * to the same target once login succeeds.
	 */
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			int id = widget.getId();
			switch (id) {
			case WIDGET_ID_BTN_BACK:
				boolean isLogin = CldKAccountUtil.getInstance().isLogined();
				if (!isLogin) {
					returnCurrentPage(CURRENT_MORE_MODE, 0);
				} else {
					HFModesManager.returnToMode("M");
				}
				break;
			case WIDGET_ID_BTN_PROBLEM:
				boolean isLogin2 = CldKAccountUtil.getInstance().isLogined();
				if (!isLogin2) {
					returnCurrentPage(ACCREDIT_STATE_MODE, 0);
				} else {
					HFModesManager.createMode(CldModeY3.class);
				}
				break;
			case WIDGET_ID_BTN_NEWACCREDIT:
				boolean isLogin3 = CldKAccountUtil.getInstance().isLogined();
				if (!isLogin3) {
					returnCurrentPage(ACCREDIT_NEW_MODE, 0);
				} else {
					skipNewAccredit();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only errCode 0 continues. CURRENT_MODE returns to Y5 and queues a refetch;
	 * ACCREDIT_DETAIL_MODE opens CldModeY6 for the entry at position; ACCREDIT_STATE_MODE opens
	 * CldModeY3; CURRENT_MORE_MODE returns to M; anything else queues MSG_NEW_ACCREDIT. position
	 * is read only for the detail case.
	 */
	private void returnCurrentPage(final int state, final int position) {
		CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {

			@Override
			public void onLoginResult(int errCode) {
				if (errCode == 0) {
					Intent intent = new Intent();
					if (state == CURRENT_MODE) {
						HFModesManager.returnToMode("Y5");
						// The refetch runs when the handler processes the message, after this
						// callback has returned.
						handler.sendEmptyMessage(MSG_INIT_ACCREDIT);
					} else if (state == ACCREDIT_DETAIL_MODE) {
						// position must be a valid list index; OnListGroupClickInterface checks
						// index < list.size() before passing it.
						intent.putExtra("id", list.get(position).id);
						intent.putExtra("mark", list.get(position).mark);
						intent.putExtra("mobile", list.get(position).mobile);
						intent.putExtra("timeOut", list.get(position).timeOut);
						intent.setClass(getContext(), CldModeY6.class);
						HFModesManager.createMode(intent, 0);
					} else if (state == ACCREDIT_STATE_MODE) {
						HFModesManager.createMode(CldModeY3.class);
					} else if (state == CURRENT_MORE_MODE) {
						HFModesManager.returnToMode("M");
					} else {
						handler.sendEmptyMessage(MSG_NEW_ACCREDIT);
					}
				}
			}

			@Override
			public void onReturnResult() {
				HFModesManager.returnToMode("M");
			}
		});
	}

	private void skipNewAccredit() {
		Intent intent = new Intent(HFModesManager.getCurrentContext(), CldModeY8.class);
		// Carries the flag that getMonitorAuthList sets when the screen was opened with
		// skipAccredit.
		intent.putExtra("skipNewAccredit", CldSetting.getBoolean("skipNewAccredit"));
		HFModesManager.createMode(intent, 0);
	}

	/**
	 * Created with the default constructor, so it runs on the Looper of the thread that creates
	 * this fragment.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEW_ACCREDIT:
				skipNewAccredit();
				break;
			case MSG_INIT_ACCREDIT:
				CldKDeliveryAPI.getInstance().initMonitorAuthList(listener);
				break;

			default:
				break;
			}
		}

	};
	private HFExpandableListWidget accreditList;

	/**
	 * The index check skips the summary row (index equal to list.size()) and all placeholder rows;
	 * KEY_ACCREDIT_ALTER_STATE is reset before details open, whether directly or after login.
	 */
	class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int index) {
			if (list != null && list.size() > 0 && index < list.size()) {
				Intent intent = new Intent();
				CldSetting.put("KEY_ACCREDIT_ALTER_STATE", false);
				boolean isLogin = CldKAccountUtil.getInstance().isLogined();
				if (!isLogin) {
					returnCurrentPage(ACCREDIT_DETAIL_MODE, index);
				} else {
					intent.putExtra("id", list.get(index).id);
					intent.putExtra("mark", list.get(index).mark);
					intent.putExtra("mobile", list.get(index).mobile);
					intent.putExtra("timeOut", list.get(index).timeOut);
					intent.setClass(getContext(), CldModeY6.class);
					HFModesManager.createMode(intent, 0);
				}
			}
		}
	}

	/**
	 * Delete and new-accredit messages redraw from the API cache; the list message carries the
	 * fetched entries in msg.obj.
	 */
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_DELETE_ACCREDIT:
				getMonitorAuthList(null);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_NEW_ACCREDIT:
				getMonitorAuthList(null);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_LIST:
				list = new ArrayList<CldSapKDeliveryParam.CldMonitorAuth>();
				// msg.obj holds the list posted by the delivery listener, which only posts this
				// message with a non-null list.
				list = (List<CldSapKDeliveryParam.CldMonitorAuth>) msg.obj;
				getMonitorAuthList(list);
				break;
			default:
				break;
			}
		}
	}

}
