/*
 * A bus-line search screen: it loads the "S6.lay" layout, resolves the city around a start point,
 * and lists saved transit history in an expandable list whose final row offers to clear it.
 * Typing, a history row, or a voice result sets searchKey and calls search(0), which sends a
 * CldBusLineSearchOption to the shared CldBuslineSearch instance. The result returns through
 * onGetBuslineSearchResult. That method opens CldModeB1 for several lines, or fetches the single
 * line's detail and opens CldModeP3. historyPoiInfo holds the stored history, and the adapter's
 * list is what is drawn; displaySearchHistory reloads the first and copies it into the second.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.mode.CldModeP3;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldTransitUtil;
import com.belbetra.cm.ui.search.util.TransitHistoryBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.search.parse.ProtSpec;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeS60 extends BaseHFModeFragment implements CldOnBuslineSearchResultListener {
	/**
	 * Widget ids given to CldModeUtils.initControl and matched again in
	 * CMOnCtrlClickListener.onClick, so each value must stay distinct.
	 */
	private final int WIDGET_ID_BTN_SEARCH = 1;
	private final int WIDGET_ID_EDIT_SEARCH = 2;
	private final int WIDGET_ID_BTN_BACK = 3;
	private final int WIDGET_ID_BTN_VOICE = 4;
	private final int WIDGET_ID_SWITCHCITY = 5;
	private HFExpandableListWidget mLstCircum = null;
	private HMImAdapterer mAdapter = null;
	private HFEditWidget edtSearch = null;
	private HFLabelWidget lblTitle = null;
	/**
	 * Longest keyword the edit box keeps; CMOnTextChangedListener cuts longer input down to this
	 * many characters.
	 */
	private final int searchCount = 31;
	/**
	 * History as last read from CldTransitUtil; displaySearchHistory and initControls copy it into
	 * the adapter's list.
	 */
	private List<TransitHistoryBean> historyPoiInfo = new ArrayList<TransitHistoryBean>();
	private List<Object> displayPoiInfo = new ArrayList<Object>();
	int count = 0;
	private HFBaseWidget.HFOnWidgetClickInterface listener = null;
	HPDefine.HPWPoint mCurrentPoint = new HPDefine.HPWPoint();

	/**
	 * Default city used until getCurrentDistrict's callback replaces both fields; search sends the
	 * id while it is above zero and falls back to the name otherwise.
	 */
	private int districtId = 10000;
	private String districtName = "北京市";
	/**
	 * Keyword for the next search; it also lets onTextChanged skip text that already equals the
	 * current keyword.
	 */
	private String searchKey = "";

	@Override
	protected String getModeName() {
		return "S6.lay";
	}
	
	@Override
	protected boolean onInit() {
		// The result listener is registered before anything else, so no search started from this
		// screen can answer to an older listener.
		Intent intent = this.getIntent();
		CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);
		int poiX = intent.getIntExtra("poiX", 0);
		int poiY = intent.getIntExtra("poiY", 0);
		// A missing or zero coordinate on either axis makes the mode use the point returned by
		// CldModeUtils.getCenter instead.
		if (poiX == 0 || poiY == 0) {
            HPDefine.HPWPoint mHPWPoint = CldModeUtils.getCenter(2);
            poiX = (int) mHPWPoint.x;
            poiY = (int) mHPWPoint.y;
		}
		mCurrentPoint.x = poiX;
		mCurrentPoint.y = poiY;
		// Controls are set up before the district lookup because its callback writes the district
		// name into lblTitle.
		initControls();
		getCurrentDistrict();
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		mLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");
		listener = new CMOnCtrlClickListener();
		CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
		CldModeUtils.initControl(WIDGET_ID_BTN_VOICE, this, "btnVoice", listener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_SEARCH, this, "btnSearch", listener, false, false);
		CldModeUtils.initControl(WIDGET_ID_SWITCHCITY, this, "btnCity", listener, true, true);
		mLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		CldModeUtils.initEdit(WIDGET_ID_EDIT_SEARCH, this, "edtSearch", new CMOnTextChangedListener());
		edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
		lblTitle = getLabel("lblTitle");

		// 弹出软键盘
		
		edtSearch.getObject().setEnabled(true);
		edtSearch.getObject().setFocusable(true);  
		edtSearch.getObject().requestFocus();  

		EditText editText = ((EditText)edtSearch.getObject());
		editText.setBackgroundDrawable(null);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtSearch.getObject(),InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED);
		// The forced toggle follows showSoftInput so the keyboard still opens if the implicit
		// request alone does not show it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		mAdapter = new HMImAdapterer();
		// Seeds the list with stored history; the matching rows and the trailing clear row come
		// from HMImAdapterer.getGroupCount.
		mAdapter.getList().clear();
        historyPoiInfo.addAll(CldTransitUtil.getTransitHistoryList());
		mAdapter.getList().addAll(historyPoiInfo);
		mLstCircum.setAdapter(mAdapter);
		mLstCircum.expandGroup(-1);
		updateTitlt();
		return true;
	}
	private void getCurrentDistrict(){
		// Looks up the district containing mCurrentPoint and answers through the listener below;
		// the fields keep their defaults until a usable answer arrives.
		CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT,
				mCurrentPoint, getContext(), false,
				new CldPositonInfos.PisitionListener() {

					@Override
					public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor,
							boolean isSuccessGet) {
						// Ignores answers without a positive district id and answers that arrive
						// after the fragment has left its activity.
						if (mPositionInfor.districtId > 0 && getActivity() != null) {
							// getSingleDistrict is called once per field with the same arguments;
							// element 0 is read as the id and element 1 as the name.
							districtId = (Integer)CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[0];
							districtName =( String)CldSearchUtils.getSingleDistrict(mPositionInfor.districtId, 2)[1];
						    updateTitlt();
						}
						
					}
				}, false, false);
	}
	private void updateTitlt(){
		// The label is changed on the UI thread, so the position callback can also call this
		// method.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				lblTitle.setText(districtName);
			}
		});
	}
	private void promptSearchMax(){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getContext(), "搜索达到最大数", 0).show();
			}
		});
	}
	/**
	 * Keeps the history entries whose name contains the typed text, shows them in place of the
	 * list, swaps the voice button for the search button, and then searches page 0.
	 */
	private  synchronized void searchAssociate(String contentstr) {
		if (getActivity() == null) {
			return;
		}
		displayPoiInfo.clear();
		for(int i=0;i<historyPoiInfo.size();i++){
			if(historyPoiInfo.get(i).getPoiName().indexOf(contentstr)>=0){
				displayPoiInfo.add(historyPoiInfo.get(i));
			}
		}
		HFButtonWidget btnSearch = getButton("btnSearch");
		btnSearch.setEnabled(true);
		btnSearch.setVisible(true);
		HFButtonWidget btnVoice = getButton("btnVoice");
		btnVoice.setEnabled(false);
		btnVoice.setVisible(false);
		mAdapter.getList().clear();
		displayAssociateList(displayPoiInfo);
		search(0);
	}
	/**
	 * 发起搜索
	 * @param pageNum
	 */
	public void search(int pageNum){
		CldBusLineSearchOption mTransitSearchBean = new CldBusLineSearchOption();
		// 搜索归属地（市）ID
		if(districtId>0)
		  mTransitSearchBean.city = districtId+"";
		else
			 mTransitSearchBean.city = districtName;
		// 关键词
		mTransitSearchBean.keyword = searchKey;
		// 设置每页返回结果总个数
		mTransitSearchBean.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		// 页数
		mTransitSearchBean.pageNum = pageNum;
		//经纬度
		mTransitSearchBean.location.longitude = mCurrentPoint.x;
		mTransitSearchBean.location.latitude = mCurrentPoint.y;
		CldBuslineSearch.getInstance().searchBusLine(mTransitSearchBean);		
	}

	
	/**
	 * Appends to whatever the adapter list already holds, so callers clear it first.
	 */
	private void displayAssociateList(List<Object> list) {
		mAdapter.getList().addAll(list);
		mLstCircum.notifyDataChanged();
		mLstCircum.expandGroup(-1);
	}

	/**
	 * Reloads history from storage rather than reusing historyPoiInfo, so rows deleted by the
	 * clear dialog disappear. It then resets the buttons for the current text.
	 */
	private void displaySearchHistory() {
		historyPoiInfo.clear();
		historyPoiInfo.addAll(CldTransitUtil.getTransitHistoryList());
		mAdapter.getList().clear();
		mAdapter.getList().addAll(historyPoiInfo);
		mLstCircum.notifyDataChanged();
		mLstCircum.expandGroup(-1);
		setSearchStatus();
	}

	// 变更布局
	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onClose() {
		// Hides the keyboard when the mode closes, as onPause also does.
		CldModeUtils.hideEdit(getContext(), edtSearch);
		return false;
	}

	@Override
	public void onPause() {
		CldModeUtils.hideEdit(getContext(), edtSearch);
		super.onPause();
	}

	@Override
	protected boolean onReEnter() {
		// Registers again on return, so bus-line results reach this mode even if another listener
		// was set on the shared CldBuslineSearch instance in the meantime.
		CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);
		return super.onReEnter();
	}

	@Override
	public void onGetBuslineSearchResult(final int errorCode,final CldBuslineResult result) {
		// The progress shown by the click handlers is cancelled before the activity check, so it
		// is also dismissed for a detached fragment.
		CldProgress.cancelProgress();
		if(getActivity()==null){
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any non-zero error code is reported as a network problem. More than one line
				// opens CldModeB1 with searchType 2, and a single line its stations in CldModeP3.
				if (errorCode != 0) {
					Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), 0).show();
				} 
				else {

					List<CldSearchSpec.CldBusLine> mBuslinesList = result.buslines;
					if(mBuslinesList != null && mBuslinesList.size()>0){
						Intent intent = new Intent();
						if (mBuslinesList.size() != 1) {
							intent.setClass(getContext(), CldModeB1.class);
							intent.putExtra("searchType", 2);
							HFModesManager.createMode(intent);
						} else {
							// One line opens its stations, as a line picked from the results does.
							BusLineDetailSearchOption option = new BusLineDetailSearchOption();
							option.id = mBuslinesList.get(0).id;
							// The detail listener is set before searchBusLineDetail is called, so
							// the detail answer is delivered to it.
							CldBuslineSearch.getInstance().setOnBuslineDetailSearchResultListener(
									new CldOnBuslineSearchResultListener() {

										@Override
										public void onGetBuslineSearchResult(int errCode, CldBuslineResult result) {
											if (errCode == 0 && result != null && result.buslines.size() > 0) {
												// The chosen line is stored in the shared
												// CldSearchBusLineUtil instance before CldModeP3 is
												// created.
												CldSearchBusLineUtil.getInstance().setmBusLineSpec(result.buslines.get(0));
												HFModesManager.createMode(CldModeP3.class);
											} else {
												ToastDialog.showToast(getContext(), "获取数据失败");
											}
										}
									});
							CldBuslineSearch.getInstance().searchBusLineDetail(option);
						}
					}else{
						Toast.makeText(getContext(), getResources().getString(R.string.searchnoresult), 0).show();
					}
				}
			}
		});
	}
	/** 控制 搜索和语音的显示与隐藏*/
	private void setSearchStatus() {
		HFButtonWidget btnVoice = getButton("btnVoice");
		HFButtonWidget btnSearch = getButton("btnSearch");
		// Text of any length above zero, spaces included, shows the search button and hides voice;
		// empty text does the reverse.
		if (edtSearch.getText().toString().length() > 0) {
			btnVoice.setEnabled(false);
			btnVoice.setVisible(false);
			btnSearch.setEnabled(true);
			btnSearch.setVisible(true);
		} else {
			btnVoice.setEnabled(true);
			btnVoice.setVisible(true);
			btnSearch.setEnabled(false);
			btnSearch.setVisible(false);
		}
	}

	/**
	 * Shows a loading indicator that onGetBuslineSearchResult cancels when the answer comes.
	 */
	private void showProgress(String msgStr) {
		CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	private class CMOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_BACK:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SEARCH:
				// The keyboard is hidden even when the box is empty, but only non-empty text
				// starts a search.
				CldModeUtils.hideEdit(getContext(), edtSearch);
				if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
					showProgress(getResources().getString(R.string.loading));
					searchKey = edtSearch.getText().toString();
					search(0);
				}
				break;
			case WIDGET_ID_BTN_VOICE:
				CldNvStatistics.onEvent("eAllSpeech_Event", "eAllSpeech_S6Value");
				CldSpeachUtils.createSpeachMode(new CldSpeachUtils.SpeachListener() {

					@Override
					public void onFailed() {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onSuccess(String msg) {
                        // searchKey is set before setText, so a change callback caused by setText
                        // finds the same text and leaves the search state alone.
                        searchKey = msg;
						HFModesManager.returnToMode("S6");
						// returnToMode brings "S6" back first; the fragment is then checked,
						// because a detached one has no resources for the progress text.
						if (getActivity()==null) {
							return;
						}
						edtSearch.setText(searchKey);
						setSearchStatus();
						showProgress(getResources().getString(R.string.loading));
						search(0);
					}
				});
				break;
			}
		}
	}

	protected class CMOnTextChangedListener implements
			HFEditWidget.HFOnTextChangedInterface {
		@Override
		public void onTextChanged(HFEditWidget sender, Editable s) {
			String contentstr = sender.getText().toString();
			// Skips callbacks whose text equals the current keyword, but always handles empty
			// text.
			if (TextUtils.isEmpty(contentstr) || !searchKey.equals(contentstr)) {
				setSearchStatus();
				searchKey = contentstr;
				if (contentstr != null && !contentstr.equals("")
						&& contentstr.length() > 0) {
					// 只含空白字符时清空输入
					if (contentstr.trim().length() <= 0) {
						sender.setText("");
						displaySearchHistory();
					} else {
						// For example, 35 characters trigger the prompt and are cut to the first
						// 31, with the cursor placed after the last one. If setText calls back,
						// the 31-character text differs from the 35-character searchKey and is
						// handled again.
						if (contentstr.length() > searchCount) {
							promptSearchMax();
							sender.setText(contentstr.subSequence(0,searchCount));
							sender.setCursorPosition(searchCount);
						}

					}
				} else if (contentstr == null || contentstr.equals("")) {
					// 搜索历史
					displaySearchHistory();
				}
			}
		}
	}



	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			// The row after the history entries clears the history once confirmed; an entry is
			// searched for as a spoken line is, and its results open as theirs do.
			if (groupPosition == mAdapter.getList().size()) {
				CldPromptDialog.createPromptDialog(getContext(), null, "确定要清空历史记录吗?", "清空", "取消",
						new CldPromptDialog.PromptDialogListener() {

					@Override
					public void onSure() {
						// Deletes every stored TransitHistoryBean, then reloads the now-empty
						// history so the list and buttons refresh.
						CldDbUtils.deleteAll(TransitHistoryBean.class);
						displaySearchHistory();
					}

					@Override
					public void onCancel() {
					}
				});
				return;
			}
			// Casting assumes the adapter list holds only TransitHistoryBean entries, which is
			// what displaySearchHistory and initControls put there.
			searchKey = ((TransitHistoryBean) mAdapter.getList().get(groupPosition)).getPoiName();
			edtSearch.setText(searchKey);
			setSearchStatus();
			showProgress(getResources().getString(R.string.loading));
			search(0);
		}

	}

	private class HMImAdapterer implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		/** 是否显示历史搜索*/
		private  boolean isDisplayHistory = true;
		/** 搜索结果数据源*/
		private List<Object> list = new ArrayList<Object>();

		public boolean isDisplayHistory() {
			return isDisplayHistory;
		}

		public void setDisplayHistory(boolean isDisplayHistory) {
			this.isDisplayHistory = isDisplayHistory;
		}

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// 验证当前显示的是否是历史搜索
			if (isDisplayHistory) {
				// In history mode one extra row follows the entries to offer clearing them. An
				// empty list gives no rows at all, so no clear row appears.
				return list.size() > 0 ? list.size() + 1 : 0;
			}
			return list.size() > 0 ? list.size() : 0;
		}

		@Override
		public View getGroupData(final int groupIndex, final View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			String poiName = "";

			// 历史记录
			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgHistory");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblHistory");
			final HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgRubbish");
			// 数据列表下的一条分割线
			HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgBottomLine");
			final HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblNavigationHistory");
			HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgMiddleLine");

			// 根据是否为显示历史记录标致来显示对应的数据
			if (isDisplayHistory) {
				// 显示尾布局
				if (groupIndex == list.size()) {
					imgBottomLine.setVisible(true);// 最后一行添加分割线
					imgMiddleLine.setVisible(false);
					lblNavigationHistory.setVisible(true);
					imgRubbish.setVisible(true);
					lblHistory.setVisible(false);
					imgHistory.setVisible(false);
					return listItem;
				}else {
					lblHistory.setVisible(true);
					imgBottomLine.setVisible(false);
					imgMiddleLine.setVisible(true);
					imgRubbish.setVisible(false);
					lblNavigationHistory.setVisible(false);
					imgHistory.setVisible(true);
				}
				
			} else {
				// 显示尾布局
				if (groupIndex == list.size() - 1) {
					imgBottomLine.setVisible(true);
					imgMiddleLine.setVisible(false);
					lblNavigationHistory.setVisible(true);
					imgRubbish.setVisible(true);
					lblHistory.setVisible(false);
					imgHistory.setVisible(false);
					return listItem;
				} else {
					imgBottomLine.setVisible(false);
					imgMiddleLine.setVisible(true);
					imgRubbish.setVisible(false);
					lblNavigationHistory.setVisible(false);
					imgHistory.setVisible(true);
				}
			}

			// The row text is taken from whichever of the three handled types the entry is; any
			// other type leaves the label empty.
			Object object = list.get(groupIndex);
			if (object instanceof TransitHistoryBean) {
				TransitHistoryBean mTransitHistoryBean = (TransitHistoryBean) object;
				poiName = mTransitHistoryBean.getPoiName();
				mTransitHistoryBean.getAddress();
			} else if (object instanceof CldSearchSpec.CldBusLine) {
				CldSearchSpec.CldBusLine mBusLineSpec = (CldSearchSpec.CldBusLine) object;
				poiName = mBusLineSpec.name;
			}else if (object instanceof ProtSpec.BusPlatformSpec){
				ProtSpec.BusPlatformSpec mBusPlatformSpec = (ProtSpec.BusPlatformSpec) object;
				poiName = mBusPlatformSpec.name;
			}
			lblHistory.setText(poiName);
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			// Rows have no children, so expanding a group adds nothing beneath it.
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}

}
