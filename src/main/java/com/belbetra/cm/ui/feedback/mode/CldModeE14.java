/*
 * Drives a feedback form laid out as an eight-group expandable list. Group 0 holds a name field,
 * group 1 an address field tied to picking a point on the map, group 3 an image item, group 5 a
 * multi-line description with a character counter and group 7 a link field. onInit reads the
 * intent extras and the current POI before initControls attaches the adapter, so the parent type
 * derived from the feedback type is known when rows are built. Text watchers copy edits into
 * curName and curAddr and recompute the submit button state, while the map-selection callback
 * stores the returned point and refreshes the list on the main looper. On submit the fields, the
 * picked point (or, for parent types 3 and 10, the POI's coordinates) and the image path are
 * validated and sent through one of four submit calls chosen by parent type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 反馈码-错误内容
 */
public class CldModeE14 extends CldModeBaseE {
	
	/**
	 * Widget ids given to bindControl and initLayControl; HMIOnCtrlClickListener switches on them,
	 * so each must stay distinct.
	 */
	private final  int WIDGET_ID_BTN_RETURN =  1;// 返回按钮
	private final  int WIDGET_ID_BTN_SUBMIT =  2;// 提交按钮
	private final  int WIDGET_ID_BTN_CHOOSEPOINTONMAP =  3;// 地图点击按钮
	private final  int WIDGET_ID_LBL_CHOOSEPOINTONMAP =  4;// 文本点击按钮
	/**
	 * Message code for AddPicHandler; its only handled case opens map selection with the
	 * first-selection flag set.
	 */
	private final int MSG_ID_CHOOSEPOINTONMAP = 1;
	
	
	/**
	 * Copy of btnMap's bound taken the first time group 1 is built, so later rebuilds can restore
	 * its full width after it was collapsed to zero.
	 */
	private HFWidgetBound mapBound;
	
	private String mFeedbackId;
	/**
	 * POI held by the feedback manager; for parent types 3 and 10 it supplies the default address
	 * and the fallback name, address, uid and coordinates at submit.
	 */
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	/**
	 * Point returned by map selection, null until one arrives; for parent types other than 3 and
	 * 10 the submit button stays disabled while it is null.
	 */
	private CldSearchSpec.CldPoiInfo mReturnRPPoint;
	// 上一个界面传过来的name和addr
	private String curAddr;
	/**
	 * Seeded from the feedback key and kept in step with the name field by its text watcher.
	 */
	private String curName;
	/**
	 * When true the address field shows a green map-pick prompt, touching it opens map selection,
	 * and btnMap is shrunk to zero width. It starts true for parent types 1 and 2 and, after a
	 * selection, stays true only for a first selection whose point has empty debugInfo.
	 */
	private boolean isShowClickOn;
	/**
	 * Filler view in group 5 whose height is stretched to the layer's measured height as the
	 * description grows.
	 */
	private View mBlankView;
	private HFImageWidget imgLine5;
	private HFLayerWidget mLayerQuestion;

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that builds this mode; it defers map selection out of the touch callback.
	 */
	class AddPicHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_CHOOSEPOINTONMAP:
				startChoosePoi(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	private AddPicHandler mHandler = new AddPicHandler();
	
	/**
	 * Number of list groups; getGroupData sets up only groups 0, 1, 3, 5 and 7, and the rest are
	 * returned unchanged.
	 */
	private final int LISTNUM = 8;
	private HFButtonWidget mbtnSubmit = null;
	private HFEditWidget mEditWidgetName = null;
	private HFEditWidget mEditWidgetLocation = null;
	private HFEditWidget mEditWidgetLink = null;
	private HFEditWidget mEditWidgetError = null;
	private EditText mEditName = null;
	private EditText mEditLocation = null;
	private EditText mEditLink = null;
	private EditText mEditError = null;
	/**
	 * Character limit shown in the description counter; the counter keeps counting past it, e.g.
	 * 320 characters reads "320/300".
	 */
	private int mCount = 300;
	private HFLabelWidget mLblNum = null;
	
	protected String mFeedbackKey = null;
	/**
	 * Stays -1 when the intent lacks the extra.
	 */
	private int mFeedbackType = -1;
	
	
	@Override
	protected String getModeName() {
		return "E14.lay";
	}

	@Override
	protected boolean onInit() {
		CldFeedbackUtils.adjustSoftInputMode(getActivity());
		// Must run before initControls, which reads mFeedbackType to decide whether the address
		// field starts with the map prompt.
		getIntentData();
		initControls();
		return super.onInit();
	}

	private void getIntentData() {
		Intent i = getIntent();
		if (i != null) {
			mFeedbackKey = i.getStringExtra("tag_feedback_key");
			mFeedbackId = i.getStringExtra("tag_feedback_id");
			mFeedbackType = i.getIntExtra("tag_feedback_type", -1);
		}
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
		curName = mFeedbackKey;
		// Parent types 3 and 10 treat mPoiSpec as the location, so the address is prefilled as
		// name followed by address (name "A", address "B" gives "AB"). Other types leave curAddr
		// null until an edit or a map pick.
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		if (parent_type == 3 
				|| parent_type == 10  ) {
			curAddr = (mPoiSpec==null)?"":(mPoiSpec.name+mPoiSpec.address);
		}
		CldLog.p("CldFeedBackParam---curName-"+curName+"-curAddr-"+curAddr);
	}
	
	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
		mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		mList = (HFExpandableListWidget) findWidgetByName("ListRoad");
		if(mList != null) {
			int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
			// Parent types 1 and 2 start with the map-pick prompt in the address field.
			if (parent_type == 2 
					|| parent_type == 1 ) {
				isShowClickOn = true;
			}
			mList.setAdapter(mAdapter);
			mList.notifyDataChanged();
			// Passing true writes an already-known curAddr into the location field if that field
			// is bound.
			updateSubmitStatus(true);
		}
		return true;
	}
	
	private void updateDataStatus() {
		CldLog.p("updateDataStatus-----curName--"+curName+"curAddr"+curAddr);
		if (mEditLocation != null) {
			mEditLocation.setText(curAddr);
		}
	}
	
	/**
	 * Enables submit only when the name is non-empty and a point exists. Types 3 and 10 always
	 * count as having one, other types need a returned point and non-empty location text. Also
	 * sets the empty-field hints, with mNeedParam choosing the required-address hint.
	 */
	private void updateSubmitStatus(boolean isUpdateData) {
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		boolean mHasPoint = false;
		boolean mNeedParam = false;
		if (parent_type == 3 
				|| parent_type == 10 ) {
			
			mHasPoint = true;
			mNeedParam = false;
		} else {
			mNeedParam = true;
			mHasPoint = (mReturnRPPoint != null && mEditLocation != null && mEditLocation.length() > 0);
		}
		
		if (mEditName != null) {
			if (mEditName.length() > 0 && mHasPoint) {
				mbtnSubmit.setEnabled(true);
			}else{
				mbtnSubmit.setEnabled(false);
			}
			if (mEditName.length() == 0) {
				String hint_name = CldNaviUtil.getString(R.string.feedback_input_need_name);
				mEditName.setHint(hint_name);
			}
		}
		
		if (mEditLocation != null && mEditLocation.length() == 0) {
			String s = mNeedParam ? 
					CldNaviUtil.getString(R.string.feedback_input_need_addr) 
					: CldNaviUtil.getString(R.string.feedback_input_addr);
			mEditLocation.setHint(s);
		}
		// Text watchers pass false, since writing curAddr back into the field from its own watcher
		// would fire that watcher again. With true and non-empty curAddr, reFlag is set, which
		// stops group 1 from installing onTouchListener on later builds.
		if(isUpdateData){
			CldLog.p("updateDataStatus-----curName--"+curName+"curAddr"+curAddr);
			if (mEditLocation != null && !TextUtils.isEmpty(curAddr)) {
				reFlag = true;
				mEditLocation.setText(curAddr);
			}
		}
		
	}
	
	/**
	 * Hides the keyboard, then hands the current returned point and the POI to the manager; the
	 * flag is passed on to the listener, which reports back through onPoiselectedResult.
	 */
	private void startChoosePoi(boolean isFirstFlag) {
		CldInputMethodHelper.hideSoftInput(getActivity());
		CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint,
				mPoiSpec, new OnPoiSelectedListner(isFirstFlag));
	}
	
	/**
	 * Builds a path under the app parameter directory's cache/camera folder, creating the folders
	 * when absent. The quoted 'IMG' is emitted literally, so a shot at 14:05:09 is named IMG_
	 * followed by the date, _140509.jpg.
	 */
	protected String getPhotoFileName() {
		String appPath = CldNaviCtx.getAppParamFilePath();
		// Appends the separator when absent, so ".../param" becomes ".../param/cache/camera/".
		if (!appPath.endsWith("/")) {
			appPath = appPath + "/";
		}
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String photoName = dateFormat.format(date) + ".jpg";
		String photoPath = appPath + "cache/camera/";
		File file = new File(photoPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return photoPath + photoName;
	}
	
	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * Set when a touch on the prompt has queued map selection, so further touches queue nothing;
	 * cleared each time setEditClickListener runs on a rebuild of group 1.
	 */
	private boolean isLock = false;
	protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
		public OnPoiSelectedListner(boolean isFirstMap) {
			super(isFirstMap);
		}
		@Override
		public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
			if( mReturnPoiSpec != null) {
				mReturnRPPoint = mReturnPoiSpec;
				if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {
					curAddr = mReturnRPPoint.debugInfo;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						if(mList != null){
							boolean isEmptyName = TextUtils.isEmpty(mReturnRPPoint.debugInfo);
							// The prompt survives only a first selection that returned no
							// debugInfo text; otherwise the field shows the address.
							isShowClickOn = isFirstSelect() && isEmptyName;
							mList.notifyDataChanged();
							// True writes the new curAddr into the location field and sets reFlag.
							updateSubmitStatus(true);
						}
					}
				});
			}
		}
	}

	/**
	 * Once set, group 1 no longer installs onTouchListener, so touches fall to the listener from
	 * setEditClickListener.
	 */
	private boolean reFlag = false;
	private boolean isLockAddr = false;
	
	/**
	 * Shows either the green prompt or curAddr in grey, and installs a touch listener that
	 * consumes the touch and posts MSG_ID_CHOOSEPOINTONMAP only while the prompt is shown and not
	 * locked, returning false otherwise so the field handles the touch normally. While reFlag is
	 * false, group 1 replaces this listener right afterwards with onTouchListener.
	 */
	private void setEditClickListener(EditText mAddrEdit){
		if(mAddrEdit == null){
			return;
		}
		if(isShowClickOn){
			mAddrEdit.setText("地图选点");
			int color_green = Color.parseColor("#00c670");
			mAddrEdit.setTextColor(color_green);
		}else {
			mAddrEdit.setText(curAddr);
			int color_gray = Color.parseColor("#777777");
			mAddrEdit.setTextColor(color_gray);
		}
		isLock = false;
		mAddrEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isShowClickOn && !isLock){
					isLock = true;
					mHandler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
				}else{
					return false;
				}
				return true;
			}
		});
		
	}
	
	// 显示图片条目
	@Override
	protected boolean refreshList() {
		// layerImgs comes from the base class; when present its image item is rebuilt with the
		// road tip and the refresh is reported as handled.
		boolean handled = false;
		if(layerImgs!=null)
		{
			String tips = getString(R.string.feedback_image_tips_road);
			setupImageItem(layerImgs, mListener, tips);
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Row views can be bound repeatedly; each field is looked up and given listeners only while
	 * its cached widget is still null, so listeners are attached once.
	 */
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;
			// Lets the edit fields inside the row take focus before the row itself.
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (groupIndex)
			{
			case 0:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				if(mEditWidgetName == null) {
					mEditWidgetName = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText");
					if(mEditWidgetName != null) {
						// A null or empty curName leaves the field blank.
						mEditWidgetName.setText(TextUtils.isEmpty(curName) ? "" : curName);
						mEditName = (EditText) mEditWidgetName.getObject();
						mEditName.setTag("name");
						mEditName.setOnFocusChangeListener(focusChangeLis);
						CldFeedbackUtils.checkValid_RealTime(0, mEditName, new MyOnTextChangeListener());
					}
				}
					
				break;
			case 1:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				if(mEditWidgetLocation == null) {
					mEditWidgetLocation = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText2");
					if(mEditWidgetLocation != null) {
						mEditLocation = (EditText) mEditWidgetLocation.getObject();
						mEditLocation.setTag("location");
						mEditLocation.setOnFocusChangeListener(focusChangeLis);
						CldFeedbackUtils.checkValid_RealTime(1, mEditLocation, new MyOnTextChangeListener());
					}
				}
				final HFLabelWidget lblClickOn = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblClickOn");
				final HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnMap");
				final HFLabelWidget lblRed1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblRed1");
				CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, layer, "btnMap",mListener);
				CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP, layer, "lblClickOn",mListener);
				CldFeedbackUtils.resetBtnMapBg(layer);
				
				// Each bind hides the click-on label and shows the location field.
				CldModeUtils.setWidgetVisible(false, lblClickOn);
                CldModeUtils.setWidgetVisible(true, mEditWidgetLocation);
                HFWidgetBound bound = btnMap.getBound();
				// The saved values go into a new bound object rather than keeping the one returned
				// by getBound.
				if(mapBound == null && bound != null) {
					mapBound = new HFWidgetBound(bound.getLeft(), bound.getTop(), bound.getWidth(), bound.getHeight());
				}
				if(mapBound != null) {
					// Without the prompt btnMap gets its saved width back; with it the width
					// becomes 0 at the same position, e.g. saved width 80 becomes 0.
					if (!isShowClickOn) {
						btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), mapBound.getWidth(), mapBound.getHeight()));
					} else{
						btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), 
									mapBound.getTop(), 0, mapBound.getHeight()));
					}
				}
				
                int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                if (parent_type == 3 
                        || parent_type == 10  ) {
                     // For types 3 and 10 the address is not validated at submit and lblRed1 is
                     // hidden.
                     CldModeUtils.setWidgetVisible(false, lblRed1);
                }
                if(mEditLocation != null){
					setEditClickListener(mEditLocation);
					if(parent_type == 3 
			                || parent_type == 10){
						String hint = CldNaviUtil.getString(R.string.feedback_input_addr);
						mEditLocation.setHint(hint);
					}
				}
				if(!reFlag){
					mEditLocation.setOnTouchListener(onTouchListener);
					// The whole row gets the same listener, so touching anywhere on it starts map
					// selection.
					listItem.setOnTouchListener(onTouchListener);
				}
				break;
			case 3:
				String tips = getString(R.string.feedback_image_tips_road);
				setupImageItem(layer, mListener, tips);
				break;
			case 5:
				mLayerQuestion = layer;
				imgLine5 = (HFImageWidget) layer.findWidgetByName("imgLine5");
				mBlankView = CldFeedbackUtils.addEmptyView(layer, getContext());
				if(mEditWidgetError == null) {
					mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtEditor_ML");
					if(mEditWidgetError != null) {
						mEditError = (EditText) mEditWidgetError.getObject();
						mEditError.setTag("issue");
						mEditError.setOnFocusChangeListener(focusChangeLis);
						if(mEditError != null) {
							mEditError.setSingleLine(false);
							CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
						}
					}
				}
				if(mLblNum == null) {
					mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
					if(mLblNum != null) {
						mLblNum.setText("0/"+mCount);
					}
				}
				if(imgLine5 != null) {
					HFWidgetBound boundImg = imgLine5.getBound();
					if(boundImg != null) {
						// The divider starts with zero height here; the description watcher later
						// moves it to the bottom of the grown layer.
						boundImg.setHeight(0);
						imgLine5.setBound(boundImg);
					}
					
				}
				break;
			case 7:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				if(mEditWidgetLink == null) {
					mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtNumber");
					if(mEditWidgetLink != null) {
						mEditLink = (EditText) mEditWidgetLink.getObject();
						mEditLink.setTag("link");
						mEditLink.setOnFocusChangeListener(focusChangeLis);
						CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
					}
				}
					
				break;
			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View convertView) {
			return null;
		}
	}

	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

		@Override
		public void onTextChange(EditText editText) {

			if (isAdded()) {

				if (editText == mEditError) {
					// Counter examples: empty reads "0/300", 12 characters "12/300".
					if (mEditError.length() <= mCount) {
						if(mEditError.length() == 0) {
							mLblNum.setText("0/"+mCount);
						}else {
							mLblNum.setText(mEditError.length() + "/" +mCount);
						}
					}
					if (mEditError.length() > mCount) {
						if (mLblNum != null) {
							mLblNum.setText(mEditError.length()
									+ "/" + mCount);
						}
					}
					// The field is measured before the layer, so the layer's measured height
					// includes the current text. The divider's top becomes that height minus its
					// own, e.g. 180 − 2 = 178, keeping it on the bottom edge.
					HFModesManager.measureView(mEditError);
					if (mLayerQuestion != null) {
						HFModesManager.measureView(mLayerQuestion);
						if (imgLine5 != null) {
							HFWidgetBound boundImg = imgLine5.getBound();
							if (boundImg != null) {
								boundImg.setTop(mLayerQuestion.getMeasuredHeight() - boundImg.getHeight());
								imgLine5.setBound(boundImg);
							}
						}
						// Falls back to a view tagged "text" when no filler view was stored in
						// group 5.
						if(mBlankView == null) {
							View view = mLayerQuestion.findViewWithTag("text");
							if(view != null && view instanceof TextView) {
								mBlankView = (TextView)view;
							}
						}
						if (mBlankView != null) {
							AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) mBlankView
									.getLayoutParams();
							if (lParams == null) {
								// Missing params are built from the layer's current size at the
								// origin before the height is replaced.
								lParams = new AbsoluteLayout.LayoutParams(
										mLayerQuestion.getWidth(),
										mLayerQuestion.getHeight(), 0, 0);
							}
							lParams.height = mLayerQuestion.getMeasuredHeight();
							mBlankView.setLayoutParams(lParams);
						}
					
					}
					
				} else if (editText == mEditName) {
					curName = mEditName.getText().toString();
				} else if(editText == mEditLocation){
					// The address is locked, so later map picks don't overwrite it, once a point
					// has been returned and the field holds non-empty text that differs from that
					// point's debugInfo.
					curAddr = mEditLocation.getText().toString();
					// The address counts as edited by hand, and so locked, once a point has been
					// returned and the field holds non-empty text that differs from that point's
					// debugInfo.
					isLockAddr = (mReturnRPPoint != null 
							&& !TextUtils.isEmpty(curAddr) && !curAddr.equals(mReturnRPPoint.debugInfo));
				}
				// false keeps the watcher from writing curAddr back into the field it is reporting
				// on.
				updateSubmitStatus(false);
			}

		}
		
		@Override
		public boolean isInputValid(EditText editText, String newInput) {
			boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
			return editText == mEditError || !hasEmoji;
		}

	}
	
	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			Intent i = new Intent();
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
				
			case WIDGET_ID_BTN_SUBMIT:
				CldInputMethodHelper.hideSoftInput(getActivity());
				String name = "";
				String linkinfo = "";
				String description = "";
				String poiTel = "";
				String poiaddr = "";
				String buslinename = "";
				String category = "";
				// The bus-line list carries one empty string; the phone and category fields are
				// sent empty.
				List<String> buslines = new ArrayList<String>();
				HPDefine.HPWPoint errorpoint = null;
				if (mEditLink == null) {
					linkinfo = "";
				}else{
					linkinfo = mEditLink.getText().toString();
				}
				if (mEditError == null) {
					description = "";
				}else{
					description = mEditError.getText().toString();
				}
				if (mEditName == null) {
					name = "";
				}else{
					name = mEditName.getText().toString();
				}
				if (mEditLocation == null) {
					poiaddr = "";
				}else{
					poiaddr = mEditLocation.getText().toString();
				}
				
				// Coordinates of the picked point; for parent types 3 and 10 without a pick they
				// come from the POI instead.
				errorpoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
				
				int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
				if (parentType == 3 
						|| parentType == 10 ) {
					if (errorpoint == null && mPoiSpec != null) {
						errorpoint = new HPDefine.HPWPoint();
						errorpoint.x = mPoiSpec.getX();
						errorpoint.y = mPoiSpec.getY();
					}
				}
				
				buslines.add(buslinename);
				
				boolean isValid_Name = false;
				boolean isValid_Addr = false;
				boolean isValid_Link = false;
				isValid_Name = CldFeedbackUtils.checkValid_Feedback_Name(mEditName, true);
				// Address validation is skipped for types 3 and 10, whose location comes from the
				// POI.
				if(parentType != 3 
						&& parentType != 10 ){
					isValid_Addr = CldFeedbackUtils.checkValid_Feedback_Addr(mEditLocation, true);
				}else{
					isValid_Addr = true;
				}
				isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
				// Nothing is submitted unless all three checks pass; parent types other than 1, 2,
				// 3 and 10 submit nothing even when they do. imgPath comes from the base class.
				if( isValid_Addr && isValid_Name && isValid_Link ){
					
					int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---"+parent_type);
					if (parent_type == 1) {
						int type = mFeedbackType;
						CldFeedbackUtils.submitFeedback_AppFeedback(type, description, linkinfo,
								buslines,name,poiaddr,poiTel,category,errorpoint,imgPath);
					
					}else if(parent_type == 2){
						int type = mFeedbackType;
						CldFeedbackUtils.submitFeedback_Searchpage(type, description, linkinfo,
								buslines,name,poiaddr,poiTel,category,errorpoint,imgPath);
					
					}else if(parent_type == 3){
						// Empty name or address falls back to the POI's values, and the POI uid
						// goes along as the id, empty when there is no POI.
						if(TextUtils.isEmpty(poiaddr)){
							poiaddr = (mPoiSpec==null)?"":mPoiSpec.address;
						}
						if(TextUtils.isEmpty(name)){
							name = (mPoiSpec==null)?"":mPoiSpec.name;
						}
						String poiid = (mPoiSpec==null)?"":mPoiSpec.uid;
						int type = mFeedbackType;
						CldFeedbackUtils.submitFeedback_AddNew(type, description, linkinfo,
								buslines,name,poiid,poiaddr,category,errorpoint,imgPath);
					
					}else if(parent_type == 10){
						if(TextUtils.isEmpty(poiaddr)){
							poiaddr = (mPoiSpec==null)?"":mPoiSpec.address;
						}
						if(TextUtils.isEmpty(name)){
							name = (mPoiSpec==null)?"":mPoiSpec.name;
						}
						String poiid = (mPoiSpec==null)?"":mPoiSpec.uid;
						int type = mFeedbackType;
						CldFeedbackUtils.submitFeedback_MyLoc(type, description, linkinfo,
								buslines,name,poiid,poiaddr,category,errorpoint,imgPath);
					}
				}
				break;
			case WIDGET_ID_BTN_CHOOSEPOINTONMAP :
				startChoosePoi(false);
				break;
			case WIDGET_ID_LBL_CHOOSEPOINTONMAP :
				startChoosePoi(true);
				break;
			}
			// Every click, including unmatched ids, is also forwarded to onCtrlClick after the
			// switch.
			onCtrlClick(widget);
		}
	}
	
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	private HMIListAdapter mAdapter = new HMIListAdapter();
	private int edtErrorBaseHeight = 0;
	private int lblBaseTop = 0;
	/**
	 * Maps the view's tag back to its field and shows the cursor only while that field has focus.
	 */
	View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			CldLog.i("==eddonFocusChange=="+v.getTag());
			EditText mEditText = null;
			if(v.getTag().equals("name")){
				mEditText = mEditName;
			}else if(v.getTag().equals("issue")){
				mEditText = mEditError;
			}else if(v.getTag().equals("location")){
				mEditText = mEditLocation;
			}else if(v.getTag().equals("link")){
				mEditText = mEditLink;
			}
			if(hasFocus){
				mEditText.setCursorVisible(true);
			}else{
				mEditText.setCursorVisible(false);
			}
			
		}
		
	};
	
	/**
	 * Consumes every event on the location field and its row. ACTION_DOWN opens map selection with
	 * the flag false unless reFlag is set, and ACTION_UP is only logged.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				
				CldLog.i("czy", "==MotionEvent.ACTION_UP==");
				
			}
			else if(event.getAction() ==  MotionEvent.ACTION_DOWN)
			{
				if(!reFlag){
					startChoosePoi(false);
				}
			}
			return true;
		}
	};
	
}
