/*
 * Runs a feedback form for correcting a point of interest. Launch data (feedback key, id, type)
 * comes from the intent, and the current point comes from CldFeedbackMgr. A nine-row expandable
 * list builds the name, address with map button, phone, image, description and contact rows, and
 * each built row stores its edit field into a member. Text edits go through
 * MyOnTextChangeListener, which caches the name and address and re-evaluates whether submit is
 * enabled. A map pick comes back through OnPoiSelectedListner, which stores the picked point and
 * redraws the list on the main thread. On submit the fields are read and validated, and the report
 * is sent only for parent type 4.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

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
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.util.List;

public class CldModeE41 extends CldModeBaseE {

	/**
	 * Ids matched by HMIOnCtrlClickListener's switch to tell the return, submit and map buttons
	 * apart.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_SUBMIT = 2;
	private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
	/**
	 * Row count for the adapter; rows 3, 5 and 7 get no setup in getGroupData.
	 */
	private final int LISTNUM = 9;
	private HFButtonWidget mbtnSubmit = null;

	private HFEditWidget mEditWidgetName = null;
	private HFEditWidget mEditWidgetAddress = null;
	private HFEditWidget mEditWidgetPhone = null;
	private HFEditWidget mEditWidgetLink = null;
	private HFEditWidget mEditWidgetError = null;

	private EditText mEditName = null;
	private EditText mEditAddress = null;
	private EditText mEditPhone = null;
	private EditText mEditLink = null;
	private EditText mEditError = null;
	/**
	 * Length shown as the limit in the description counter; longer text is not cut here, the label
	 * just shows the larger count.
	 */
	private int mCount = 300;
	private HFLabelWidget mLblNum = null;
	private String mFeedbackId;
	protected String mFeedbackKey = null;
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	
	private int mFeedbackType = -1;
	/**
	 * Cached name and address, written back into the fields whenever updateSubmitStatus(true)
	 * runs, for example after a redraw.
	 */
	private String curName;
	private String curAddr;
	/**
	 * Point picked on the map; null until a pick, and required before submit is enabled.
	 */
	private CldSearchSpec.CldPoiInfo mReturnRPPoint;
	/**
	 * True when the user typed an address that differs from the picked point's debugInfo; stops a
	 * later map pick from overwriting that address.
	 */
	private boolean isLockAddr;
	@Override
	protected String getModeName() {

		return "E41.lay";
	}

	@Override
	protected boolean onInit() {
		getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Runs before initControls because initControls calls updateSubmitStatus(true), which
		// writes curName and curAddr into any fields already built.
		getIntentData();
		initControls();
		// Fills the phone only if list row 2 was already built; mEditPhone stays null until then.
		initTel();
		return super.onInit();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {

			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			// Type falls back to -1 when the extra is absent.
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);		
		}
		
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
		
		// The name field starts as the feedback key; the address comes from the point, or is empty
		// when there is none.
		curName = mFeedbackKey;
		curAddr = mPoiSpec==null?"":mPoiSpec.address;
		CldLog.p("CldFeedBackParam---mFeedbackKey"+mFeedbackKey+"-mFeedbackId-"+mFeedbackId);
	}

	@Override
	protected boolean initControls() {
		// 返回
		this.bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
		// 上传错误数据
		this.bindControl(WIDGET_ID_BTN_SUBMIT, "btnRefer", mListener, true,true);
		// Must be set before updateSubmitStatus, which enables or disables this button.
		mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		
		mList = (HFExpandableListWidget)findWidgetByName("ListInformation");
		if(mList != null){
			mList.setAdapter(mAdapter);
			mList.notifyDataChanged();
			updateSubmitStatus(true);
			
		}
		return true;
	}

	private void initTel() {
		if (mPoiSpec != null && mEditPhone != null) {
			mEditPhone.setText(mPoiSpec.phoneNum);
		}
	}
	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean refreshList() {
		// Rebuilds only the image row, and only when layerImgs is set; otherwise it reports false.
		if (layerImgs != null) {
			String tips = getString(R.string.feedback_image_tips_loc);
			setupImageItem(layerImgs, mListener, tips);
			return true;
		}
		return false;
	}

	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	private HMIListAdapter mAdapter = new HMIListAdapter();
	protected class HMIListAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {			
				return LISTNUM;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget layer = (HFLayerWidget) listItem;

			// Lets the edit field inside the row take focus.
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			
			// Each case stores its widgets into members that the click listener and
			// updateSubmitStatus read; a member stays null until its row has been built.
			switch (groupIndex) {
			case 0: {
				CldFeedbackUtils.addEmptyView(layer, getContext());
				// 兴趣点名称
				mEditWidgetName = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText");
				if (mEditWidgetName != null) {					
					mEditName = (EditText) mEditWidgetName.getObject();
					mEditName.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);				
					if (mEditName != null) {
						mEditName.setText(curName);
					}
					CldFeedbackUtils.checkValid_RealTime(0,mEditName, new MyOnTextChangeListener());			
				}
				break;
			}
			case 1: {
				CldFeedbackUtils.addEmptyView(layer, getContext());	
				// 兴趣点地址
				mEditWidgetAddress = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText2");
				if (mEditWidgetAddress != null) {					
					mEditAddress = (EditText) mEditWidgetAddress.getObject();
					mEditAddress.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(1,mEditAddress, new MyOnTextChangeListener());		
					if (mEditAddress != null) {				
						mEditAddress.setText(curAddr);
						// Parent type 4 gets its own address hint; the same type also skips
						// address validation on submit.
						int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
						if(parent_type==4){
						      String hint = CldNaviUtil.getString(R.string.feedback_input_addr);
							mEditAddress.setHint(hint);
						}
					}				
				}

				// 隐藏提示文字
				HFLabelWidget lblClickOn = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblClickOn");
				CldModeUtils.setWidgetVisible(false, lblClickOn);
				// 兴趣点地图标注
				CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, layer, "btnMap", mListener);
				// 重绘地图标注图标
				HFButtonWidget widget = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnMap");
				CldFeedbackUtils.resetBtnMapBg(layer);
				break;
			}
			case 2:{
				CldFeedbackUtils.addEmptyView(layer, getContext());	
				// 兴趣点联系电话
				mEditWidgetPhone = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtIphone");
				if (mEditWidgetPhone != null) {					
					mEditPhone = (EditText) mEditWidgetPhone.getObject();
					mEditPhone.setHint("请输入地点座机或是手机号");
					mEditPhone.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(4,mEditPhone, new MyOnTextChangeListener());		
				}
				break;
			}
			case 4: {
				String tips = getString(R.string.feedback_image_tips_loc);
				setupImageItem(layer, mListener,tips);
			
				break;
			}
			case 6: {
				// 反馈图层-具体描述
				mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtEditor_ML");
				if (mEditWidgetError != null) {					
					mEditError = (EditText) mEditWidgetError.getObject();
					mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					if (mEditError != null) {
						mEditError.setSingleLine(false);
						CldFeedbackUtils.checkValid_RealTime(5,mEditError, new MyOnTextChangeListener());
					}
				}

				// The counter label is looked up only on the first build of row 6 and kept after
				// that.
				if (mLblNum == null) {
					mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
					if (mLblNum != null) {
						mLblNum.setText("0/" + mCount);
					}
				}					
				break;
			}
			case 8:{// 反馈图层-联系方式
				CldFeedbackUtils.addEmptyView(layer, getContext());	
				mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtNumber");
				if (mEditWidgetLink != null) {					
					mEditLink = (EditText) mEditWidgetLink.getObject();
					mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(3,mEditLink, new MyOnTextChangeListener());	
				}
				break;
			}							
			default:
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
	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget widget) {
			Intent intent = new Intent();
			String description="";
			String poiaddr, name, poiid, linkinfo, poiTel;
			linkinfo = "";
			poiaddr = "";
			name = "";
			poiTel = "";
			poiid = "";

			// Always sent as null from this form.
			List<String> userSelectItem = null;			
			HPDefine.HPWPoint errorpoint = null;
			HPDefine.HPWPoint initialpoint = null;	
			boolean isValid_Addr, isValid_Tel, isValid_Name, isValid_Link;			

			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:				
				CldInputMethodHelper.hideSoftInput(getActivity());// 收起键盘
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				CldInputMethodHelper.hideSoftInput(getActivity());// 收起键盘				
				linkinfo = mEditLink == null ? "":mEditLink.getText().toString();
				description = mEditError == null ? "":mEditError.getText().toString();
				name = mEditName == null ? "":mEditName.getText().toString();
				poiaddr = mEditAddress == null ? "":mEditAddress.getText().toString();
				// Uses the map-picked point when there is one, otherwise the original point's
				// coordinates, and null when neither exists.
				errorpoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
				if(errorpoint==null&&mPoiSpec!=null){//如果用户没有进行二次定位的话，那么就默认发这个请求的点
					errorpoint = new HPDefine.HPWPoint();
					errorpoint.x = mPoiSpec.getX();
					errorpoint.y = mPoiSpec.getY();
				}

				poiTel = mEditPhone == null ? "":mEditPhone.getText().toString();
				poiid = mPoiSpec == null ?"":mPoiSpec.uid;
				if(mPoiSpec!=null){
					// The original coordinates, kept separate from the corrected errorpoint; null
					// when there is no point.
					initialpoint = new HPDefine.HPWPoint();
					initialpoint.x = mPoiSpec.getX();
					initialpoint.y = mPoiSpec.getY();
				}				
				isValid_Name = CldFeedbackUtils.checkValid_Feedback_Name(mEditName, true);
                int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                // Type 4 accepts any address, including an empty one.
                if(parentType == 4){
                	isValid_Addr = true;
                }else{
                	isValid_Addr = CldFeedbackUtils.checkValid_Feedback_Addr(mEditAddress, true);
                }
				isValid_Tel = CldFeedbackUtils.checkValid_Feedback_Tel(mEditPhone, true);
				isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);

				// All four checks must pass, and even then only parent type 4 submits; other types
				// do nothing here.
				if (isValid_Addr && isValid_Name &&isValid_Tel && isValid_Link) {
					int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---"+parent_type);
					if (parent_type == 4) {
						// For example, key "Cafe" and typed name "Cafe Plus" give "Cafe|Cafe
						// Plus".
						String mix_name = mFeedbackKey +"|"+ name;
						CldFeedbackUtils.submitFeedback_POIDetails(mFeedbackType,description,
								userSelectItem, linkinfo, mix_name, poiid,
								poiaddr, poiTel, errorpoint,initialpoint, imgPath);
					} 
				}				
				break;
			case WIDGET_ID_BTN_CHOOSEPOINTONMAP:// 兴趣点地图标注				
				CldInputMethodHelper.hideSoftInput(getActivity());// 收起键盘
			
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint,mPoiSpec,new OnPoiSelectedListner());			
				break;
			default:
				break;
			}
			// Runs after every click, including ids not handled above.
			onCtrlClick(widget);
		}
	}
	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener{
		@Override
		public void onTextChange(EditText editText) {
			// Ignores text events that arrive when the mode is not added.
			if(isAdded()){
				if(editText == mEditError){
					// Examples: length 0 shows "0/300", 120 shows "120/300", and 305 falls to the
					// next branch, which shows "305/300".
					if(mEditError.length() <= mCount){
						if (mEditError.length() == 0) {
							mLblNum.setText("0/" + mCount);
						} else {
							mLblNum.setText(mEditError.length() + "/" + mCount);
						}
					}
					if(mEditError.length() > mCount){
						if (mLblNum != null) {
							mLblNum.setText(mEditError.getText()
									.toString().length()
									+ "/" + mCount);
						}

					}
				}
				if(editText == mEditName){
					curName = mEditName.getText().toString();
				}else if(editText == mEditAddress){
					curAddr = mEditAddress.getText().toString();
					// Example: picked debugInfo "A St 1" and typed "A St 2" give true; clearing
					// the field gives false.
					isLockAddr = mReturnRPPoint!=null&&!TextUtils.isEmpty(curAddr)&&!curAddr.equals(mReturnRPPoint.debugInfo);
				}
				// Passes false so only the button state is recomputed and the field being edited
				// is not rewritten.
				updateSubmitStatus(false);
			}
		}
		@Override
		public boolean isInputValid(EditText editText,String newInput) {
			boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
			// Emoji are allowed only in the description.
			if(editText!=mEditError && hasEmoji){
				return false;
			}
			
			if(editText==mEditPhone){
				// Needs one or more digits and nothing else: "138" passes, while "13-8" and ""
				// fail.
				return newInput.matches("^\\d+$");
			}
			return true;
		}		
	}
	protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

		@Override
		public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
			if (mReturnPoiSpec != null) {
				// A new pick replaces the previous one, and its debugInfo becomes the address
				// unless it is empty or the user has locked the address.
				mReturnRPPoint = mReturnPoiSpec;
				if(!TextUtils.isEmpty(mReturnRPPoint.debugInfo)&&!isLockAddr){
					curAddr = mReturnRPPoint.debugInfo;
				}
				// Posted to the main looper so the list and fields are updated on that thread; the
				// redraw then restores the cached name and address.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						if(mList != null){
							mList.notifyDataChanged();
							updateSubmitStatus(true);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Enables submit only when the name is non-empty, a map point is picked with a non-empty
	 * address, and the name differs from the key or a phone of 6 to 15 characters is present. For
	 * example, an unchanged name with an 11-digit phone and a picked point enables submit. The
	 * button is left as it is while the name or address field is unbuilt. With isUpdateData the
	 * cached name and address are also written back.
	 */
	private void updateSubmitStatus(boolean isUpdateData){
		boolean mHasPhone = false;
		if(mEditPhone!=null){
			String phone = mEditPhone.getText().toString();
			int phoneLength = TextUtils.isEmpty(phone)?0:phone.length();
			// Examples: 11 characters give true; 5 or 16 give false.
			mHasPhone = phoneLength>5&&phoneLength<16;
		}
		boolean mHasChange = false;
		if(mEditName!=null&&mEditPhone!=null){
			String name = mEditName.getText().toString();
			// Stays false while either the name or phone field is unbuilt.
			mHasChange = !name.equals(mFeedbackKey)||mHasPhone;
		}
		boolean mHasPoint = mReturnRPPoint != null&&mEditAddress!=null
				&&mEditAddress.length()>0;
		if(mEditName!=null&&mEditAddress!=null){		
			if(mEditName.length()>0&&mHasPoint&&mHasChange){
				mbtnSubmit.setEnabled(true);
			}else{
				mbtnSubmit.setEnabled(false);
			}					
		}
       // Writes the cached values back after a rebuild or a map pick, which could otherwise leave
       // the fields blank or stale.
       if(isUpdateData){
    	   CldLog.p("updateDataStatus-----curName--"+curName+"curAddr"+curAddr);
   		if(mEditAddress!=null){   			
			mEditAddress.setText(curAddr);
		}
		if(mEditName!=null){
			mEditName.setText(curName);
		}
   	}
	}



}
