/*
 * Runs a driving route planning screen. It holds a start, an optional through point and a
 * destination as HPRPPosition fields and shows them on three buttons. The user fills them through
 * POI search, a swap, a through-point toggle, saved addresses or driving history, and normalPlan
 * hands them to CldDriveRouteUtil. Planning results come back as messages to HMIOnMessageListener,
 * which opens navigation or the route result mode depending on operation. Driving history is
 * fetched page by page on a background thread into mHisList. ListAdapter shows it after two fixed
 * header groups, with pull-up paging, tap to plan and long-press delete.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnItemLongClickListener;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFExpandableListWidget.OnPullGestureListener;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil.PoiSelectedListner;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldAnimationUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.cm.util.route.CldRouteHistoryDB;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil.ClickComAdressListener;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线规划
 */
public class CldModeR1 extends BaseHFModeFragment implements
		CldProgress.CldProgressListener {
	
	/**
	 * Widget ids are passed to bindControl and bindLayer and then matched in
	 * HMIONCtrlClickListener.onClick, so each value must stay unique within this mode.
	 */
	private final int WIDGET_ID_LIST_NEARBY = 1;
	private final int WIDGET_ID_BTN_LEFT = 2;
	private final int WIDGET_ID_BTN_RIGHT = 3;
	private final int WIDGET_ID_BTN_DRIVE = 4;
	private final int WIDGET_ID_BTN_BUS = 5; // 公交
	private final int WIDGET_ID_BTN_WALK = 6; // 步行
	private final int WIDGET_ID_BTN_ADD = 7;
	private final int WIDGET_ID_BTN_ORIGIN = 8;
	private final int WIDGET_ID_BTN_DESTINATION = 9;
	private final int WIDGET_ID_BTN_SWAP = 10;
	private final int WIDGET_ID_BTN_SHOTTEST = 11;
	private final int WIDGET_ID_BTN_THROUGH = 12;
	private final int WIDGET_ID_LAY_LIST = 13;
	private final int WIDGET_ID_HEAD_ADD_LAYOUT = 14;
	private final int WIDGET_ID_HEAD_HOME_LAYOUT = 15;
	private final int WIDGET_ID_HEAD_COM_LAYOUT = 16;
	private final int WIDGET_ID_HEAD_KEYCALL_LAYOUT = 17;
	private final int WIDGET_ID_LAYER_HELP = 18;
	private final int WIDGET_ID_IMG_HELP = 19;

	/**
	 * Modes for loadHistoryData. NORMAL loads the current page, LOADMORE advances to the next
	 * page, and REFRESH reloads the current page after mHisList is emptied.
	 */
	public class LOADDATA {
		public static final int NORMAL = 0;
		public static final int LOADMORE = 1;
		public static final int REFRESH = 2;
	}		
	
	/**
	 * A null position means the slot is unset. The set* methods below keep these fields and their
	 * button text in step, so assign through them rather than directly.
	 */
	private HPRPPosition mStarted;
	private HPRPPosition mDestination;
	
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	/**
	 * Starts at 1. LOADMORE increments it on the worker thread and steps it back when the next
	 * page has no data, so it ends on the last page that loaded.
	 */
	private int pageIndex = 1;// 历史数据第几页
	/**
	 * Set in onPostExecute once the page after pageIndex has no data. The pull listener then stops
	 * animating and only shows the end text.
	 */
	private boolean isLoadEnd = false;// 是否已加载结束
	private List<HPHistoryPositionItem> mHisList = new ArrayList<HPHistoryPositionItem>();
	/**
	 * Holds 1 to plan and show the result, or 2 to plan and go straight to navigation. normalPlan
	 * writes it and the ROUTE_PLAN_SUCCESS branch reads it.
	 */
	private int operation = 1;
	
	/**
	 * Built in initData and played on the footer image: the arrow animations during the pull
	 * gesture and the looping one while a page loads.
	 */
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
	private RotateAnimation gpsLocAni;
	private HFImageWidget imgPull;
	private HFLabelWidget lblPull;
	private Resources mReources;
	private HFLabelWidget lblHigh;
	
	/**
	 * Order matters: initData must come first because the setters read mReources, and initLayers
	 * must create mListWidget before initPointData, whose exchangeIsUseThough call moves it.
	 */
	@Override
	protected boolean onInit() { 
		initData();
		initControls();
		initLayers();
		refreshPreferences();
		CldUiRouteUtil.changeStatusBarDrawable(getCurrentMode(), 0);
		initPointData();
		CldSetting.put("lalcaltype", 0);
		
		// The help overlay appears only when the R1 guide flag is unset and the caller did not
		// pass isShowHelp=false. It is shown after a 1000 ms delay, and the flag is stored so it
		// shows once.
		boolean isShowHelp = true;
		if (getIntent().getExtras() != null) {
			isShowHelp = getIntent().getExtras().getBoolean("isShowHelp", true);
		}
		
		if (!GuideSharePreUtils.hasGuide(GuideSharePreUtils.GuideType.R1_Guide) && isShowHelp) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getLayer(WIDGET_ID_LAYER_HELP).setVisible(true);
					GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.R1_Guide, true);
				}
			}, 1000);
		} else {
			getLayer(WIDGET_ID_LAYER_HELP).setVisible(false);
		}
		
		return super.onInit();
	}

	/**
	 * Preferences are refreshed because the user may have changed them in the preference mode
	 * opened from this screen. History is reloaded with REFRESH so deletions and additions
	 * elsewhere show up.
	 */
	@Override
	protected boolean onReEnter() {
		refreshPreferences();
		loadHistoryData(LOADDATA.REFRESH);
		return super.onReEnter();
	}
	
	@Override
	protected boolean initControls() {
		setOnMessageListener(new HMIOnMessageListener());
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_DRIVE, "btnDrive");
		bindControl(WIDGET_ID_BTN_BUS, "btnBus");
		bindControl(WIDGET_ID_BTN_WALK, "btnWalk");
		bindControl(WIDGET_ID_BTN_ADD, "btnAdd");
		bindControl(WIDGET_ID_BTN_ORIGIN, "btnOrigin");
		bindControl(WIDGET_ID_BTN_DESTINATION, "btnDestination");
		bindControl(WIDGET_ID_BTN_THROUGH, "btnThrough");
		bindControl(WIDGET_ID_BTN_SWAP, "btnSwap");
		bindControl(WIDGET_ID_BTN_SHOTTEST, "btnShortest");
		bindControl(WIDGET_ID_IMG_HELP, "imgHelp");
		// lblHigh is bound only for project type 2, which is why refreshPreferences checks it for
		// null.
		if (CldNvBaseEnv.getProjectType() == 2) {
			lblHigh = getLabel("lblHigh");
		}
		CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_ORIGIN), 1);
		CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_DESTINATION), 1);
		CldRouteUtil.setLineNum(getButton(WIDGET_ID_BTN_THROUGH), 1);
		return true;
	}
	
	@Override
	protected String getModeName() {
		return "R1.lay";
	}
	
	@Override
	protected boolean initLayers() {
		// The third argument sets initial visibility: the history list layer starts visible and
		// the help layer hidden.
		bindLayer(WIDGET_ID_LAY_LIST, "layList", true);
		bindLayer(WIDGET_ID_LAYER_HELP, "layHelp", false);
		
		mListWidget = (HFExpandableListWidget) (CldModeUtils.findWidgetByName(
				this, "ListHistory"));
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		// Only pull-up is enabled, so the footer is the only gesture area and it drives paging
		// through HMOnPullGestureListener.
		mListWidget.setPullUpEnable(true);
		mListWidget.setPullDownEnable(false);
		mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
		mListWidget.setOnItemLongClick(new OnItemLongClickListener());
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		View mView = mListWidget.getFootorView();
		HFLayerWidget mLayer = (HFLayerWidget) mView;
		lblPull = (HFLabelWidget) mLayer.findWidgetByName("lblPull");
		imgPull = (HFImageWidget) mLayer.findWidgetByName("imgPull");
		// Keeps the original left edges of the footer label and image. onPostExecute later moves
		// the label onto the image's position once the image is cleared at the end of the list.
		HFWidgetBound bound = lblPull.getBound();
		lblPullLeft = bound.getLeft();
		imgPullLeft = imgPull.getBound().getLeft();
		// The footer stays hidden until the first history page has been counted in onPostExecute.
		mView.setVisibility(View.GONE);
		loadHistoryData(LOADDATA.NORMAL);
		return false;
	}

	private HPRPPosition mPassed;
	/**
	 * True while the through row is shown; mPassed may still be null then, meaning a through point
	 * is required but not chosen.
	 */
	private boolean isHasTorough = false;
	
	/**
	 * Copies cached points from CldRouteCacheUtil. The current location becomes the start only
	 * when nothing at all is cached and the first location fix has succeeded. For example, with
	 * only a cached destination, the start stays null.
	 */
	private void initPointData() {
		if (CldRouteCacheUtil.mStarted != null) {
			mStarted = CldRouteCacheUtil.mStarted;
			setStarted(mStarted);
		} else if (CldRouteCacheUtil.mDestination == null && CldRouteCacheUtil.mPassed == null) {
			if (CldNaviCtx.isFirstLocSuccess()) {
				setStarted(CldModeUtils.getLocPosition());
			}
		}

		if (CldRouteCacheUtil.mDestination != null) {
			mDestination = CldRouteCacheUtil.mDestination;
			setDestination(mDestination);
		}

		if (CldRouteCacheUtil.mPassed != null) {
			isHasTorough = true;
			mPassed = CldRouteCacheUtil.mPassed;
			setPassed(mPassed);
			CldUiRouteUtil.isPlanedEmpty(this, isHasTorough, false);
			// Switches the add icon to its remove state to match the visible through row, without
			// the widget shifting that exchangeIsUseThough does.
			HFImageListWidget mImageAdd = getImageList("imgAdd");
			HFDynamicDrawable add_through = new HFDynamicDrawable(mImageAdd, 43890, false, null);
			HFDynamicDrawable del_through = new HFDynamicDrawable(mImageAdd, 43900, false, null);
			if (isHasTorough) {
				mImageAdd.resetStateListDrawable(del_through, del_through, del_through, del_through);
			} else {
				mImageAdd.resetStateListDrawable(add_through, add_through, add_through, add_through);
			}
		} else {
			// With no cached through point, the through row is hidden and the widgets below move
			// up by its height.
			exchangeIsUseThough(false);
		}
		// A caller passing selectRoute=true plans at once; isNavi then chooses whether success
		// enters navigation.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getBoolean("selectRoute", false)) {
				boolean isNavi = getIntent().getExtras().getBoolean("isNavi",
						false);
				normalPlan(false, isNavi);
			}
		}
		changeStartOrDestinationOrThroughStatus();
	}

	@Override
	public void onResume() {
		CldCallNaviUtil.checkoutCallNaviMsg();// 检查是否有拨打电话
		super.onResume();
	}

	
	/**
	 * Builds the preference button text from an avoid-congestion label and a road-type label
	 * chosen by preference 16 or 2. Both labels are joined with "/"; a single label is shown
	 * alone. With neither, a default text is shown that depends on project type. Example:
	 * avoid-busy on and preference 16 gives both labels joined by a slash, and any preference
	 * other than 16 or 2 adds no road label.
	 */
	private void refreshPreferences() {
		// 算路参数
		HFButtonWidget mPreferences = getButton(WIDGET_ID_BTN_SHOTTEST);
		
		// 道路偏好
		String showPreferences = "";
		if (CldRoutePreUtil.getAvoidBusy()) {
			showPreferences = "躲避拥堵";
		}

		String road_type = "";
		int type = CldRoutePreUtil.getPreference();
		if (type == 16) {
			road_type = "少走高速";
 		} else if (type == 2) {
			road_type = "高速优先";
		}

		if (showPreferences.equals("") && road_type.equals("")) {
			if (CldNvBaseEnv.getProjectType() == 1) {
				mPreferences.setText("偏好设置");	
			} else {
				mPreferences.setText("设置");	
			}
		} else if (!showPreferences.equals("") && !road_type.equals("")) {
			mPreferences.setText(showPreferences + "/" + road_type);
		} else {
			mPreferences.setText(showPreferences + road_type);
		}
		
		// The truck size line is written only when height, width and weight are all non-empty;
		// otherwise the label keeps its previous text.
		if (CldNvBaseEnv.getProjectType() == 2) {
			String param_height = CldTruckLibUtil.getTruckHeight();
			String param_width = CldTruckLibUtil.getTruckWidth();
			String param_weight = CldTruckLibUtil.getTruckWeight();
			if (!TextUtils.isEmpty(param_height) && !TextUtils.isEmpty(param_width) && !TextUtils.isEmpty(param_weight) && lblHigh != null) {
				lblHigh.setText("高：" + param_height + "米   宽：" + param_width + "米   重：" + param_weight + " 吨");
			}
		}
	}

	/**
	 * Runs the database query on the thread pool and applies the result on the main thread in
	 * onPostExecute. Each call creates a new task, so calls can overlap.
	 */
	private void loadHistoryData(final int type) {
		new AsyncTask<Void, Integer, List<HPHistoryPositionItem>>() {
			@Override
			protected List<HPHistoryPositionItem> doInBackground(Void... arg0) {
				List<HPHistoryPositionItem> his = null;
				switch (type) {
				case LOADDATA.NORMAL:
					if (CldRouteHistoryDB.isHasData(pageIndex)) {
						his = CldRouteHistoryDB.getDirveHistoryList(pageIndex, false);
					}
					break;
				case LOADDATA.LOADMORE:
					pageIndex++;
					if (CldRouteHistoryDB.isHasData(pageIndex)) {
						his = CldRouteHistoryDB.getDirveHistoryList(pageIndex, false);
					} else {
						pageIndex--;
					}
					break;
				case LOADDATA.REFRESH:
					if (CldRouteHistoryDB.isHasData(pageIndex)) {
						his = CldRouteHistoryDB.getDirveHistoryList(pageIndex, true);
					}
					break;

				default:
					break;
				}

				return his;
			}

			@Override
			protected void onPostExecute(final List<HPHistoryPositionItem> result) {
				if (getActivity() == null) {
					return;
				}
				// REFRESH replaces the list; NORMAL and LOADMORE append the fetched page to what
				// is already shown.
				if (LOADDATA.REFRESH == type && mHisList.size() > 0) {
					mHisList.clear();
				}
				if (result != null) {
					mHisList.addAll(result);
				}
				// Group type mapping: group 0 is type 0 (header view), group 1 is type 1, and each
				// history item is type 2. Example: 3 items give [0, 1, 2, 2, 2].
				int[] map = new int[mHisList.size()+2];
				map[0] = 0;
				map[1] = 1;
				for (int i = 0; i < mHisList.size(); i++) {
					map[i+2] = 2;
				}
				mListWidget.setGroupIndexsMapping(map);
				mListWidget.notifyDataChanged();
				HFWidgetBound bound = lblPull.getBound();
				// Checks for the page after pageIndex. If none exists, it shows the end text,
				// drops the image and slides the label left into the image's slot; otherwise the
				// label returns to its own left edge.
				if (!CldRouteHistoryDB.isHasData(pageIndex+1)) {
					lblPull.setText(getResources().getString(R.string.load_end));
					imgPull.setImageDrawable(null);
					isLoadEnd = true;
					bound.setLeft(imgPullLeft);
				} else {
					bound.setLeft(lblPullLeft);
				}
				lblPull.setBound(bound);
				View mView = mListWidget.getFootorView();
				// The footer is shown only while there is history and more pages remain.
				if (mHisList.size() == 0 || isLoadEnd) {
					mView.setVisibility(View.GONE);
				} else {
					mView.setVisibility(View.VISIBLE);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void initData() {
		mReources = getActivity().getResources();
		// Arrow angles are 180 to 359 when the pull is released and 0 to 180 when it begins, plus
		// a continuous 0 to 359 spin used as the loading indicator.
		mArrowAnim = CldAnimationUtils.loadRouteOnce(135+45, 359);
		mArrowReverseAnim = CldAnimationUtils.loadRouteOnce(0, 180);
		gpsLocAni = CldAnimationUtils.loadRouteAlways(0, 359);
	}
	
	/**
	 * Shows or hides the through button and shifts the widgets under it by the button height,
	 * negated when hiding. The add and swap icons move half as far as the destination row.
	 * Example: with height 90, showing moves the swap icons by 45 and the destination row by 90,
	 * and hiding moves them by -45 and -90.
	 */
	private void exchangeIsUseThough(boolean isShowThrough) {
		isHasTorough = isShowThrough;
		HFButtonWidget mButtonThrough = getButton(WIDGET_ID_BTN_THROUGH);
		HFWidgetBound mBound = mButtonThrough.getBound();
		int mMoveHeight = mBound.getHeight();

		mButtonThrough.setVisible(isShowThrough);
		HFImageListWidget mImageAdd = getImageList("imgAdd");
		HFDynamicDrawable add_through = new HFDynamicDrawable(mImageAdd,
				43890, false, null);
		HFDynamicDrawable del_through = new HFDynamicDrawable(mImageAdd,
				43900, false, null);
		if (isShowThrough) {
			mImageAdd.resetStateListDrawable(del_through, del_through,
					del_through, del_through);
		} else {
			mImageAdd.resetStateListDrawable(add_through, add_through,
					add_through, add_through);
		}
		if (!isShowThrough) {
			mMoveHeight = -mMoveHeight;
		}
		CldModeUtils.moveWidgetY(mMoveHeight / 2, true, false,
				getImageList("imgAdd"), getImageList("imgSwap"),
				getButton(WIDGET_ID_BTN_SWAP));
		CldModeUtils.moveWidgetY(mMoveHeight, true, false,
				getButton(WIDGET_ID_BTN_DESTINATION),
				getImageList("imgDestination"), getLayer("layShortest"));
		CldModeUtils.moveWidgetY(mMoveHeight, false, true, getLayer("layRoutePlan"));
		CldModeUtils.moveWidgetY(mMoveHeight, true, false,
				getLayer(WIDGET_ID_LAY_LIST), mListWidget);
		CldModeUtils.moveWidgetY(-mMoveHeight, false, true,
				getLayer(WIDGET_ID_LAY_LIST), mListWidget);
		CldModeUtils.setWidgetVisible(isShowThrough, getImage("imgFrom1"));

		// Hiding the row also clears the through point so normalPlan will not include it.
		if (!isShowThrough) {
			setPassed(null);
		}
		CldUiRouteUtil.isPlanedEmpty(this, isShowThrough, false);
		changeStartOrDestinationOrThroughStatus();
	}

	/**
	 * Swaps start and destination. A destination carrying the literal name checked below is
	 * renamed in place to the other literal before it becomes the start.
	 */
	private void exchangeStartAndDestination() {
		HPRPPosition cashed = mStarted;
		if (mDestination != null) {
			if ("目的地".equals(mDestination.uiName)) {
				mDestination.uiName = "我的位置";
			}
		}
		setStarted(mDestination);
		setDestination(cashed);
		changeStartOrDestinationOrThroughStatus();
	}

	/**
	 * The button text falls back to the start tip string when the start is null, and to a fixed
	 * map-point text when uiName is empty.
	 */
	private void setStarted(HPRPPosition started) {
		mStarted = started;
		HFButtonWidget btnStarted = getButton(WIDGET_ID_BTN_ORIGIN);
		if (btnStarted != null) {
			if (mStarted == null) {
				btnStarted.setText(mReources.getString(R.string.mode_m1_label_tips_started));
			} else if ("".equals(mStarted.uiName)) {
				btnStarted.setText("地图上的点");
			} else {
				btnStarted.setText(mStarted.uiName);
			}
		}
	}
	
	/**
	 * The parameter shadows the field, so the field is written through this.mPassed.
	 */
	private void setPassed(HPRPPosition mPassed) {
		this.mPassed = mPassed;
		HFButtonWidget btnPassed = getButton(WIDGET_ID_BTN_THROUGH);
		if (btnPassed != null) {
			btnPassed.setText(mPassed == null ? mReources
					.getString(R.string.mode_m1_label_tips_passed) : mPassed.uiName);
		}
	}
	
	private void setDestination(HPRPPosition destination) {
		mDestination = destination;
		HFButtonWidget btnDest = getButton(WIDGET_ID_BTN_DESTINATION);
		if (btnDest != null) {
			btnDest.setText(mDestination == null ? mReources
					.getString(R.string.mode_m1_label_tips_destination)
					: mDestination.uiName);
		}
	}

	/**
	 * Records whether success should navigate, redraws the three rows, and plans only when
	 * CldUiRouteUtil.isPlanedEmpty returns false. The through point goes in as a list of zero or
	 * one entries. The navigate path uses the longer calRoute overload with the current
	 * preference.
	 */
	private void normalPlan(boolean isClickSearch, boolean isNavi) {
		if (isNavi) {
			operation = 2;
		} else {
			operation = 1;
		}
		changeStartOrDestinationOrThroughStatus();
		if (!CldUiRouteUtil.isPlanedEmpty(this, isHasTorough, isClickSearch)) {
			ArrayList<HPRPPosition> mPassList = new ArrayList<HPRPPosition>();
			if (mPassed != null) {
				mPassList.add(mPassed);
			}
			if (operation == 2) {
				CldDriveRouteUtil.calRoute(mStarted, mDestination, mPassList,
						null, CldRoutePreUtil.getPreference(),
						3, false, true);
				CldNvStatistics.onEvent("eGoRoute_Event", "eGoNavi_NaviValue");
			} else {
				CldDriveRouteUtil.calRoute(mStarted, mDestination, mPassList);
			}

		}
	}
	
	protected class HMIONCtrlClickListener implements
			HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			// Walk and bus are inactive for project type 2. Otherwise the current points are saved
			// into CldRouteCacheUtil, the same cache initPointData reads, before the plan mode
			// changes.
			case WIDGET_ID_BTN_WALK:
				if (CldNvBaseEnv.getProjectType() != 2) {
					CldRouteCacheUtil.saveRouteData(mStarted, mPassed, mDestination);
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 2);
				}
				break;
				
			case WIDGET_ID_BTN_BUS: // 公交
				if (CldNvBaseEnv.getProjectType() != 2) {
					CldRouteCacheUtil.saveRouteData(mStarted, mPassed, mDestination);
					CldUiRouteUtil.changeRoutePlanMode(getCurrentMode(), 1);
				}
				break;
				
			case WIDGET_ID_BTN_DRIVE:
				if (CldNvBaseEnv.getProjectType() == 2) {

				}
				break;
				
			case WIDGET_ID_BTN_LEFT:
				CldUiRouteUtil.dealClickBack();
				break;
				
			case WIDGET_ID_BTN_RIGHT:
				normalPlan(true, false);
				break;
				
			case WIDGET_ID_BTN_ORIGIN:
				// pointSelectType records which slot the search result will fill;
				// OnPoiSelectedListner reads it when the result returns.
				pointSelectType = 1;
				CldModeUtils.getRoutePoiSelected(1, 0, new OnPoiSelectedListner(), mStarted == null ? "" : mStarted.uiName);
				CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
				break;
				
			case WIDGET_ID_BTN_THROUGH:
				pointSelectType = 2;
				CldModeUtils.getRoutePoiSelected(2, 0, new OnPoiSelectedListner(), mPassed == null ? "" : mPassed.uiName);
				CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
				break;
				
			case WIDGET_ID_BTN_DESTINATION:
				pointSelectType = 3;
				CldRouteCacheUtil.saveRouteData(mStarted, mPassed, mDestination);
				CldModeUtils.getRoutePoiSelected(3, 0, new OnPoiSelectedListner(), mDestination == null ? "" : mDestination.uiName);
				CldNvStatistics.onEvent("eSearch_Enter_Event", "eSearchEnter_Navi");
				break;
			
			/* 交换 */
			case WIDGET_ID_BTN_SWAP:
				exchangeStartAndDestination();
				break;
				
			case WIDGET_ID_BTN_ADD:
				exchangeIsUseThough(!isHasTorough);
				break;
				
			case WIDGET_ID_BTN_SHOTTEST:
				// The preference screen is project-dependent: type 1 adds F3A, and other types
				// create Y10_1 with extra flags.
				if (CldModeR1.this.getCurrentMode() != null) {
					if (CldModeR1.this.getCurrentMode().getContext() != null) {
						if (CldNvBaseEnv.getProjectType() == 1) {
							Intent intent = new Intent(getCurrentMode().getContext(), CldNaviCtx.getClass("F3A"));
							intent.putExtra("type", "1");
							HFModesManager.addMode(intent, CldNaviCtx.getClass("F3A"));
						} else {
							Intent intent = new Intent(getCurrentMode().getContext(), CldNaviCtx.getClass("Y10_1"));
							intent.putExtra("type", "1");
							intent.putExtra("isHaveLimit", false);
							intent.putExtra("from", 2);
							HFModesManager.createMode(intent);
						}
				   }
				}
				break;
			// Tapping either the help layer or its image dismisses the overlay.
			case WIDGET_ID_LAYER_HELP:
			case WIDGET_ID_IMG_HELP:
				getLayer(WIDGET_ID_LAYER_HELP).setVisible(false);
				break;

			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			Intent intent = null;
			switch (msg.what) {
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL: // 算路错误提示
				CldUiRouteUtil.showCalFailToast(getContext(), msg);
				break;
			case 2227:
				intent = new Intent();
				intent.putExtra("type", "2");
				intent.putExtra("isHaveLimit", false);
				HFModesManager.addMode(intent,CldNaviCtx.getClass("F3"));
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_CLICK_COELECT_POINT_TO_ROUTE:
				// msg.obj carries the saved-address index as an Integer. When an address exists
				// there and location is fixed, the mode plans and navigates from the current
				// location to it, clearing and hiding the through point first. Otherwise the user
				// is sent to set the address and returned to this mode on success.
				int collect_index = (Integer) msg.obj;
				if (CldComAddressUtil.checkHasDataByIndex(collect_index)) {
					if (!CldNaviCtx.isFirstLocSuccess()) {
						CldLocationUtil.dealClickNoLoc();
						return;
					}
					HPRPPosition mHPRPPosition = CldComAddressUtil.getHPRPPositionByIndex(collect_index);
					setStarted(CldModeUtils.getLocPosition());
					setPassed(null);
					setDestination(mHPRPPosition);
					if (isHasTorough) {
						exchangeIsUseThough(false);
					}
					normalPlan(false, true);
					CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_NaviValue");
				} else {
					ClickComAdressListener mListener = new ClickComAdressListener() {
						
						@Override
						public void onSuccess() {
							HFModesManager.returnToMode(getName());
						}
						
						@Override
						public void onFailed() {
							
						}
					};
					CldComAddressUtil.clickComAdress(collect_index, mListener);
					CldNvStatistics.onEvent("eOffenUsed_Event", "eOffenUsed_SetValue");
				}
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_ADRESS:
				mListWidget.notifyDataChanged();
				break;
			case 2178: //电话通话到达目的地
				CldProgress.cancelProgress();
				HFModesManager.returnToMode("A");
				CldCallNaviUtil.PushCallNaviMsg();
				break;
			case 2179: //电话通话开始但未绑定
				CldProgress.cancelProgress();
				CldCallNaviUtil.setCallNaviBindMobile();
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START: // 算路开始
				CldUiRouteUtil.showCalStartToast(CldModeR1.this);
				break;
			case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS: // 算路成功
				if (getActivity() == null) {
					return;
				}
				// The frame's through point, or null, is copied back into the route cache so it
				// persists after planning.
				if (CldDriveRouteUtil.getFramePassed() == null) {
					CldRouteCacheUtil.mPassed = null;
				} else {
					CldRouteCacheUtil.mPassed = CldDriveRouteUtil.getFramePassed();
				}
				CldProgress.cancelProgress();
				
				// 点进入导航
				if (operation == 2) {
					CldModeUtils.enterNaviGationMode(1);
				} else {
					HFModesManager.createMode(CldNaviCtx.getClass("A2"));
				}
				CldGuideCommentUtils.addRecodeTimes();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Refreshes the icon and text of each row. Slot numbers 1, 2 and 3 tell the helper which of
	 * start, through and destination it is drawing.
	 */
	private void changeStartOrDestinationOrThroughStatus() {
		HFButtonWidget btnOrigin = getButton(WIDGET_ID_BTN_ORIGIN);
		HFImageListWidget imgOrigin = getImageList("imgOrigin");
		CldUiRouteUtil.refreshImgAndText(mReources, btnOrigin, imgOrigin, mStarted, 1);
		HFButtonWidget btnThrough = getButton(WIDGET_ID_BTN_THROUGH);
		HFImageListWidget imgThrough = getImageList("imgThrough");
		CldUiRouteUtil.refreshImgAndText(mReources, btnThrough, imgThrough, mPassed, 2);		
		HFButtonWidget btnDestination = getButton(WIDGET_ID_BTN_DESTINATION);
		HFImageListWidget imgDestination = getImageList("imgDestination");
		CldUiRouteUtil.refreshImgAndText(mReources, btnDestination, imgDestination, mDestination, 3);
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEventArgument event) {
		if (event.eventType == 1
				&& event.eventSubtype == 1) {
			HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				isClickBackDown  = true;
				return true;
			}
		}
		if (event.eventType == 1
				&& event.eventSubtype == 2) {
			HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				if (isClickBackDown ) {
					CldUiRouteUtil.dealClickBack();
				}
				isClickBackDown = false;
				return true;
			}
		}
		return false;
	}
	
	private boolean isClickBackDown = false;
	
	/**
	 * 历史路线数据适配器
	 */
	private class ListAdapter implements HFExpandableAdapterWidget{

		@Override
		public int getGroupCount() {
			return mHisList.size()+2;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			int size = mHisList.size();
			if (groupIndex == 0) {
				layer.removeAllViews();
				layer.setBackgroundDrawable(null);
				layer.addView(CldUiRouteUtil.addViewToLayer(getContext(), layer, true));
			} else if (groupIndex > 1 && groupIndex < (size+2)) {
				HFLabelWidget lblHistory = (HFLabelWidget) layer.findWidgetByName("lblHistory");
				HFLabelWidget lblRecordAddress = (HFLabelWidget) layer.findWidgetByName("lblRecordAddress");
				HFLabelWidget lblKyards = (HFLabelWidget) layer.findWidgetByName("lblKyards");
				HFButtonWidget btnNavigation = (HFButtonWidget) layer.findWidgetByName("btnNavigation");
				HFButtonWidget btnRoute = (HFButtonWidget) layer.findWidgetByName("btnRoute");
				HFImageWidget imgHistory = (HFImageWidget) layer.findWidgetByName("imgHistory");
				HFLabelWidget lblKM = (HFLabelWidget) layer.findWidgetByName("lblKM");

				lblHistory.setVisible(true);
				lblRecordAddress.setVisible(false);
				lblKyards.setVisible(false);
				
				// Corner style depends on list position: 0 for a single item, 1 for the first, 2
				// for the last and 3 for middle items. Example with 3 items: groups 2, 3 and 4 get
				// 1, 3 and 2.
				if (mHisList.size() == 1) {
					CldModeUtils.setCornerListItem(0, listItem, true);
				} else if (groupIndex == 2) {
					CldModeUtils.setCornerListItem(1, listItem, true);
				} else if (groupIndex == size+1) {
					CldModeUtils.setCornerListItem(2, listItem, true);
				} else {
					CldModeUtils.setCornerListItem(3, listItem, true);
				}
				
				final HPHistoryPositionItem mDriveHistoryBean = mHisList.get(groupIndex - 2);
				final HPRPPosition mDes = new HPRPPosition();
				mDes.setPoint(mDriveHistoryBean.getPoint());
				mDes.uiName = mDriveHistoryBean.uiName;
				String lengthKM = CldModeUtils.getDistanceByLoc(mDriveHistoryBean.getPoint().x, mDriveHistoryBean.getPoint().y, true);
				// When no distance text can be computed, a fixed label is shown instead.
				if (CldRouteUtil.isEmpty(lengthKM)) {
					lengthKM = "导航";
				}
				lblKM.setText(lengthKM);
				CldModeUtils.setWidgetDrawable(imgHistory, CldDriveRouteUtil.getHistoryDrawableId(mDriveHistoryBean));
				String content = "我的位置 - " + mDriveHistoryBean.uiName;
				SpannableStringBuilder ssb = new SpannableStringBuilder(content);
				// Indexes 0 to 6 cover the fixed prefix before the place name, so only that prefix
				// is greyed.
				ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置颜色
				((TextView)lblHistory.getObject()).setText(ssb);

				// This button plans and enters navigation (isNavi true), while tapping the row
				// itself plans without navigating.
				btnNavigation.setOnClickListener(new HFOnWidgetClickInterface() {
					
					@Override
					public void onClick(HFBaseWidget arg0) {
						if (!CldNaviCtx.isFirstLocSuccess()) {
							CldLocationUtil.dealClickNoLoc();
							return;
						}
						setStarted(CldModeUtils.getLocPosition());
						setPassed(null);
						setDestination(mDes);
						if (isHasTorough) {
							exchangeIsUseThough(false);
						}
						normalPlan(false, true);
					}
				});
				btnRoute.setVisible(false);
			}
			return listItem;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}
		
	}
	
	/**
	 * 上拉加载更多
	 */
	class HMOnPullGestureListener implements
			OnPullGestureListener {
		
		@Override
		public void onTouchScroll(View should, int pos) {
			
		}

		@Override
		public void onRefresh(View arg0) {
			if (getActivity() == null) {
				return;
			}
			if (isLoadEnd) {
				lblPull.setText(getResources().getString(R.string.load_end));
				imgPull.setImageDrawable(null);
				mListWidget.onFooterRefreshComplete();
			} else {
				lblPull.setText(getResources().getString(R.string.loading)); // 正在加载...
				imgPull.setImageDrawable(HFModesManager
						.getDrawable(41760));
				((ImageView) imgPull.getObject()).startAnimation(gpsLocAni);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						lblPull.setText(getResources().getString(
								R.string.pullup_to_load));
						mListWidget.onFooterRefreshComplete();
						imgPull.setImageDrawable(HFModesManager
								.getDrawable(44250));
						gpsLocAni.cancel();

						loadHistoryData(LOADDATA.LOADMORE);

					}
				}, 2000);
			}
		}


		@Override
		public void onFinish(View arg0) {
			if (!isLoadEnd) {
				((ImageView) imgPull.getObject()).clearAnimation();
				((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
				lblPull.setText(getResources().getString(R.string.pullup_to_load));
			}
		}

		@Override
		public void onBegin(View arg0) {
			if (!isLoadEnd) {
				((ImageView) imgPull.getObject()).clearAnimation();
				((ImageView) imgPull.getObject()).startAnimation(mArrowReverseAnim);
				lblPull.setText(getResources().getString(R.string.release_to_refresh));
			}
		}

		@Override
		public void onFlingStop(View arg0) {
			
		}
	}    
	
	private int imgPullLeft = 0;
	private int lblPullLeft = 0;
	
	/**
	 * 点击历史路线名称，直接进行路线规划
	 */  
	class OnListGroupClickInterface implements
			HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex) {
			// Groups 0 and 1 are the fixed header rows and are ignored; only history rows plan a
			// route, starting from the current location.
			if (groupIndex >= 2) {
				if (!CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
					return;
				}

				HPHistoryPositionItem mDriveHistoryBean =  mHisList.get(groupIndex- 2);
				HPRPPosition mDes = new HPRPPosition();
				mDes.setPoint(mDriveHistoryBean.getPoint());
				mDes.uiName = mDriveHistoryBean.uiName;
				setStarted(CldModeUtils.getLocPosition());
				setDestination(mDes);
				setPassed(null);
				if (isHasTorough) {
					exchangeIsUseThough(false);
				}
				normalPlan(false, false);
			}
		}
		
	}
	
	/**
	 * 长按删除历史记录
	 */
	class OnItemLongClickListener implements HFOnItemLongClickListener{

		@Override
		public void onItemLongClick(View view, boolean selected, int position, int level) {
			// Only history rows can be deleted. The row leaves mHisList only after the database
			// delete succeeds, and the mapping is rebuilt as in onPostExecute, with map[0] staying
			// 0 by array default.
			if (position > 1 && position < (mHisList.size()+2)) {
				CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
						null, "确定删除此条路线?", "确定", "取消",
						new PromptDialogListener() {
							@Override
							public void onSure() {
								boolean isDelete = CldRouteHistoryDB.deleteDriveRoute(mHisList.get(position-2));
								if (isDelete) {
									mHisList.remove(position-2);
									int[] map = new int[mHisList.size()+2];
									map[1] = 1;
									for (int i = 2; i < map.length; i++) {
										map[i] = 2;
									}
									mListWidget.setGroupIndexsMapping(map);
									mListWidget.notifyDataChanged();
									ToastDialog.showToast(getContext(), "删除成功");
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
	protected boolean onClose() {
		// Clears the shared CldUiRouteUtil.isUseParam flag when the mode closes.
		CldUiRouteUtil.isUseParam = false;
		return super.onClose();
	}
	
	@Override
	public void onCancel() {
		CldDriveRouteUtil.cancleRoutePlan();

	}
	
	private int pointSelectType;
	class OnPoiSelectedListner implements PoiSelectedListner {

		@Override
		public void onPoiselected(PoiSelectedBean poiInfo) {
			HFModesManager.returnToMode(getName());
			if (poiInfo != null) {
				HPRPPosition mReturnRPPoint = new HPRPPosition();
				HPWPoint mReturnPoint = new HPWPoint();
				mReturnPoint.x = poiInfo.getPoiX();
				mReturnPoint.y = poiInfo.getPoiY();

				if (!TextUtils.isEmpty(poiInfo.getPoiName())) {
					mReturnRPPoint.uiName = poiInfo.getPoiName();
				} else {
					mReturnRPPoint.uiName = poiInfo.getDisplayName();
				}
				mReturnRPPoint.setPoint(mReturnPoint);
				
				String myLoc = CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation);
				if (pointSelectType == 1) {
					setStarted(mReturnRPPoint);
					if (myLoc.equals(poiInfo.getPoiName())) {
						if (mPassed != null && mPassed.uiName.equals(myLoc)) {
							setPassed(null);
						}
						if (mDestination != null && mDestination.uiName.equals(myLoc)) {
							setDestination(null);
						}
					}
					CldNvStatistics.mRoute.StartPOIType = poiInfo.getTypeCode();
					CldNvStatistics.mRoute.StartSelType = CldNvStatistics.POISELTYPE_SEARCH;
				} else if (pointSelectType == 2) {
					setPassed(mReturnRPPoint);
					if (myLoc.equals(poiInfo.getPoiName())) {
						if (mStarted != null && mStarted.uiName.equals(myLoc)) {
							setStarted(null);
						}
						if (mDestination != null && mDestination.uiName.equals(myLoc)) {
							setDestination(null);
						}
					}
					CldNvStatistics.mRoute.PassbyPOIType = poiInfo.getTypeCode();
					CldNvStatistics.mRoute.PassbySelType = CldNvStatistics.POISELTYPE_SEARCH;
				} else if (pointSelectType == 3) {
					setDestination(mReturnRPPoint);
					if (myLoc.equals(poiInfo.getPoiName())) {
						if (mStarted != null && mStarted.uiName.equals(myLoc)) {
							setStarted(null);
						}
						if (mPassed != null && mPassed.uiName.equals(myLoc)) {
							setPassed(null);
						}
					}
					CldNvStatistics.mRoute.EndPOIType = poiInfo.getTypeCode();
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
				}
				CldUiRouteUtil.isPlanedEmpty(getCurrentMode(), isHasTorough,
						false);
				changeStartOrDestinationOrThroughStatus();
				// Auto-plans 500 ms later once start and destination are set, unless the through
				// row is shown with no point. Example: a shown row with a null mPassed waits until
				// the through point is picked.
				if (mStarted != null && mDestination != null
						&& !(isHasTorough && mPassed == null)) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							normalPlan(false, false);
						}
					}, 500);
				}
			}
		}
		
	}

}
