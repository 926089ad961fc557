/*
 * Shows a paged list of one company's delivery stores in two tabs: tab 1 holds stores near the
 * car's position and tab 2 holds stores that have no position yet, and either tab can be narrowed
 * by keyword for the company picked in a dropdown. Every fetch goes through requestData or
 * searchAssociate. Their callbacks convert and sort the results in dealSearchData and merge them
 * into one of four cached lists. dealAdapterData then copies the current page of ten into
 * mAdaperList for ListAdapter, and refreshPosAndView restacks the layers and the empty-state
 * labels. State is shared through mCurType (tab), mSearchType (1 plain list, 2 keyword), the
 * per-tab page numbers and keys, and loadDataType, which tells the shared callbacks whether a
 * first load, pull-up or pull-down produced the result. onInit must run initData before
 * initControls and refreshSelectLayer, because both size or index from the company list, and
 * refreshSelectLayer sets the corpid that every request sends.
 */
package com.belbetra.hy.ui.companystore.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldAnimationUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.companystore.CldCompanyStoreUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldModeY16 extends BaseHFModeFragment {
	/**
	 * Ids handed to bindControl and bindLayer and matched again in HMIOnCtrlClickListener's
	 * switch, so a change here must stay in step with both.
	 */
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_BTN_CLOSE = 2;
	private static final int WIDGET_ID_BTN_ENTERPRISE = 3;
	private static final int WIDGET_ID_BTN_ANNOTATION = 4;
	private static final int WIDGET_ID_BTN_ALL = 5;
	private static final int WIDGET_ID_EDIT_SEARCH = 6;
	private static final int WIDGET_ID_LAY_ALL = 7;
	private static final int WIDGET_ID_LAY_LIST = 8;
	private static final int WIDGET_ID_IMG_ASHES = 8;
	private static final int WIDGET_ID_LAY_FIND = 9;
	private static final int WIDGET_ID_LBL_FIND = 9;
	private static final int WIDGET_ID_LBL_NONE = 10;
	private HFEditWidget edtSearch;

	/** 企业已标注当前页 **/
	private int mSignCurrentPage = 1;
	/**
	 * Set by dealAdapterData when the cached tab 1 list holds rows past the current page, so a
	 * pull-up can be served without a request.
	 */
	private boolean mSignHasMoreData = false;
	/**
	 * Set by checkState from the server's page and pagecount. It starts true so the first
	 * isNeedLoadMore on tab 1 asks the server.
	 */
	private boolean mSignHttpHasMoreData = true;
	/**
	 * Rows shown per local page on tab 1. dealAdapterData slices the cache in steps of this size,
	 * even though the server is asked for 100 rows at a time.
	 */
	private final int SIGNPAGESIZE = 10;
	/** 企业未标注当前页 **/
	private int mUnSignCurrentPage = 1;
	private boolean mUnSignHasMoreData = false;
	/** 企业未标注每页条数 **/
	private final int UNSIGNPAGESIZE = 10;
	/** 企业已标注是当前的门店列表 **/
	private List<CldCompanyStoreUtil.CldDeliStoreEntity> mSignDeliStoreList;
	/**
	 * Last debounced text taken from the search box by the handler.
	 */
	private String contentstr = "";
	/** 企业未标注是当前的门店列表 **/
	private List<CldCompanyStoreUtil.CldDeliStoreEntity> mUnSignStoresList;
	/** 企业已标注当前关键字门店的门店列表 **/
	private List<CldCompanyStoreUtil.CldDeliStoreEntity> mSignKeyStoresList;
	/** 企业未标注当前关键字门店的门店列表 **/
	private List<CldCompanyStoreUtil.CldDeliStoreEntity> mUnSignKeyStoresList;
	/** 适配器数据 **/
	private List<CldCompanyStoreUtil.CldDeliStoreEntity> mAdaperList;
	/** 企业已标注搜索关键字 **/
	private String mSignSearchKey = "";
	/** 企业未标注搜索关键字 **/
	private String mUNSignSearchKey = "";
	/**
	 * Current tab: 1 is the nearby-store list, 2 is the no-position list. Most methods branch on
	 * it to choose page counters, keys and caches.
	 */
	private int mCurType = 1;
	private int mSearchType = 1; // 1：大头针 2：关联搜索
	/**
	 * 1 is a first load or reload, 2 a pull-up (next page) and 3 a pull-down (previous page). The
	 * shared callbacks read it to decide between appending and replacing, and which list header or
	 * footer to complete.
	 */
	private int loadDataType = 1;
	private HFImageWidget imgHeadPull;
	private HFLabelWidget lblHeadPullNo;
	private HFLabelWidget lblHeadPull;
	private HFLabelWidget lblPull;
	private HFImageWidget imgFooterPull;
	/**
	 * Footer spinner, started in the pull-up onRefresh and cancelled in refreshPosAndView once a
	 * loadDataType 2 result is shown.
	 */
	private RotateAnimation gpsLocAni;
	private HFExpandableListWidget mListWidget;
	private ListAdapter mListAdapter;
	/**
	 * Longest keyword allowed. dealKeyWord cuts longer input to this many characters.
	 */
	private final int searchCount = 31;
	/**
	 * Total matches reported by the last keyword search on each tab, shown in lblFind.
	 */
	private int mSignCount;
	private int mUnSignCount;
	/**
	 * Open state of the company dropdown. Every click handler sets it before calling
	 * refreshSelectLayer, which applies it.
	 */
	private boolean isShowSelectEnterprise = false;
	private HFExpandableListWidget mLstEnterprise;
	private EnterpriseNameAdapter mSelectAdapter;
	/**
	 * Must hold at least one entry, because refreshSelectLayer reads the entry at itemPosition
	 * without a size check.
	 */
	private List<CldSapKDeliveryParam.CldDeliGroup> listGroups; //该账号有权限的企业列表,固定的
	private HMIOnCtrlClickListener onclListener = new HMIOnCtrlClickListener();
	/**
	 * Settings key. Once the close button stores true, isShowColseLay hides layFind on tab 1 from
	 * then on.
	 */
	private final String MORESTORE_MOVE_CLOSE = "morestore_move_close";
	private RotateAnimation mArrowAnim;
	/**
	 * Id of the selected company, sent with every store request. It stays empty until the first
	 * refreshSelectLayer, so that first call always reports a change.
	 */
	private String corpid = "";
	/**
	 * Index into listGroups of the selected company. The dropdown adapter highlights this row.
	 */
	private int itemPosition = 0; // 企业信息标志位

	private final int MSG_ALL_ENTERPRISE = 100;
	private final int MSG_SEARCH = 101;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread after the 500 ms delay set in afterTextChanged. Removing
		// MSG_SEARCH again drops any copy queued in the meantime.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEARCH:
				handler.removeMessages(MSG_SEARCH);
				if (msg.obj != null) {
				    contentstr =(String)msg.obj;
				    dealKeyWord(contentstr);
				}
				break;
			default:
				break;
			}
		}
	};
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2,
				int arg3) {
			// When the box becomes empty, the clear control is updated at once. The search reset
			// itself still waits for the debounced message.
			if (TextUtils.isEmpty(str.toString())) {
				CldModeUtils.displayEditClear(edtSearch);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 监控文本改变事件
			Message msg = handler.obtainMessage();
			// Each keystroke cancels the pending search and schedules a new one, so only text left
			// unchanged for 500 ms is searched. For example, typing "abc" quickly produces a
			// single dealKeyWord("abc").
			msg.obj = s.toString();
			msg.what = MSG_SEARCH;
			handler.removeMessages(MSG_SEARCH);
			handler.sendMessageDelayed(msg, 500);
		}
	};

	@Override
	protected String getModeName() {
		return "Y16.lay";
	}

	@Override
	protected boolean onInit() {
		// Data before controls: initControls sizes the dropdown from listGroups, and
		// refreshSelectLayer then needs both the data and the bound widgets.
		initData();
		initLayers();
		initControls();
		Interpolator interpolator = new LinearInterpolator();
		// Half-turn arrow rotation about the image centre over 250 ms. fillAfter keeps the final
		// angle when it ends.
		mArrowAnim = new RotateAnimation(0, -180F, Animation.RELATIVE_TO_SELF,
				0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(250L);
		mArrowAnim.setRepeatCount(0);
		mArrowAnim.setFillAfter(true);

		// Sets corpid from the first company and lays out the layers before the first request,
		// which sends that corpid.
		refreshSelectLayer();

		mSearchType = 1;
		// First load of tab 1 in plain mode. The 1 asks for the loading progress dialog.
		requestData(true, 1);

		return super.onInit();
	}

	private void initData() {
		if (listGroups == null) {
			listGroups = new ArrayList<CldSapKDeliveryParam.CldDeliGroup>();
		}
		// Appends to the list, so this call relies on running once per fragment; a second call
		// would duplicate the companies.
		listGroups.addAll(CldKDeliveryAPI.getInstance().getAuthStoreCorpList());
		CldCompanyStoreUtil.getInstance().sortAllEnterprise(listGroups);
		if (listGroups != null && listGroups.size() > 0) {
			itemPosition = 0;
		}

		mSearchType = 1;
		// Endless rotation used as the footer loading spinner.
		gpsLocAni = CldAnimationUtils.loadRouteAlways(0f, 359f);

	}

	@Override
	protected boolean initControls() {
		setListener(onclListener);
		setOnMessageListener(new HMIOnMessageListener());
		bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
		bindControl(WIDGET_ID_BTN_ENTERPRISE, "btnEnterprise");
		bindControl(WIDGET_ID_BTN_ANNOTATION, "btnAnnotation");
		bindControl(WIDGET_ID_BTN_ALL, "btnAll");
		bindControl(WIDGET_ID_LBL_FIND, "lblFind");
		// lblNone and imgAshes are bound with explicit flags. imgAshes keeps the click listener so
		// that a tap on it closes the dropdown.
		bindControl(WIDGET_ID_LBL_NONE, "lblNone", null, false, false);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes", onclListener, false, true);
		// The keyboard shows a search action, and every edit goes through textWatcher's debounce.
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this,
				"edtSearch");
		((EditText) edtSearch.getObject()).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		CldModeUtils.editLoadInit(edtSearch, getContext());
		((EditText) edtSearch.getObject()).addTextChangedListener(textWatcher);
		// Tab 1 starts selected and bold, matching mCurType's initial value.
		getButton(WIDGET_ID_BTN_ENTERPRISE).setSelected(true);
		CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_ENTERPRISE), true);

		mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(
				this, "LstSite");
		mListAdapter = new ListAdapter();
		mListWidget.setAdapter(mListAdapter);
		// Pull-down loads the previous page and pull-up the next page, through the two gesture
		// listeners wired below.
		mListWidget.setPullUpEnable(true);
		mListWidget.setPullDownEnable(true);
		mListWidget.setOnHeaderPullDownListener(new MsgListDownListener());
		mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
		mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
		// The header and footer pull views are layers from the layout. Their labels and images are
		// cached here so the gesture listeners and refreshHeadAndFooterView can update them.
		View mView = mListWidget.getFootorView();
		HFLayerWidget mLayer = (HFLayerWidget) mView;
		lblPull = (HFLabelWidget) mLayer.findWidgetByName("lblPull1");
		imgFooterPull = (HFImageWidget) mLayer.findWidgetByName("imgPull1");
		View mHeadView = mListWidget.getHeaderView();
		HFLayerWidget mHeadLayer = (HFLayerWidget) mHeadView;
		lblHeadPull = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
		imgHeadPull = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");
		lblHeadPullNo = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull2");
		// Stays hidden until refreshPosAndView finds rows in mAdaperList.
		mListWidget.setVisible(false);

		mLstEnterprise = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(this, "LstEnterprise");
		mLstEnterprise.setVisible(false);
		mSelectAdapter = new EnterpriseNameAdapter();
		mLstEnterprise.setAdapter(mSelectAdapter);
		mLstEnterprise
				.setOnGroupClickListener(new OnItemListGroupClickInterface());
		HFWidgetBound mBound = mLstEnterprise.getBound();
		// One scaled row height of 100 per company. For example, three companies give a list
		// height of getScaleY(100) * 3.
		int height = CldModeUtils.getScaleY(100) * listGroups.size();
		mBound.setHeight(height);
		mLstEnterprise.setBound(mBound);
		return true;
	}

	@Override
	protected boolean initLayers() {
		bindLayer(WIDGET_ID_LAY_ALL, "layAll", false);
		bindLayer(WIDGET_ID_LAY_FIND, "layFind", false);
		return true;
	}

	protected boolean onReEnter() {
		// When another screen has set the util's refresh flag while tab 2 is showing, page 1 is
		// fetched again in the current mode. In every other case the lists only redraw from cached
		// data.
		if (mCurType == 2
				&& CldCompanyStoreUtil.getInstance().isRefreshUnSignList()) {
			if (mSearchType == 1) {
				mUnSignCurrentPage = 1;
				requestData(true, 1);
			} else {
				searchAssociate(mUNSignSearchKey, 1);
			}
		}else {
			mLstEnterprise.notifyDataChanged(); 
			mListWidget.notifyDataChanged();
		}
		// Cleared in all cases, so a flag set while tab 1 was showing is dropped.
		CldCompanyStoreUtil.getInstance().setRefreshUnSignList(false);
		return super.onReEnter();
	}

	// 企业选择条隐藏隐藏
	private boolean isShowSelectPrise() {
		// Reads the company list again from the API. The dropdown bar is shown only when the
		// account can reach two or more companies.
		List<CldSapKDeliveryParam.CldDeliGroup> listGroups = CldKDeliveryAPI
				.getInstance().getAuthStoreCorpList();
		if (listGroups == null || listGroups.size() <= 1) {
			return false;
		} else {
			return true;
		}
	}

	// 控制是否显示隐藏条
	private boolean isShowColseLay() {
		if (mCurType == 2) { // 未标注列表，不显示隐藏条
			return false;
		} else {
			// The bar is shown on tab 1 until the user closes it, and the choice is stored in
			// settings.
			return !CldSetting.getBoolean(MORESTORE_MOVE_CLOSE, false);
		}
	}

	/**
	 * Tab 1 has more when either the cache extends past the current page or the server reports
	 * more pages. Tab 2 relies on one flag, set by checkState and dealAdapterData.
	 */
	private boolean isHasMore() {
		if (mCurType == 1) {
			return mSignHasMoreData || mSignHttpHasMoreData;
		} else {
			return mUnSignHasMoreData;
		}
	}

	/**
	 * Compares the new text with the current tab's stored key. A non-empty unchanged key is
	 * ignored, which also swallows the echo caused by the setText for long input below.
	 */
	private void dealKeyWord(String contentstr) {
		String mOldKeyStr;
		if (mCurType == 1) {
			mOldKeyStr = mSignSearchKey;
		} else {
			mOldKeyStr = mUNSignSearchKey;
		}

		if (!TextUtils.isEmpty(contentstr) && mOldKeyStr.equals(contentstr)) {
			return;
		}

		CldLog.i("cldlog cp---", "收到handler消息  关键字:" + contentstr);
		// Whitespace-only text counts as empty and resets the list to plain mode.
		if (!TextUtils.isEmpty(contentstr) && contentstr.trim().length() > 0) {
			// For example, 40 characters are cut to the first 31. A toast is shown, the cursor is
			// moved to the end, and the search runs on the cut text.
			if (contentstr.length() > searchCount) {
				promptSearch(getResources().getString(R.string.keyprompty));
				// setText re-fires textWatcher with the cut text. Once searchAssociate has stored
				// that text as the key, the echoed message matches and returns early.
				edtSearch.setText(contentstr.subSequence(0, searchCount));
				edtSearch.setCursorPosition(searchCount);
				mSearchType = 2;
				searchAssociate(contentstr.subSequence(0, searchCount)
						.toString(), 1);
				CldModeUtils.displayEditClear(edtSearch);
			} else {
				mSearchType = 2;
				searchAssociate(contentstr, 1);
			}
		} else {
			// Empty key: leave keyword mode, go back to page 1 and reuse the cached plain list
			// when one exists, otherwise fetch it.
			CldModeUtils.displayEditClear(edtSearch);
			if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
				edtSearch.setText("");
			}
			mSearchType = 1;
			if (mCurType == 1) {
				mSignCurrentPage = 1;
				mSignSearchKey = "";
				if (mSignDeliStoreList != null) {
					dealAdapterData();
				} else {
					requestData(true, 1);
				}
			} else {
				mUnSignCurrentPage = 1;
				mUNSignSearchKey = "";
				if (mUnSignStoresList != null) {
					dealAdapterData();
				} else {
					requestData(true, 1);
				}
			}
		}

		// Any search change closes an open company dropdown.
		if (getLayer(WIDGET_ID_LAY_ALL).getVisible()) {
			isShowSelectEnterprise = false;
			refreshSelectLayer();
		}
	}

	/**
	 * Decides between the cache and the network. isNeedReGet forces a request, and loadType is
	 * stored first because both the callbacks and dealAdapterData read it.
	 */
	private void requestData(boolean isNeedReGet, int loadType) {
		loadDataType = loadType;
		if (mCurType == 1) {
			// Tab 1 shows straight from the cache unless the page needs rows the cache lacks, or a
			// refetch is forced.
			if (!(isNeedLoadMore() || isNeedReGet)) {
				dealAdapterData();
			} else {
				if (mSearchType == 1) {
					searchEnterpriseSotre(loadType);
				} else {
					searchAssociate(mSignSearchKey, 2);
				}
			}
		} else {
			// On tab 2, a pull-down (3) never requests. dealAdapterData trims this list to the
			// pages already shown, so earlier pages are still cached.
			if ((isNeedLoadMore() || isNeedReGet) && loadType != 3) {
				if (mSearchType == 1) {
					searchNoPosStores(loadType);
				} else {
					searchAssociate(mUNSignSearchKey, 2);
				}
			} else {
				// Stepping back a page always leaves a later page to return to, so has-more is set
				// before redrawing.
				if (loadType == 3) {
					mUnSignHasMoreData = true;
				}
				dealAdapterData();
			}
		}
	}

	/**
	 * True when the current page would read past the cached list. For example, on tab 1 page 3
	 * needs 30 rows, so a cache of 25 triggers a fetch, unless the server has already said it has
	 * no more.
	 */
	private boolean isNeedLoadMore() {
		boolean result = false;
		if (mCurType == 1) {
			if (mSignHttpHasMoreData) {
				if (getCurList() == null) {
					result = true;
				} else {
					int needSize = mSignCurrentPage * SIGNPAGESIZE;
					if (needSize > getCurList().size()) {
						result = true;
					}
				}
			}
		} else {
			if (getCurList() == null) {
				result = true;
			} else {
				// Tab 2 fetches only while checkState reports further server pages. A null cache
				// always fetches.
				int needSize = mUnSignCurrentPage * UNSIGNPAGESIZE;
				if (needSize > getCurList().size() && mUnSignHasMoreData) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * flag true selects tab 1 and false tab 2. Button states are set first, then the adapter list
	 * is emptied so the layout does not show the old tab's rows while data loads.
	 */
	private void setSwitchLayer(boolean flag) {
		getButton(WIDGET_ID_BTN_ENTERPRISE).setEnabled(!flag);
		getButton(WIDGET_ID_BTN_ANNOTATION).setEnabled(flag);
		getButton(WIDGET_ID_BTN_ANNOTATION).setSelected(!flag);
		getButton(WIDGET_ID_BTN_ENTERPRISE).setSelected(flag);

		CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_ENTERPRISE), flag);
		CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_ANNOTATION), !flag);

		// The keyword carries across tabs. If the other tab has no key, this tab drops its key and
		// shows its plain list. If both keys match and results are cached, they are reused.
		// Otherwise the other tab's key is copied here and searched.
		if (flag) {
			mCurType = 1;
			if (mAdaperList != null) {
				mAdaperList.clear();
			}
			refreshPosAndView();
			if (TextUtils.isEmpty(mUNSignSearchKey)) {
				mSignSearchKey = "";
				if (mSignKeyStoresList != null) {
					mSignKeyStoresList = null;
				}
				requestData(false, 1);
			} else {
				// Equal keys alone are not enough: the keyword cache must also exist, or an empty
				// result would show before any search.
				if (mSignSearchKey.equals(mUNSignSearchKey)
						&& mSignKeyStoresList != null) {
					dealAdapterData();
				} else {
					mSignSearchKey = mUNSignSearchKey;
					searchAssociate(mSignSearchKey, 1);
				}
			}

		} else {
			mCurType = 2;
			if (mAdaperList != null) {
				mAdaperList.clear();
			}
			refreshPosAndView();
			if (TextUtils.isEmpty(mSignSearchKey)) {
				mUNSignSearchKey = "";
				if (mUnSignKeyStoresList != null) {
					mUnSignKeyStoresList = null;
				}
				requestData(false, 1);
			} else {
				if (mSignSearchKey.equals(mUNSignSearchKey)
						&& mUnSignKeyStoresList != null) {
					dealAdapterData();
				} else {
					mUNSignSearchKey = mSignSearchKey;
					searchAssociate(mUNSignSearchKey, 1);
				}
			}
		}
	}

	/**
	 * Called when a company is picked in the dropdown. It stores the index, redraws the highlight,
	 * and reloads only if refreshSelectLayer reports a different company id.
	 */
	private void setAllEntListControl(int position) {
		itemPosition = position;
		mLstEnterprise.notifyDataChanged();
		// Reading this result updates corpid to the new company, so the requests below already
		// carry it.
		boolean isRe = refreshSelectLayer();
		mSearchType = 1;
		// After a change, the current tab reloads page 1 for the new company, keeping its keyword
		// if there is one. The other tab's caches are dropped so they refetch when that tab is
		// opened.
		if (isRe) {
			if (mCurType == 1) {
				mSignCurrentPage = 1;
				if (!TextUtils.isEmpty(mSignSearchKey)) {
					mSignDeliStoreList = null;
					searchAssociate(mSignSearchKey, 1);
				} else {
					requestData(true, 1);
				}
				mUnSignKeyStoresList = null;
				mUnSignStoresList = null;
			} else {
				mUnSignCurrentPage = 1;
				if (!TextUtils.isEmpty(mUNSignSearchKey)) {
					mUnSignStoresList = null;
					searchAssociate(mUNSignSearchKey, 1);
				} else {
					requestData(true, 1);
				}
				// Clearing tab 1's caches also resets the server has-more flag, so its next
				// isNeedLoadMore asks the server again.
				mSignKeyStoresList = null;
				mSignDeliStoreList = null;
				mSignHttpHasMoreData = true;
			}
		}
	}

	/**
	 * Fills the company dropdown with one flat row per entry in listGroups. The row at
	 * itemPosition is drawn in the highlight colour.
	 */
	private class EnterpriseNameAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return listGroups.size();
		}

		@Override
		public View getGroupData(int position, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFLabelWidget lblEnterprise = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblEnterprise");

			if (listGroups != null && listGroups.size() > 0) {
				// Every row gets a colour, because rows are reused and would otherwise keep the
				// highlight of an earlier position.
				if (itemPosition == position) {
					((TextView) lblEnterprise.getObject()).setTextColor(Color
							.parseColor("#2962ff"));
				} else {
					((TextView) lblEnterprise.getObject()).setTextColor(Color
							.parseColor("#434343"));
				}

				lblEnterprise.setText(listGroups.get(position).corpName);
			}
			return layer;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}
	}

	/**
	 * Handles taps on the tab buttons, the close button, the company bar and the shaded overlay.
	 * Each branch that changes the dropdown state calls refreshSelectLayer after setting the flag.
	 */
	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CLOSE:
				// Persisting the flag makes isShowColseLay return false from now on.
				// refreshPosAndView then restacks the layers without layFind.
				CldSetting.put(MORESTORE_MOVE_CLOSE, true);
				refreshPosAndView();
				break;
			case WIDGET_ID_BTN_ENTERPRISE:
				// mCurType is set before setSwitchLayer so that refreshSelectLayer's layout pass
				// already uses the tab 1 rules.
				isShowSelectEnterprise = false;	
				mCurType = 1;
 
				refreshSelectLayer();
				setSwitchLayer(true);
				break;
			case WIDGET_ID_BTN_ANNOTATION:
				isShowSelectEnterprise = false;
				refreshSelectLayer();
				setSwitchLayer(false);
				break;
			case WIDGET_ID_BTN_ALL:
				// Toggles the dropdown open or closed.
				isShowSelectEnterprise = !isShowSelectEnterprise;
				refreshSelectLayer();
				break;
			// Tapping the shaded overlay closes the dropdown.
			case WIDGET_ID_IMG_ASHES:
				isShowSelectEnterprise = false;
				refreshSelectLayer();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives mode messages. MSG_ALL_ENTERPRISE is matched but has no action.
	 */
	protected class HMIOnMessageListener implements
			HFModeActivity.HFOnMessageInterface {
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			case MSG_ALL_ENTERPRISE:
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Applies isShowSelectEnterprise to the overlay, the button, layList1 and the dropdown, and
	 * labels the bar with the selected company. It returns true when the company id differs from
	 * the stored corpid or none was stored, and it always stores the new id.
	 */
	private boolean refreshSelectLayer() {
		CldSapKDeliveryParam.CldDeliGroup mCldDeliGroup = listGroups
				.get(itemPosition);
		HFButtonWidget btnAll = getButton("btnAll");
		HFLayerWidget layList1 = getLayer("layList1");

		CldModeUtils.setWidgetVisible(isShowSelectEnterprise, getImage(WIDGET_ID_IMG_ASHES));
		btnAll.setSelected(isShowSelectEnterprise);
		btnAll.setText(mCldDeliGroup.corpName);
		boolean isRe;
		// An empty corpid means nothing is loaded yet, so the first call always returns true.
		if (TextUtils.isEmpty(corpid)) {
			isRe = true;
		} else {
			if (corpid.equals(mCldDeliGroup.corpId)) {
				isRe = false;
			} else {
				isRe = true;
			}
		}
		corpid = mCldDeliGroup.corpId;
		layList1.setVisible(isShowSelectEnterprise);
		if (mLstEnterprise != null) {
			mLstEnterprise.setVisible(isShowSelectEnterprise);
		}

		// Places the dropdown arrow just right of the centred company name. For example, with a
		// screen width of 1080 and a text width of 200, the left edge is (1080 + 200) / 2 = 640
		// plus a scaled 8.
		Paint mPaint = ((Button) btnAll.getObject()).getPaint();
		float mWidth = mPaint.measureText(listGroups.get(itemPosition).corpName);
		float mLeft = (HFModesManager.getScreenWidth() + mWidth) / 2;
		HFImageListWidget imgAll = getImageList("imgAll");
		HFWidgetBound mBound = imgAll.getBound();
		mBound.setLeft((int) (mLeft + CldModeUtils.getScaleX(8)));
		imgAll.setBound(mBound);
		refreshPosAndView();
		return isRe;
	}

	/**
	 * True only when the adapter list exists and has at least one row.
	 */
	private boolean isHasResult() {
		boolean isSearchResult;
		if (mAdaperList == null || mAdaperList.size() <= 0) {
			isSearchResult = false;
		} else {
			isSearchResult = true;
		}
		return isSearchResult;
	}

	/**
	 * True while the list for the current tab and mode is still null, meaning its first result has
	 * not arrived. refreshPosAndView then hides both empty-state labels instead of showing a "no
	 * results" message.
	 */
	private boolean isReGettingData() {
		boolean reGetting = true;
		if (mCurType == 1) {
			if (mSearchType == 1) {
				if (mSignDeliStoreList != null) {
					reGetting = false;
				}
			} else {
				if (mSignKeyStoresList != null) {
					reGetting = false;
				}
			}
		} else {
			if (mSearchType == 1) {
				if (mUnSignStoresList != null) {
					reGetting = false;
				}
			} else {
				if (mUnSignKeyStoresList != null) {
					reGetting = false;
				}
			}
		}
		return reGetting;
	}

	/**
	 * Stacks the optional rows top-down from the bottom of imgNavBg: company bar, close bar,
	 * result count and then the list. It also picks the empty-state text, completes any pending
	 * pull gesture, and refreshes the header and footer labels.
	 */
	private void refreshPosAndView() {
		HFLayerWidget layAll = getLayer("layAll");
		HFLayerWidget layFind = getLayer(WIDGET_ID_LAY_FIND);
		HFLayerWidget layList = getLayer("layList");
		HFLabelWidget lblFind = getLabel("lblFind");
		HFLabelWidget lblNone = getLabel("lblNone");
		HFImageWidget imgNavBg = getImage("imgNavBg");
		HFWidgetBound mBound = imgNavBg.getBound();
		// Running bottom edge. For example, a nav bottom of 120 plus a 100-high company bar gives
		// 220, and an 80-high layFind gives 300 for the next row.
		int mBaseLine = mBound.getTop() + mBound.getHeight();

		// The company bar is shown only when the account has two or more companies.
		if (isShowSelectPrise()) {
			layAll.setVisible(true);
			mBound = layAll.getBound();
			mBound.setTop(mBaseLine);
			mBaseLine += mBound.getHeight();
		} else {
			layAll.setVisible(false);
		}

		if (isShowColseLay()) {
			layFind.setVisible(true);
			mBound = layFind.getBound();
			mBound.setTop(mBaseLine);
			layFind.setBound(mBound);
			mBaseLine += mBound.getHeight();

		} else {
			layFind.setVisible(false);
		}

		// The list's lower edge is read from its current bound. Each pass keeps top plus height
		// equal to this value, so the edge stays fixed while the top moves.
		int mScreenHeight = getLayer("layList").getBound().getTop()
				+ getLayer("layList").getBound().getHeight();
		if (isHasResult()) {
			layList.setVisible(true);
			lblNone.setVisible(false);
			// The count label is shown only in keyword mode when the current tab's keyword cache
			// has rows.
			if (mSearchType == 2) {
				boolean isType1 = mCurType == 1 && mSignKeyStoresList != null
						&& mSignKeyStoresList.size() > 0;
				boolean isType2 = mCurType == 2 && mUnSignKeyStoresList != null
						&& mUnSignKeyStoresList.size() > 0;
				if (!isType1 && !isType2) {
					lblFind.setVisible(false);
				} else {
					lblFind.setVisible(true);
					mBound = lblFind.getBound();
					mBound.setTop(mBaseLine);
					lblFind.setBound(mBound);
					mBaseLine += mBound.getHeight();
					if (mCurType == 1) {
						lblFind.setText("共" + mSignCount + "个"
								+ "搜索结果");
					} else {
						lblFind.setText("共" + mUnSignCount +"个"
								+"搜索结果");
					}
				}

			} else {
				lblFind.setVisible(false);
			}

			mBound = layList.getBound();
			mBound.setTop(mBaseLine);
			mBound.setHeight(mScreenHeight - mBaseLine);
			layList.setBound(mBound);
			// The list widget sits a scaled 16 below the top of its layer and fills the rest of
			// the space down to the fixed bottom.
			int mDivider = CldModeUtils.getScaleY(16);
			mBound = mListWidget.getBound();
			mBound.setTop(mBaseLine + mDivider);
			mBound.setHeight(mScreenHeight - mBaseLine - mDivider);
			mListWidget.setBound(mBound);
			mListWidget.setVisible(true);

			mListWidget.notifyDataChanged();

		} else {
			// The data has not arrived yet, so everything stays hidden to avoid a false "no
			// results" message.
			if (isReGettingData()) {
				layList.setVisible(false);
				mListWidget.setVisible(false);
				lblNone.setVisible(false);
				lblFind.setVisible(false);
			} else {

				layList.setVisible(false);
				mListWidget.setVisible(false);
				// In keyword mode an empty result shows "没有匹配到结果" in lblFind. In plain mode
				// lblNone explains the empty tab, and its wording depends on whether the company
				// filter is available.
				if (mSearchType == 2) {
					lblNone.setVisible(false);
					lblFind.setVisible(true);
					mBound = lblFind.getBound();
					mBound.setTop(mBaseLine);
					lblFind.setBound(mBound);
					int lblFindBottom = mBaseLine + mBound.getHeight();
					lblFind.setText("没有匹配到结果");
				} else {
					lblNone.setVisible(true);
					lblFind.setVisible(false);
					mBound = lblNone.getBound();
					mBound.setTop(mBaseLine);
					lblNone.setBound(mBound);
					int lblNoneBottom = mBaseLine + mBound.getHeight();
					if (!isShowSelectPrise()) {
						if (mCurType == 1) {
							lblNone.setText("附近没有门店，请使用搜索查找门店");
						} else {
							lblNone.setText("暂无待标注的企业门店");
						}
					} else {
						if (mCurType == 1) {
							lblNone.setText("附近没有门店，请改变筛选条件再试");
						} else {
							lblNone.setText("没有待标注企业门店，请改变筛选条件再试");
						}
					}

				}
			}
		}
		// Closes whichever pull gesture produced this result. The footer also stops its spinner.
		if (loadDataType == 3) {
			mListWidget.onHeaderRefreshComplete();
		} else if (loadDataType == 2) {
			gpsLocAni.cancel();
			mListWidget.onFooterRefreshComplete();
		}
		refreshHeadAndFooterView();
	}

	/**
	 * Posts the toast to the UI thread, so it also works when called from a callback thread.
	 */
	private void promptSearch(final String promptStr) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	// 是否包含关键词
	private boolean isContainsKey(String mNameOrAdrr) {
		// Matches against the current tab's key. An empty or null name never matches.
		boolean contains = false;
		String mKeyString;
		if (mCurType == 1) {
			mKeyString = mSignSearchKey;
		} else {
			mKeyString = mUNSignSearchKey;
		}
		if (!TextUtils.isEmpty(mNameOrAdrr) && mNameOrAdrr.contains(mKeyString)) {
			return true;
		}
		return contains;
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// Event type 1 with a back key code and subtype 2 hides the keyboard and leaves this mode.
		// The event is consumed only in that case.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			// 返回键
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}

	// 转页。只改变页码，不进行请求
	private void changePage(int type) {
		// type 1 moves forward a page and any other value moves back one. Callers only step back
		// when getPageSize(1) is above 1.
		if (mCurType == 1) { // 企业已标注
			if (type == 1) {
				mSignCurrentPage++;
			} else {
				mSignCurrentPage--;
			}
		} else { // 企业未标注
			if (type == 1) {
				mUnSignCurrentPage++;
			} else {
				mUnSignCurrentPage--;
			}
		}
	}

	/**
	 * Page number relative to the current one: type 1 gives the current page, 2 the next and 0 the
	 * previous. For example, on page 3, getPageSize(2) returns 4 and getPageSize(0) returns 2.
	 */
	private int getPageSize(int type) {
		if (mCurType == 1) {
			return mSignCurrentPage + type - 1;
		} else {
			return mUnSignCurrentPage + type - 1;
		}
	}

	/**
	 * Skipped when the fragment has no context. The list scrolls back to the top on every redraw,
	 * because each page replaces the rows.
	 */
	private void refreshHeadAndFooterView() {
		if (getContext() != null) {
			int position = 0;
			((ListView) (mListWidget.getObject())).setSelection(position);

			HFWidgetBound mLblBound = lblPull.getBound();
			// With more data the footer names the next page and its label sits right of the icon.
			// Without more data the icon is removed, and the label moves left to where the icon
			// was.
			if (isHasMore()) { // 上拉加载
				lblPull.setText("上拉加载第" + getPageSize(2)+"页");
				imgFooterPull.setImageDrawable(HFModesManager
						.getDrawable(44260));
				mLblBound.setLeft(imgFooterPull.getBound().getLeft()
						+ imgFooterPull.getBound().getWidth()
						+ CldModeUtils.getScaleX(12));
				imgFooterPull.setVisibility(View.VISIBLE);
			} else {
				lblPull.setText(getContext().getResources().getString(
						R.string.load_end));

				mLblBound.setLeft(imgFooterPull.getBound().getLeft()
						+ CldModeUtils.getScaleX(12));
				imgFooterPull.setImageDrawable(null);
				imgFooterPull.setVisibility(View.GONE);
			}

			lblPull.setBound(mLblBound);

			// On page 1 the header shows only the "no previous page" text, since pulling down does
			// nothing there.
			if (getPageSize(1) == 1) { // 第一页，没有上一页
				lblHeadPullNo.setVisible(true);
				lblHeadPull.setVisible(false);
				imgHeadPull.setVisible(false);
				lblHeadPullNo.setText("当前是第一页，没有上一页~");
			} else {
				lblHeadPullNo.setVisible(false);
				lblHeadPull.setVisible(true);
				imgHeadPull.setVisible(true);
			}
		}
	}

	/**
	 * Draws one row per entry in mAdaperList, which holds only the current page. It adds corner
	 * styles, keyword highlighting and the distance on tab 1.
	 */
	private class ListAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return getListSize();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			if (layer != null) {
				HFLabelWidget lblName = (HFLabelWidget) layer
						.findWidgetByName("lblName");
				HFLabelWidget lblArea = (HFLabelWidget) layer
						.findWidgetByName("lblArea");
				HFLabelWidget lblSite = (HFLabelWidget) layer
						.findWidgetByName("lblSite");
				HFLabelWidget lblDistance = (HFLabelWidget) layer
						.findWidgetByName("lblDistance");

				// Corner style by position: 0 for a single row, 1 for the first, 2 for the last
				// and 3 for a middle row.
				CldCompanyStoreUtil.CldDeliStoreEntity mCldDeliStoreEntity = mAdaperList
						.get(groupIndex);
				lblName.setText(mCldDeliStoreEntity.storeName);
				if (mAdaperList.size() == 1) {
					CldModeUtils.setCornerListItem(0, layer, true);
				} else {
					if (groupIndex == 0) {
						CldModeUtils.setCornerListItem(1, layer, true);
					} else if (groupIndex == mAdaperList.size() - 1) {
						CldModeUtils.setCornerListItem(2, layer, true);
					} else {
						CldModeUtils.setCornerListItem(3, layer, true);
					}
				}
				// The address is the region name, when a position exists, followed by the street
				// address. A null street address adds nothing.
				String address = "";
				if (mCldDeliStoreEntity.pos != null) {
					address = address + mCldDeliStoreEntity.pos.regionName;
					if (TextUtils.isEmpty(address)) {
						address = "";
					}
				}

				String storeName = mCldDeliStoreEntity.storeName;
				String stroeAddr = address + (mCldDeliStoreEntity.storeAddr == null ? ""
						: mCldDeliStoreEntity.storeAddr);
				// In plain mode names are numbered from 1 within the page, for example "1.Store".
				// Keyword results are not numbered.
				if (mSearchType == 1) {
					storeName = (groupIndex + 1) + "." + storeName;
				}
				int storeNameColor = HFModesManager.getContext().getResources()
						.getColor(R.color.c_434343);
				int storeAddrColor = HFModesManager.getContext().getResources()
						.getColor(R.color.c_757575);
				int mLightColor = HFModesManager.getContext().getResources()
						.getColor(R.color.c_00CC00);
				String mKeyString;
				if (mCurType == 1) {
					mKeyString = mSignSearchKey;
				} else {
					mKeyString = mUNSignSearchKey;
				}

				((TextView) lblName.getObject()).setTextColor(storeNameColor);
				((TextView) lblArea.getObject()).setTextColor(storeAddrColor);

				// The name is checked before the address, so at most one of the two is highlighted
				// with the current tab's key.
				if (isContainsKey(storeName)) {
					Spannable spannedString = CldModeUtils.formateName(
							mLightColor, mKeyString, storeName, true);
					lblName.setText(spannedString);
					lblSite.setText(spannedString);
					lblArea.setText(stroeAddr);

				} else if (isContainsKey(stroeAddr)) {
					Spannable spannedString = CldModeUtils.formateName(
							mLightColor, mKeyString, stroeAddr, true);
					lblName.setText(storeName);
					lblSite.setText(storeName);
					lblArea.setText(spannedString);
				} else {
					lblName.setText(storeName);
					lblSite.setText(storeName);
					lblArea.setText(stroeAddr);
				}

				// Tab 1 rows use lblName and lblArea, while tab 2 rows show only lblSite.
				if (mCurType == 1) {
					lblName.setVisible(true);
					lblArea.setVisible(true);
					lblSite.setVisible(false);
				} else {
					lblName.setVisible(false);
					lblArea.setVisible(false);
					lblSite.setVisible(true);
				}

				// Distance is shown only on tab 1, and only for stores that have a position.
				if (mCurType == 1 && mCldDeliStoreEntity.pos != null) {
					lblDistance.setVisible(true);
					lblDistance.setText(CldModeUtils
							.getDistanceByLoc(mCldDeliStoreEntity.pos.x,
									mCldDeliStoreEntity.pos.y, true));
				} else {
					lblDistance.setVisible(false);
				}
			}
			return listItem;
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
	 * Row count for ListAdapter. It is 0 before the first dealAdapterData.
	 */
	private int getListSize() {
		if (mAdaperList == null) {
			return 0;
		} else {
			return mAdaperList.size();
		}
	}

	// 以车辆位置为中心搜索附近门店
	private void searchEnterpriseSotre(int loadType) {
		// Plain-mode fetch for tab 1 around the car's position, with a range of 10000 and up to
		// 100 stores per request. mSignCurrentPage is passed as the page index.
		mSearchType = 1;
		// The progress dialog is shown only for a first load. Pull gestures use their own
		// indicators.
		if (loadType == 1) {
			CldProgress.showProgress(getString(R.string.loading));
		}

		HPRoutePlanAPI.HPRPPosition mHPRPPosition = CldModeUtils.getCarPosition();
		int centerX = (int) mHPRPPosition.getPoint().x;
		int centerY = (int) mHPRPPosition.getPoint().y;
		int range = 10000;
		int enterPageCount = 100;
		CldLog.i("cldlog cp---", "searchEnterpriseSotre corpid=" + corpid
				+ ";centerX=" + centerX + ";centerY=" + centerY + ";range="
				+ range + ";currentPage=" + mSignCurrentPage + ";enterPageCount="
				+ enterPageCount);

		CldKDeliveryAPI.getInstance().searchNearStores(corpid, centerX,
				centerY, range, mSignCurrentPage, enterPageCount,
				new CldKDeliveryAPI.ICldDeliSearchStoreListener() {
					@Override
					public void onGetResult(final int errCode,
							CldSapKDeliveryParam.CldDeliSearchStoreResult result) {
						// The dialog is closed before handling the result. Errors go to
						// dealErrorMsg, and the layout is refreshed in both cases so a pending
						// pull gesture completes.
						CldProgress.cancelProgress();
						if (errCode == 0 && result != null) {
							dealSearchData(result, 1);
						} else {
							CldModeUtils.dealErrorMsg(errCode);
						}
						refreshPosAndView();
					}

				});

	}

	// 搜索关键字，带有关联功能
	private void searchAssociate(final String contentstr, int mLoadType) {
		// Without a network connection, only a toast is shown. The key and the page stay
		// unchanged, and no request is sent.
		if (!CldPhoneNet.isNetConnected()) {
			String str = getString(R.string.common_network_abnormal);
			CldModeUtils.showToast(str);
			CldModeUtils.displayEditClear(edtSearch);
			return;
		}
		if (TextUtils.isEmpty(contentstr)) {
			return;
		}
		// A new search (load type 1) starts at page 1, while a paging call keeps the current page.
		if(mLoadType == 1){
			if (mCurType == 1) {
				mSignCurrentPage = 1;
			} else {
				mUnSignCurrentPage = 1;
			}
		}
		// Redraws before the mode switches to keyword mode. The stored key is then updated before
		// the request, so isCurSearcheKey compares each reply with the newest text.
		refreshPosAndView();
		mSearchType = 2;
		int type;
		int pageSize;
		// Tab 1 searches with type 1 and 100 rows per request. Tab 2 uses type 0 and the tab 2
		// page size of 10.
		if (mCurType == 1) {
			type = 1;
			pageSize = 100;
			mSignSearchKey = contentstr;

		} else {
			type = 0;
			pageSize = UNSIGNPAGESIZE;
			mUNSignSearchKey = contentstr;
		}
		CldLog.i("cldlog cp---", "searchAssociate corpid=" + corpid
				+ ";contentstr=" + contentstr + ";type=" + type + ";currentPage="
				+ getPageSize(1) + ";pageSize" + pageSize);

		CldKDeliveryAPI.getInstance().searchStores(corpid, contentstr, type,
				getPageSize(1), pageSize, new CldKDeliveryAPI.ICldDeliSearchStoreListener() {
					@Override
					public void onGetResult(final int errCode,
							CldSapKDeliveryParam.CldDeliSearchStoreResult result) {
						// Replies whose tag no longer matches the current key are dropped. This
						// stops an older, slower reply from overwriting newer results while the
						// user types.
						if (errCode == 0 && result != null && isCurSearcheKey(result)) {
							CldModeUtils.displayEditClear(edtSearch);
							dealSearchData(result, 2);
						} else {
							CldModeUtils.dealErrorMsg(errCode);
							CldModeUtils.displayEditClear(edtSearch);
						}
						refreshPosAndView();
					}
				});
	}

	/**
	 * Returns true when the reply carries no tag. Otherwise the tag must equal the current tab's
	 * stored key.
	 */
	private boolean isCurSearcheKey(
			CldSapKDeliveryParam.CldDeliSearchStoreResult result) {
		boolean matches = true;
		String tag = result.tag;
		if (!TextUtils.isEmpty(tag)) {
			if (mCurType == 1) {
				if (!tag.equals(mSignSearchKey)) {
					matches = false;
				}
			} else {
				if (!tag.equals(mUNSignSearchKey)) {
					matches = false;
				}
			}
		}
		return matches;
	}

	// 查询未标注门店
	private void searchNoPosStores(int loadType) {
		// Plain-mode fetch for tab 2. The server is paged directly with the tab 2 page number and
		// a page size of 10.
		mSearchType = 1;
		if (loadType == 1) {
			CldProgress.showProgress(getString(R.string.loading));
		}
		int pageIndex = mUnSignCurrentPage;
		int pageSize = UNSIGNPAGESIZE;
		CldLog.i("cldlog cp---", "searchNoPosStores corpid=" + corpid
				+ ";noPosStoresCurrentPage=" + pageIndex + ";noPosStoresPageSize="
				+ pageSize);
		CldKDeliveryAPI.getInstance().searchNoPosStores(corpid, null, pageIndex,
				pageSize, new CldKDeliveryAPI.ICldDeliSearchStoreListener() {
					@Override
					public void onGetResult(final int errCode,
							CldSapKDeliveryParam.CldDeliSearchStoreResult result) {
						CldProgress.cancelProgress();
						if (errCode == 0 && result != null) {
							dealSearchData(result, 1);
						} else {
							CldModeUtils.dealErrorMsg(errCode);
						}
						refreshPosAndView();
					}

				});
	}

	/**
	 * Turns a server result into display entities. Distances are measured from the current
	 * location. Plain results use the util's sort for the tab, and keyword results use
	 * DeliStoreComparator. The batch is then merged into a cache, where searchType 1 targets the
	 * plain list and 2 the keyword list.
	 */
	private void dealSearchData(
			CldSapKDeliveryParam.CldDeliSearchStoreResult result, int searchType) {
		if (result == null) {
			CldLog.i("cldlog cp---", "dealSearchData result =null ");
			return;
		}
		int size;
		if (result == null || result.lstOfStores == null
				|| result.lstOfStores.size() == 0) {
			size = 0;
		} else {
			size = result.lstOfStores.size();
		}
		HPDefine.HPWPoint mLoc = CldModeUtils.getLocPosition().getPoint();
		HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		int poix = 0, poiy = 0;
		CldCompanyStoreUtil.CldDeliStoreEntity deliStoreEnti;
		List<CldCompanyStoreUtil.CldDeliStoreEntity> deliStoreList = new ArrayList<CldCompanyStoreUtil.CldDeliStoreEntity>();
		List<CldSapKDeliveryParam.CldDeliStore> listDeliStores = result.lstOfStores;
		if (size > 0) {
			CldLog.i("cldlog cp---", "dealSearchData listDeliStores size = "
					+ listDeliStores.size());
			for (int i = 0; i < listDeliStores.size(); i++) {
				CldSapKDeliveryParam.CldDeliStore temp = listDeliStores.get(i);
				if (temp == null) {
					continue;
				}
				deliStoreEnti = new CldCompanyStoreUtil.CldDeliStoreEntity();
				if (temp.pos != null) {
					poix = temp.pos.x;
					poiy = temp.pos.y;
				}
				// Distance is only computed for a store with a position, when a positive current
				// location and the math API are available. Otherwise the entity keeps its default distance.
				if (temp.pos != null && mLoc != null && mLoc.x > 0 && mLoc.y > 0 && mathAPI != null) {
					int distance = (int) mathAPI.getLengthByMeter((int) mLoc.x,
							(int) mLoc.y, poix, poiy);
					deliStoreEnti.distance = distance;
				}

				deliStoreEnti.storeName = temp.storeName;
				deliStoreEnti.corpId = temp.corpId;
				deliStoreEnti.storeAddr = temp.storeAddr;
				deliStoreEnti.storeId = temp.storeId;
				deliStoreEnti.storeCode = temp.storeCode;
				deliStoreEnti.pos = temp.pos;
				deliStoreEnti.linkPhone = temp.linkPhone;
				deliStoreEnti.linkMan = temp.linkMan;
				deliStoreEnti.remark = temp.remark;

				deliStoreList.add(deliStoreEnti);
			}
		} else {
			CldLog.i("cldlog cp---", "dealSearchData listDeliStores size = 0");
		}

		// Sorting happens per batch before the merge, so after a pull-up each appended batch is
		// ordered only within itself.
		if (mSearchType == 1) // 大头针
		{
			if (mCurType == 1) {
				CldCompanyStoreUtil.getInstance().sortEnterpriseList(
						deliStoreList);
			} else {
				CldCompanyStoreUtil.getInstance().sortNoPosStores(deliStoreList);
			}
		} else // 关联搜索，按规则排序
		{
			DeliStoreComparator deliStoreComparator = new DeliStoreComparator();
			Collections.sort(deliStoreList, deliStoreComparator);
		}
		// Paging flags and match counts are updated before the merge and the slice, because
		// dealAdapterData and the footer read them.
		checkState(result, size);
		if (mCurType == 1) {

			// A pull-up (loadDataType 2) appends the batch. Any other load replaces the cached
			// list.
			if (searchType == 1) {
				if (mSignDeliStoreList == null) {
					mSignDeliStoreList = new ArrayList<CldCompanyStoreUtil.CldDeliStoreEntity>();
					mSignDeliStoreList.addAll(deliStoreList);
				} else {
					if (loadDataType != 2) { // 不是上拉加载
						mSignDeliStoreList.clear();
					}
					mSignDeliStoreList.addAll(deliStoreList);
				}
			} else {
				if (mSignKeyStoresList == null) {
					mSignKeyStoresList = new ArrayList<CldCompanyStoreUtil.CldDeliStoreEntity>();
					mSignKeyStoresList.addAll(deliStoreList);
				} else {
					// Keyword caches are also replaced when the page is 1, so a new search never
					// appends to the old key's results.
					if (loadDataType != 2 || mSignCurrentPage == 1) { // 不是上拉加载
						mSignKeyStoresList.clear();
					}
					mSignKeyStoresList.addAll(deliStoreList);
				}
			}
		} else {
			if (searchType == 1) {
				if (mUnSignStoresList == null) {
					mUnSignStoresList = new ArrayList<CldCompanyStoreUtil.CldDeliStoreEntity>();
					mUnSignStoresList.addAll(deliStoreList);
				} else {
					if (loadDataType != 2) { // 不是上拉加载
						mUnSignStoresList.clear();
					}
					mUnSignStoresList.addAll(deliStoreList);
					CldLog.i("mUnSignStoresList-"+ mUnSignStoresList.size());
				}
			} else {
				if (mUnSignKeyStoresList == null) {
					mUnSignKeyStoresList = new ArrayList<CldCompanyStoreUtil.CldDeliStoreEntity>();
					mUnSignKeyStoresList.addAll(deliStoreList);
				} else {
					if (loadDataType != 2 || mUnSignCurrentPage == 1) { // 不是上拉加载
						mUnSignKeyStoresList.clear();
					}
					mUnSignKeyStoresList.addAll(deliStoreList);
				}
			}
		}
		dealAdapterData();
	}

	/**
	 * Rank of an entity against the current key: 4 for an exact name match, 3 for an exact
	 * address, 2 for an exact store code, and -1 otherwise or when the key is empty.
	 */
	private int getLevel(CldCompanyStoreUtil.CldDeliStoreEntity mCldDeliStoreEntity) {
		int level = -1;
		if (mCldDeliStoreEntity != null) {
			String keyWord;
			if (mCurType == 1) {
				keyWord = mSignSearchKey;
			} else {
				keyWord = mUNSignSearchKey;
			}
			if (!TextUtils.isEmpty(keyWord)) {
				if (keyWord.equals(mCldDeliStoreEntity.storeName)) {
					level = 4;// 门店名称完全匹配
				} else if (keyWord.equals(mCldDeliStoreEntity.storeAddr)) {
					level = 3;
				} else if (keyWord.equals(mCldDeliStoreEntity.storeCode)) {
					level = 2;
				}
			}
		}
		return level;
	}

	/**
	 * Tab 1 compares the page returned in the result with pagecount. Tab 2 compares its own page
	 * number with pagecount. For example, page 2 of 3 leaves has-more true, and page 3 of 3 sets
	 * it false.
	 */
	private void checkState(
			CldSapKDeliveryParam.CldDeliSearchStoreResult result, int size) {
		if (mCurType == 1) {
			if (result.page < result.pagecount) {
				mSignHttpHasMoreData = true;
			} else {
				mSignHttpHasMoreData = false;
			}
			if (mSearchType == 2) {
				mSignCount = result.record;
			}
		} else {
			if (mSearchType == 2) {
				mUnSignCount = result.record;
			}
			if (mUnSignCurrentPage < result.pagecount) {
				mUnSignHasMoreData = true;
			} else {
				mUnSignHasMoreData = false;
			}
		}
	}

	/**
	 * Orders keyword results by getLevel, highest first, then by ascending distance. For example,
	 * with the key "A1", a store named "A1" (level 4) sorts before one whose code is "A1" (level
	 * 2).
	 */
	public class DeliStoreComparator implements Comparator<Object> {

		public DeliStoreComparator() {
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			int result = -1;
			CldCompanyStoreUtil.CldDeliStoreEntity mCldDeliStoreEntity1 = (CldCompanyStoreUtil.CldDeliStoreEntity) obj1;
			CldCompanyStoreUtil.CldDeliStoreEntity mCldDeliStoreEntity2 = (CldCompanyStoreUtil.CldDeliStoreEntity) obj2;
			// For different levels, 1 is returned when the first entity's level is lower, so it
			// moves after the other. Otherwise the default -1 puts it first.
			if (getLevel(mCldDeliStoreEntity1) != getLevel(mCldDeliStoreEntity2)) {
				CldLog.i("level-1-" + getLevel(mCldDeliStoreEntity1)
						+ "-level2-" + getLevel(mCldDeliStoreEntity2));
				if (getLevel(mCldDeliStoreEntity1) <= getLevel(mCldDeliStoreEntity2)) { // 根据层级排序
					return 1;
				}
			} else { // 相同层级，根据里程进行排序,从小到大
				// Equal levels fall back to distance: larger goes later and equal returns 0.
				if (mCldDeliStoreEntity1.distance > mCldDeliStoreEntity2.distance) {
					return 1;
				} else if (mCldDeliStoreEntity1.distance == mCldDeliStoreEntity2.distance) {
					return 0;
				}
			}
			return result;
		}
	}

	/**
	 * Rebuilds mAdaperList with just the current page of the current cache. With a null cache the
	 * list stays empty and no redraw is made here.
	 */
	private void dealAdapterData() {
		if (mAdaperList == null) {
			mAdaperList = new ArrayList<CldCompanyStoreUtil.CldDeliStoreEntity>();
		} else {
			mAdaperList.clear();
		}
		List<CldCompanyStoreUtil.CldDeliStoreEntity> mList = getCurList();
		if (mList == null) {
			return;
		}
		// Slice bounds end at page times page size. For example, tab 1 page 2 with 25 cached rows
		// shows rows 10 to 19 and has-more becomes true. Page 3 shows rows 20 to 24 and has-more
		// becomes false.
		int needSize = mSignCurrentPage * SIGNPAGESIZE;
		int mUnSignSize = mUnSignCurrentPage * UNSIGNPAGESIZE;
		if (mList.size() == 0) { // 该页为空

		} else {
			if (mCurType == 1) { // 企业
				// The start index, which is the end minus the page size, must not exceed the cache
				// size, or subList throws.
				if (needSize < mList.size()) {
					mAdaperList.addAll(mList.subList(needSize - SIGNPAGESIZE,
							needSize));
					mSignHasMoreData = true;
				} else {
					mAdaperList.addAll(mList.subList(needSize - SIGNPAGESIZE,
							mList.size()));
					mSignHasMoreData = false;
				}
			} else { // 未标注
				if (mUnSignSize < mList.size()) {
					mAdaperList
							.addAll(mList
									.subList(mUnSignSize - UNSIGNPAGESIZE,
											mUnSignSize));
					// On tab 2, rows past the current page are removed from the cache, so
					// isNeedLoadMore sees a short cache on the next pull-up and fetches from the
					// server.
					for (int i = mList.size() - 1; i >= mUnSignSize; i--) {
						mList.remove(i);
					}
					mSignHasMoreData = true;
				} else {
					mAdaperList.addAll(mList.subList(mUnSignSize
							- UNSIGNPAGESIZE, mList.size()));
					mSignHasMoreData = false;
				}
			}
		}
		refreshPosAndView();
	}

	/**
	 * Chooses one of the four caches by tab and mode. It may return null before the first result.
	 */
	private List<CldCompanyStoreUtil.CldDeliStoreEntity> getCurList() {
		if (mCurType == 1) {
			return mSearchType == 1 ? mSignDeliStoreList : mSignKeyStoresList;
		} else {
			return mSearchType == 1 ? mUnSignStoresList : mUnSignKeyStoresList;
		}
	}

	/**
	 * Picking a company closes the dropdown before setAllEntListControl runs. A tap is ignored
	 * when there are no companies.
	 */
	class OnItemListGroupClickInterface implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer,
				int position) {
			if (listGroups == null || listGroups.size() <= 0) {
				return;
			}
			isShowSelectEnterprise = false;
			
			setAllEntListControl(position);
		}

	}

	/**
	 * Opening a store hands it to the next screen through the util's interface, then opens the
	 * detail mode for the current tab.
	 */
	class OnListGroupClickInterface implements
			HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget hbasewidget, HFLayerWidget hflayerwidget,
				final int groupIndex) {
			// The supplier reads mAdaperList when it is called, not when the row is tapped, so it
			// returns whatever row sits at groupIndex at that moment.
			CldCompanyStoreUtil.getInstance().setEnterpriseStoreSelectedInterface(
					new CldCompanyStoreUtil.EnterpriseStoreSelectedInterface() {
						@Override
						public CldCompanyStoreUtil.CldDeliStoreEntity getSelectedEnterpriseList() {
							return mAdaperList.get(groupIndex);
						}
					});
			if (mCurType == 1) {
				HFModesManager.createMode(CldModeY15_S.class);
			} else {
				HFModesManager.createMode(CldModeY10.class);
			}
		}
	}

	// 加载上一页
	private class MsgListDownListener implements
			HFExpandableListWidget.OnPullGestureListener {

		/**
		 * Header pull gestures, which load the previous page. On page 1 every callback returns
		 * early, and onRefresh only completes the header.
		 */
		public MsgListDownListener() {
		}

		@Override
		public void onTouchScroll(View hbasewidget, int touches) {
		}

		@Override
		public void onBegin(View hbasewidget) {
			if (getActivity() == null) {
				return;
			}
			if (getPageSize(1) == 1) {
				return;
			}
			if (lblHeadPull == null || imgHeadPull == null) {
				return;
			}
			imgHeadPull.setImageDrawable(HFModesManager
					.getDrawable(44260));
			lblHeadPull.setText("松开加载第" + getPageSize(0)+"页");
		}

		@Override
		public void onFlingStop(View arg0) {
		}

		@Override
		public void onFinish(View hbasewidget) {
			if (getActivity() == null) {
				return;
			}
			if (getPageSize(1) == 1) {
				return;
			}
			if (lblHeadPull == null || imgHeadPull == null) {
				return;
			}
			imgHeadPull.setImageDrawable(HFModesManager
					.getDrawable(44250));
			lblHeadPull.setText("下拉加载第" + getPageSize(0)+"页");
		}

		@Override
		public void onRefresh(View hbasewidget) {
			if (getActivity() == null) {
				return;
			}
			if (getPageSize(1) == 1) {
				refreshHeadAndFooterView();
				mListWidget.onHeaderRefreshComplete();
				return;
			}
			if (lblHeadPull == null || imgHeadPull == null) {
				return;
			}
			lblHeadPull.setText(getResources().getString(R.string.loading));
			((ImageView) imgHeadPull.getObject()).clearAnimation();
			imgHeadPull.setImageDrawable(HFModesManager
					.getDrawable(41760));
			// Steps the page back before the request. requestData with load type 3 then redraws
			// from the cache, and refreshPosAndView completes the header.
			changePage(2);
			requestData(false, 3);
		}
	}

	/**
	 * Footer pull gestures, which load the next page while isHasMore reports more data.
	 */
	private class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {

		@Override
		public void onTouchScroll(View hbasewidget, int touches) {
		}

		@Override
		public void onBegin(View hbasewidget) {
			// The labels change only when more data exists. Otherwise the footer keeps the
			// end-of-list text.
			if (isHasMore()) {
				imgFooterPull.setImageDrawable(HFModesManager
						.getDrawable(44260));
				lblPull.setText("松开加载第" + getPageSize(2)+ "页");
			}
		}

		@Override
		public void onFlingStop(View hbasewidget) {
		}

		@Override
		public void onFinish(View hbasewidget) {
			if (isHasMore()) {
				imgFooterPull.setImageDrawable(HFModesManager
						.getDrawable(44260));
				lblPull.setText("上拉加载第" + getPageSize(2)+ "页");
			}
		}

		@Override
		public void onRefresh(View hbasewidget) {
			if (getActivity() == null) {
				return;
			}
			// With nothing more, the footer labels are refreshed and the gesture is completed at
			// once, with no request.
			if (!isHasMore()) {
				refreshHeadAndFooterView();
				mListWidget.onFooterRefreshComplete();
				return;
			}
			lblPull.setText(getResources().getString(R.string.loading));
			imgFooterPull.setImageDrawable(HFModesManager
					.getDrawable(41760));
			((ImageView) imgFooterPull.getObject()).startAnimation(gpsLocAni);
			// Advances the page before requestData, which either slices the cache or fetches, and
			// then lets refreshPosAndView complete the footer.
			changePage(1);
			requestData(false, 2);
		}

	}
}
