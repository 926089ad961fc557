/*
 * Shows a feedback form for reporting a wrong location or, in modes E23 and E24, a wrong road
 * segment, built as an eight-group expandable list whose adapter finds and wires the edit fields.
 * Choosing a point sends a map pick through the feedback manager, and its callback stores the
 * point, may prefill the name field and refreshes the list on the main thread. Submit gathers the
 * field texts and points and passes them to one of the CldFeedbackUtils submit calls, chosen by
 * the parent type of the feedback type. Every text change, point pick and re-entry reruns
 * checkSubmitStatus, which decides whether the submit button is enabled. onInit must read the
 * intent before building controls, because nearly every branch compares modeName.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class CldModeE42 extends CldModeBaseE {
	
	private final String TAG = CldModeE42.class.getSimpleName();
	private final int WIDGET_ID_BTN_RETURN = 1,WIDGET_ID_BTN_SUBMIT = 2, WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
	private final int LISTNUM = 8;
	private HFButtonWidget mbtnSubmit = null;
	private HFLabelWidget mLabAddress = null;
	private HFEditWidget mEditWidgetLink = null,mEditWidgetError = null, mEditWidgetText = null;
	private TextView mTextAddress = null;
	private EditText mEditLink = null,mEditError=null,mEdtText;
	/**
	 * Maximum description length shown in the counter label, for example "12/300".
	 */
	private int mCount = 300;
	private HFLabelWidget mLblNum = null,mLblMode = null;
	private HMIListAdapter mAdapter;
	private int mFeedbackType = -1;
	private String mFeedbackId,modeName = "";
	protected String mFeedbackKey;
	private CldSearchSpec.CldPoiInfo mPoiSpec,mReturnRPPoint;
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	private String photoPath = null;
	/**
	 * Handles the return, submit and choose-point buttons, then always forwards the widget to
	 * onCtrlClick after the switch, whatever the id.
	 */
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			Intent intent = new Intent();
			switch (widget.getId()) {
			case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
				choosePointMap();
				break;
			case WIDGET_ID_BTN_RETURN:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				CldInputMethodHelper.hideSoftInput(getActivity());
				String linkinfo = null;
				if (mEditLink == null) {
					linkinfo = "";
				} else {
					linkinfo = mEditLink.getText().toString();
				}
				String description = null;
				if (mEditError == null) {
					description = "";
				} else {
					description = mEditError.getText().toString();
				}
				String RoadfromPoiId = mFeedbackKey;
				// The error point comes from the last map pick, not from the preset POI, so it
				// stays null until a point has been chosen.
				HPDefine.HPWPoint errorpoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
				
				List<String> selectitem = null;
				String poiname = null;
				if (mEdtText == null) {
					poiname = "";
				}
				else {
					poiname = mEdtText.getText().toString();
				}
				String poiphonenum = "";
				// Re-reads the POI from the manager at submit time, so a POI set since
				// getIntentData is used for the POI id and node point.
				mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();;
				String poiid = "";
				if (mPoiSpec == null) {
					poiid = "";
				} else {
					poiid = mPoiSpec.uid;
				}
				HPDefine.HPWPoint poinodepoint = null;
				if (mPoiSpec != null) {
					poinodepoint = new HPDefine.HPWPoint();
					poinodepoint.x = mPoiSpec.getX();
					poinodepoint.y = mPoiSpec.getY();
				}
				boolean namecheck,errorcheck;
				
				// The name must be non-empty except in E23 and E24, where the road selection
				// stands in for it. An empty name in other modes only shows a toast and stops the
				// submit.
				if(TextUtils.isEmpty(poiname)){
					namecheck=false;
				}else{
					namecheck=true;
				}
				if(modeName.equals("E23")||modeName.equals("E24")){
					namecheck=true;
				}else{
					if(TextUtils.isEmpty(poiname)){
						CldModeUtils.showToast("位置名称不能为空");
					}
				}	
				// The link field is validated with the same helper used for live checking. Both
				// checks must pass before anything is sent.
				errorcheck=CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink,true);
				if (namecheck&&errorcheck) {
					int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---" + parent_type);
					// Parent type 8, 4, 9 or 11 selects the submit call. Any other value sends
					// nothing, and no message is shown.
					if (parent_type == 8) {
						CldFeedbackUtils.submitFeedback_CarNavi(mFeedbackType, description, linkinfo, RoadfromPoiId, errorpoint, imgPath);
					} else if (parent_type == 4) {
						String poiName = "";
						if (mPoiSpec == null) {
							poiName = "";
						} else {
							poiName = mPoiSpec.name;
						}
						CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType, description, selectitem, linkinfo, poiName, poiid, poiname, poiphonenum, errorpoint,
								poinodepoint, imgPath);
					} else if (parent_type == 9) {
						List<String> roadid = CldFeedbackMgr.getInstance().getFeedBack_Roadid();
						// For E23 and E24 the road ids come from the selection made in CldModeE15
						// for type 256 or 257, replacing the general road id list.
						if(modeName.equals("E23")||modeName.equals("E24")){
							int select_type = -1;
							if(modeName.equals("E23")){
								select_type = 256;
							}else if(modeName.equals("E24")){
								select_type = 257;
							}
							roadid = CldFeedbackMgr.getInstance().getFeedBack_SelectRoadid(select_type);
						}						
						List<String> roadname = new ArrayList<String>();
						roadname.add(mFeedbackKey);
						CldFeedbackUtils.submitFeedback_CarNaviOver(mFeedbackType, description, linkinfo, RoadfromPoiId, roadid, errorpoint, imgPath);
					}else if(parent_type == 11){
						CldFeedbackUtils.submitFeedback_WalkNavi(mFeedbackType, description, linkinfo, RoadfromPoiId, errorpoint, imgPath);
					}
				}
				break;
			}
			onCtrlClick(widget);
		}
		
	}

	/**
	 * Supplies eight child-less groups. Only groups 0, 1, 3, 5 and 7 are set up, and the rest are
	 * returned unchanged. Each notifyDataChanged runs getGroupData again, so this code also
	 * refreshes fields from the current state.
	 */
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		@Override
		public int getGroupCount() {
			return LISTNUM;
		}

		@Override
		public int getChildCount(int index) {
			return 0;
		}

		@Override
		public View getGroupData(int index, View view) {
			HFLayerWidget layer = (HFLayerWidget) view;
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (index) {
			case 0:				
				mLabAddress = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblChoose");
				if (mLabAddress != null) {
					mTextAddress = (TextView) mLabAddress.getObject();
				}
				// In road-selection modes group 0 is the only place the prompt and button state
				// are set while the list is first built.
				if(modeName.equals("E23")||modeName.equals("E24")){
					mLabAddress.setText("请选择有错误的路段");
					checkSubmitStatus();
				}
				break;
			case 1:
				CldFeedbackUtils.addEmptyView(layer,getContext());
				mEditWidgetText = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText");
				if (mEditWidgetText != null) {
					mEdtText = (EditText) mEditWidgetText.getObject();
					mEdtText.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					if (mEdtText != null) {
						mEdtText.setSingleLine(false);
						// Fills the name field from curAddr each time the list refreshes, so a map
						// pick's address shows up after notifyDataChanged.
						mEdtText.setText(curAddr);
						String text=mEdtText.getText().toString();
						CldLog.p("curAddr---"+curAddr+"/ntext--"+text);
					}
					CldFeedbackUtils.checkValid_RealTime(1, mEdtText, new MyOnTextChangeListener());
				}		
				// The name row stays one pixel high until a point has been picked and grows to 100
				// afterwards.
				int height = mReturnRPPoint == null ? 1 : 100;			
				CldFeedbackUtils.setListLayerHeight(height, layer);				
				break;
				
			case 3:
				String tips=getString(R.string.feedback_image_tips_other);
				setupImageItem(layer,mListener,tips);
				break;
				
			case 5:
				mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtEditor_ML");
				if (mEditWidgetError != null) {
					// The counter label is looked up only once. On the first build mEditError is
					// still null, so the count is first written by the text listener.
					if (mLblNum == null) {
						mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
						if (mLblNum != null && mEditError != null) {
							int length = mEditError.getText().toString().length();
							mLblNum.setText(length + "/" + mCount);
						}
					}
					mEditError = (EditText) mEditWidgetError.getObject();
					mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					if (mEditError != null) {
						mEditError.setSingleLine(false);
						CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
						int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
						CldLog.p("parent_type---"+parent_type);
						if (parent_type == 8) {
							if(modeName.equals("E21")||modeName.equals("E101")){
								
							}else if(modeName.equals("E10_11")){
								
							}
						} else if (parent_type == 4) {
						} else if(parent_type == 9){
							// E23 and E24 prefill a fixed description. E21 only sets a hint, so
							// the description stays empty unless the user types.
							if(modeName.equals("E24")){
								mEditError.setText("导航路径中语音播报存在错误");
							}else if(modeName.equals("E23")){
								mEditError.setText("导航路径中电子眼提醒存在错误");
							} else if (modeName.equals("E21")) {
								String hint = CldNaviUtil.getString(R.string.feedback_error_hint);
							    mEditError.setHint(hint);
							}
						}
					}
				}
				break;
				
			case 7:
				CldFeedbackUtils.addEmptyView(layer,getContext());
				mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtNumber");
				if (mEditWidgetLink != null) {
					mEditLink = (EditText) mEditWidgetLink.getObject();
					mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
				}
				break;
				
			default:
				break;
			}
			return view;
		}

		@Override
		public View getChildData(int index0, int index1, View view) {
			return null;
		}
	}

	/**
	 * Tapping group 0, the address row, opens the same picker as the choose-point button.
	 */
	private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		@Override
		public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int index) {
			if (index == 0) {
				choosePointMap();
			}
		}
	}

	/**
	 * Road-selection modes push CldModeE15 with select_road_type 256 for E23 or 257 for E24. Other
	 * modes start a map pick whose result arrives in OnPoiSelectedListner.
	 */
	private void choosePointMap() {
		CldInputMethodHelper.hideSoftInput(getActivity());
		if(modeName.equals("E23")||modeName.equals("E24")){
			Intent intent=new Intent();
			int type = -1;
			if(modeName.equals("E23")){
				type = 256;
			}else if(modeName.equals("E24")){
				type = 257;
			}
			intent.putExtra("select_road_type", type);
			HFModesManager.addMode(intent, CldModeE15.class);			
		}else{
			CldLog.i("CldModeE42---mFeedbackType"+mFeedbackType);
			if(modeName.equals("E21") || modeName.equals("E101")){
				CldSearchSpec.CldPoiInfo mChoosePoiSpec = null;
				boolean mIsShowTran = false;
				// For E21 and E101 the picker starts from the last road in the manager's road
				// list, converted to a POI. An empty or null list starts it with no POI.
				List<CldHmiRDBean> mRoadList = CldFeedbackMgr.getInstance().getFeedBack_Road();
				int size = mRoadList == null ? 0 : mRoadList.size();
				if (size > 0) {
					CldHmiRDBean link = mRoadList.get(size - 1);
					CldLog.i("CldModeE42---地图选点位置对象-"+link.getItemContent());
					mChoosePoiSpec = CldFeedbackMgr.getInstance().HPWPoint2PoiSpec(link);
				}
				
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mChoosePoiSpec, mIsShowTran, new OnPoiSelectedListner());
			}else{
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner());
			}	
		}
			
	}
	
	/**
	 * curAddr is the text shown in the name field. isLockAddr turns true once the user has typed a
	 * name that differs from the picked point's debugInfo.
	 */
	private String curAddr;
	private boolean isLockAddr;
	protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

		@Override
		public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
			if (mReturnPoiSpec != null) {
				mReturnRPPoint = mReturnPoiSpec;
				// A locked name is kept on later picks. Example: pick gives "A", user types "B"
				// and the name locks, next pick gives "C" and the field still shows "B". Clearing
				// the field unlocks it.
				if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {
					curAddr = mReturnRPPoint.debugInfo;
				}
				CldLog.p("curAddr---"+curAddr);
				// Posting to the main looper runs the list refresh and the button check on the UI
				// thread, whichever thread delivers the result.
				Handler handler=new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mList != null) {
							mList.notifyDataChanged();
							checkSubmitStatus();
						}
					}
				});
			}
		}
		
	}
	
	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

		@Override
		public void onTextChange(EditText editText) {
			if (isAdded()) {
				if (editText == mEditError) {
					// Both branches write the current length, so the label can exceed the limit,
					// for example "305/300". Length zero shows "0/300".
					if (mEditError.length() <= mCount) {
						if (mEditError.length() == 0) {
							mLblNum.setText("0" + "/" + mCount);
						} else {
							mLblNum.setText(mEditError.length() + "/" + mCount);
						}
					}
					if (mEditError.length() > mCount) {
						if (mLblNum != null) {
							int length = mEditError.length();
							mLblNum.setText(length + "/" + mCount);
						}
					}
				} else if (mEdtText != null && editText == mEdtText) {
					curAddr = mEdtText.getText().toString();
                    // Lock only when a point exists and the typed text is non-empty and differs
                    // from the point's debugInfo.
                    isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(curAddr) && !curAddr.equals(mReturnRPPoint.debugInfo);
				}
				// Runs after every accepted change in any watched field, so the submit button
				// follows the name field.
				checkSubmitStatus();
			}
		}

		@Override
		public boolean isInputValid(EditText editText, String input) {
			// Emoji input is rejected in the name and link fields but accepted in the description.
			boolean result = CldFeedbackUtils.hasEmojiCharacter(input);
			if (editText == mEditError) {
				return true;
			}
			return !result;
		}

	}
	
	@Override
	protected String getModeName() {
		return "E42.lay";
	}

	@Override
	protected boolean onInit() {
		CldFeedbackUtils.adjustSoftInputMode(getActivity());
		// getIntentData must come first, since initControls compares modeName to pick the title.
		getIntentData();
		initControls();
		return super.onInit();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
			modeName = intent.getStringExtra("tag_feedback_modename");
		}
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		// For parent types 8 and 11 a screenshot of the map widget is saved to a new picture path,
		// and the path is added to imgPath only if saving reports success. imgPath goes with every
		// submit.
		if (parent_type == 8
				|| parent_type == 11) {
			String shotImage = CldFeedbackImageUtils.getPicPath(getContext());
			boolean isPostOk =  CldFeedbackImageUtils.shotMapBitmap(shotImage,getMapWidget());
			if(isPostOk){
				imgPath.add(shotImage);
			}
		}
	}
	
	@Override
	protected boolean initControls() {
		mList = (HFExpandableListWidget) findWidgetByName("ListError");
	    mAdapter = new HMIListAdapter();
	    if (mList != null) {
			mList.setAdapter(mAdapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener());
			mList.notifyDataChanged();
		}
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft",mListener, true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer",mListener, true, true);
		mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		// Submit starts disabled, and only checkSubmitStatus or onReEnter enables it.
		mbtnSubmit.setEnabled(false);
		mLblMode=(HFLabelWidget) findWidgetByName("lblTitle");
		if(modeName.equals("E101")||modeName.equals("E21")){
			mLblMode.setText("目的地位置错误");
		}else if(modeName.equals("E10_11")){
			mLblMode.setText("站点位置错误");
		}else if(modeName.equals("E23")){
			mLblMode.setText("电子眼错误");
		}else if(modeName.equals("E24")){
			mLblMode.setText("播报错误");
		}
		return true;
	}

	private void checkSubmitStatus(){
		boolean isEnableSubmit = true;
		// Road-selection modes allow submit when the selection list for their type is non-empty.
		// Other modes need a non-empty name and a picked point, and they read mEdtText, so group 1
		// must already be built.
		if(modeName.equals("E23") || modeName.equals("E24")){
			List<Integer> list_road = CldFeedbackMgr.getInstance().getFeedBack_SelectRoad(modeName.equals("E23") ? 256 : 257);
			isEnableSubmit = (list_road != null && list_road.size()>0);
		}else{
			isEnableSubmit = (mEdtText.length() > 0) && (mReturnRPPoint != null);
		}
		// The decision is computed first but not applied while the label or button is missing.
		if (mLabAddress == null || mbtnSubmit == null) 
			return;
		mbtnSubmit.setEnabled(isEnableSubmit);
		
		if(modeName.equals("E23") || modeName.equals("E24")){
			mLabAddress.setText(isEnableSubmit?"已选择有错误的路段":"请选择有错误的路段");
		}else{
			mLabAddress.setText(isEnableSubmit?"已选择新的位置":"请选择正确的位置");
		}
	}

	@Override
	protected boolean onReEnter() {
		CldLog.p("onReEnter---");
		if(modeName.equals("E23") || modeName.equals("E24")){
			int type = -1;
			if(modeName.equals("E23")){
				type = 256;
			}else if(modeName.equals("E24")){
				type = 257;
			}
			List<Integer> list_road = CldFeedbackMgr.getInstance().getFeedBack_SelectRoad(type);
			boolean isEnableSubmit = (list_road != null && list_road.size()>0);
			if (mLabAddress != null && mbtnSubmit != null) {
				mbtnSubmit.setEnabled(isEnableSubmit);
				mLabAddress.setText(isEnableSubmit?"已选择有错误的路段":"请选择有错误的路段");
			}
		}
		mList.notifyDataChanged();
		return super.onReEnter();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
}
