/*
 * Builds a feedback form screen on the "E11.lay" layout: an eleven-row list holds name, address,
 * phone, category, images, issue text and link inputs, and the collected values are submitted
 * through CldFeedbackUtils. onInit reads the intent extras and the shared POI spec first, then
 * initControls installs the list adapter, whose getGroupData rebinds each row's EditText and
 * listeners every time the list is rebuilt. Text watchers mirror name and address into curName and
 * curAddr and re-evaluate the submit button through updateSubmitStatus. Map-selection results
 * arrive in OnPoiSelectedListner, which stores the returned point and rebuilds the list on the
 * main thread. The parent type derived from mFeedbackType decides whether a map point is required,
 * how the address row reacts to touch, and which submit call runs.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class CldModeE11 extends CldModeBaseE {
    private final String TAG = "CldModeE11";
    protected static final String tag = "E11";
    /**
     * Widget ids given to bindControl and initLayControl; HMIOnCtrlClickListener.onClick switches
     * on them to decide what a click does.
     */
    protected final int WIDGET_ID_BTN_RETURN = 1;
    protected final int WIDGET_ID_BTN_SUBMIT = 2;
    protected final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
    protected final int WIDGET_ID_LBL_CHOOSEPOINTONMAP = 4;
    protected final int REQUEST_CHOOSE_MAP = 1;
    /**
     * Message id that the address field's touch listener posts to AddPicHandler, so the map picker
     * opens after the touch has been dispatched rather than inside it.
     */
    private final int MSG_ID_CHOOSEPOINTONMAP = 2;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * this mode.
     */
    protected AddPicHandler handler = new AddPicHandler();

    
	private String mFeedbackId;
	/**
	 * Point returned by the map picker. It stays null until a selection arrives, and while it is
	 * null updateSubmitStatus keeps submit disabled for parent types other than 3 and 10.
	 */
	private CldSearchSpec.CldPoiInfo mReturnRPPoint;
	/**
	 * POI spec read from CldFeedbackMgr in getIntentData. It seeds curAddr, prefills the phone
	 * field and supplies fallback coordinates on submit.
	 */
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	/**
	 * curName and curAddr outlive list rebuilds: getGroupData and setEditClickListener write them
	 * back into the fields, and onTextChange copies the fields back into them.
	 */
	private String curName;
	private String curAddr;
	/**
	 * Stays -1 when the intent lacks "tag_feedback_type". It is passed to checkParentType_FeedBack
	 * wherever the screen branches on parent type.
	 */
	private int mFeedbackType = -1;
	
    /**
     * Row count reported to the list. getGroupData binds content only for rows 0, 1, 2, 4, 6, 8
     * and 10; the remaining rows come back with no binding.
     */
    protected final int LISTNUM = 11;

    protected HFButtonWidget btnSubmit = null;

    protected HFEditWidget editWidgetName = null;
    protected HFEditWidget editWidgetAddress = null;
    protected HFEditWidget editWidgetPhone = null;
    protected HFEditWidget editWidgetLink = null;
    protected HFEditWidget editWidgetError = null;

    protected EditText editName = null;
    protected EditText editAddress = null;
    protected EditText editPhone = null;
    protected EditText editLink = null;
    protected EditText editError = null;

    /**
     * Character limit shown by the issue counter as "n/300". onTextChange still shows longer
     * lengths, so 305 characters shows "305/300".
     */
    protected int count = 300;
    protected HFLabelWidget lblNum = null;
    protected String mFeedbackKey = null;
    protected HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    protected Uri uri = null;
    

    @Override
    protected String getModeName() {
        return "E11.lay";
    }

    @Override
    protected boolean onInit() {
        // The intent data must be read before initControls, because initControls and the adapter
        // derive isShowClickOn and the address hint from mFeedbackType. initTel fills the phone
        // only if editPhone has already been bound by row 2.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getIntentData();
        initControls();
        initTel();
        return super.onInit();
    }

	/**
	 * curAddr is set here only for parent types 3 and 10. It is the POI name directly followed by
	 * its address with no separator, so name "A" and address "B" give "AB", and it is "" when no
	 * spec exists.
	 */
	protected void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
		}
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
		curName = mFeedbackKey;
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		if (parent_type == 3 || parent_type == 10) {
			curAddr = mPoiSpec == null ? "" : (mPoiSpec.name + mPoiSpec.address);
		}
		CldLog.p("CldFeedBackParam---curName-" + curName + "-curAddr-" + curAddr);
	}

    /**
     * Submit starts disabled and only updateSubmitStatus enables it. Parent types 1 and 2 put the
     * address row into prompt mode (isShowClickOn), where touching the field opens the map picker
     * instead of typing.
     */
    @Override
    protected boolean initControls() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, true);
        btnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);

        btnSubmit.setEnabled(false);

        mList = (HFExpandableListWidget) findWidgetByName("ListLocation");
        if (mList != null) {
        	int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        	if(parent_type == 2 || parent_type == 1){
        		isShowClickOn = true;
        	}
            mList.setAdapter(new HMIListAdapter());
            mList.notifyDataChanged();
            mList.setOnGroupClickListener(new HMIListGroupClickListener());
            // The call with true also writes curAddr into the address field and sets reFlag, but
            // only if row 1 has already bound editAddress.
            updateSubmitStatus(true);
        }
        return true;
    }

	private void initTel() {
		if(mPoiSpec != null && editPhone != null){
			editPhone.setText(mPoiSpec.telNum + "");
		}
	}
    
    
    /**
     * Submit is enabled only when the name is non-empty and a point counts as present. For parent
     * types 3 and 10 a point always counts as present; otherwise a returned map point and a
     * non-empty address are both needed. Example: parent type 2, name "X", address "Y" and no map
     * selection gives a disabled button. Nothing is changed while editName is unbound.
     */
    private void updateSubmitStatus(boolean isUpdateData) {
    	boolean mHasPoint ;
    	boolean mNeedParam ;
		int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		if (parent_type == 3 || parent_type == 10) {
			mHasPoint = true;
			mNeedParam = false;
		}else{
			mHasPoint = mReturnRPPoint != null && editAddress != null && editAddress.length() > 0;
			mNeedParam = true;
		}
    	if(editName != null){
        	if(editName.length() > 0 && mHasPoint){
        		btnSubmit.setEnabled(true);
        	}else{
        		btnSubmit.setEnabled(false);
        	}
    	}
    	// The hint shows only on an empty field and tells the user whether an address is required
    	// (mNeedParam) or optional.
    	if (editAddress != null && editAddress.length() == 0) {
			String s = mNeedParam ? CldNaviUtil.getString(R.string.feedback_input_need_addr) : CldNaviUtil.getString(R.string.feedback_input_addr);
			editAddress.setHint(s);
		}
    	
    	// Setting reFlag before writing curAddr stops later rebuilds from installing
    	// onTouchListener and makes its ACTION_DOWN return early. Nothing in this class clears
    	// reFlag once it is set.
    	if(isUpdateData){
    		CldLog.p("updateDataStatus-----curName--" + curName + "curAddr" + curAddr);
    		if (editAddress != null) {
    			reFlag = true;
    			editAddress.setText(curAddr);
    		}
    	}
    }

    @Override
    protected boolean initLayers() {
          return false;
    }
    
    @Override
    protected boolean onReEnter() {
    	if (editAddress != null) {
			editAddress.setCursorVisible(true);
		}
    	if (editError != null) {
			editError.setCursorVisible(true);
		}
    	if (editLink != null) {
			editLink.setCursorVisible(true);
		}
    	if (editName != null) {
			editName.setCursorVisible(true);
		}
    	if (editPhone != null) {
			editPhone.setCursorVisible(true);
		}
    	isLock = false;
    	return super.onReEnter();
    }

	/**
	 * When true, the address field shows a fixed prompt in green and a touch opens the map picker.
	 * After each map result it is recomputed as isFirstSelect() combined with an empty returned
	 * POI name.
	 */
	private boolean isShowClickOn;
    /**
     * Called on every rebind of row 1. It rewrites the field text, so in prompt mode the prompt
     * replaces any typed text, and otherwise curAddr is shown in grey.
     */
    private void setEditClickListener(EditText mAddrEdit) {
		if (mAddrEdit != null) {
			if(isShowClickOn){
				mAddrEdit.setText("地图选点");
				int color = Color.parseColor("#00c670");
				mAddrEdit.setTextColor(color);
			}else{
				mAddrEdit.setText(curAddr);
				int color = Color.parseColor("#777777");
				mAddrEdit.setTextColor(color);
			}
			isLock = false;
			CldLog.p("CldModeE11---mAddrEdit.setOnTouchListener");
			// A View keeps a single OnTouchListener, so the later setOnTouchListener in row 1
			// replaces this one while reFlag is still false.
			mAddrEdit.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean flag = false;
					// isLock makes one touch sequence, DOWN through UP, open the map picker only
					// once. It is cleared on every rebind of the row and when this mode is re-entered.
					if (isShowClickOn && !isLock) {
						CldLog.p("CldModeE11---mAddrEdit.onClick");
						isLock = true;
			        	handler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
						flag = true;
					}
					// Returning true consumes the touch, so the field does not take the event and
					// no typing starts in prompt mode. Returning false lets normal editing happen.
					return flag;
				}
			});
		}
	}

    @Override
    protected boolean refreshList() {
        if (layerImgs != null) {
            String tips = getString(R.string.feedback_image_tips_loc);
            setupImageItem(layerImgs, mListener, tips);
            return true;
        }
        return false;
    }
    
    class AddPicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_ID_CHOOSEPOINTONMAP is acted on. It opens the picker with isFirstMap set to
			// true, passing the current returned point and the original spec.
			int temp = msg.what;
			switch (temp) {
			case MSG_ID_CHOOSEPOINTONMAP:
				CldInputMethodHelper.hideSoftInput(getActivity());
	        	CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner(true)); 
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private boolean isLock = false;

    /**
     * Adapter for a flat list: no row has children, and getGroupData is called with each row's
     * layer whenever the list is rebuilt, so every EditText field is reassigned on each rebuild.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View convertView) {
            return null;
        }

        @Override
        public View getGroupData(int groupPosition, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPosition) {
                case 0:
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    // The text comes from curName so a typed name survives notifyDataChanged. The
                    // first argument to checkValid_RealTime selects the field kind (0 for name, 1
                    // address, 4 phone, 5 issue, 3 link).
                    editName = CldFeedbackUtils.initEdit(layer, editWidgetName, editName, "edtText");
					if (editName != null) {
						editName.setTag("name");
						editName.setOnFocusChangeListener(focusChangeLis );
						editName.setText(TextUtils.isEmpty(curName) ? "" : curName);
					}

                    CldFeedbackUtils.checkValid_RealTime(0, editName, new MyOnTextChangeListener());
                    lblRequired = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblRequired");
                    break;

                case 1:
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    HFLabelWidget lblClickOn = (HFLabelWidget) CldModeUtils.findWidgetByName(
                            layer, "lblClickOn");
                    HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnMap");
                    HFEditWidget mEditAddr = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText2");
                    editAddress = CldFeedbackUtils.initEdit(layer, editWidgetAddress, editAddress, "edtText2");
                    editAddress.setTag("address");
                    editAddress.setOnFocusChangeListener(focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(1, editAddress, new MyOnTextChangeListener());
                    CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, layer, "btnMap", mListener);
                    CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP, layer, "lblClickOn", mListener);
                    CldFeedbackUtils.resetBtnMapBg(layer);
                    CldLog.p("getGroupData---isShowClickOn--" + isShowClickOn);
                    CldModeUtils.setWidgetVisible(false, lblClickOn);
                    CldModeUtils.setWidgetVisible(true, mEditAddr);
                    
                    // The map button's original bound is captured once into mapBound. It is then
                    // reapplied with zero width in prompt mode to hide the button, or at full
                    // width otherwise; an 80-pixel-wide button becomes 0 wide, or stays 80.
                    HFWidgetBound bound = btnMap.getBound();
                    if(mapBound == null && bound != null){
                    	mapBound = new HFWidgetBound(bound.getLeft(), bound.getTop(), bound.getWidth(), bound.getHeight());
                    }
                    if(mapBound != null){
                    	
						if (!isShowClickOn) {
							btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), mapBound.getWidth(), mapBound.getHeight()));
						} else {
							btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), 0, mapBound.getHeight()));
						}
                    }
					if (editAddress != null) {
						setEditClickListener(editAddress);//设置edittext点击事件
						int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
						// For parent types 3 and 10 the optional-address hint overrides the one
						// updateSubmitStatus may have set.
						if (parent_type == 3 || parent_type == 10) {
							String s = CldNaviUtil.getString(R.string.feedback_input_addr);
							editAddress.setHint(s);
						}
					}
					// Until reFlag is set, a touch on either the address field or the whole row
					// opens the map picker through onTouchListener.
					if (!reFlag) {
						editAddress.setOnTouchListener(onTouchListener);
						listItem.setOnTouchListener(onTouchListener);
					}
                    break;

                case 2:
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    editPhone = CldFeedbackUtils.initEdit(layer, editWidgetPhone, editPhone, "edtText3");
					editPhone.setTag("phone");
					// The phone hint is set only when the field is still empty, so a number
					// prefilled by initTel is left as it is.
					if (TextUtils.isEmpty(editPhone.getText().toString())) {
						editPhone.setHint("请输入地点座机或手机号码");
					}
                    editPhone.setOnFocusChangeListener(focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(4, editPhone, new MyOnTextChangeListener());
                    break;

                case 4:
                    // The category label is kept so that the category picker's onComplete callback
                    // can show the chosen value.
                    lblType = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblType1");
                    break;

                case 6:
                    String tips = getString(R.string.feedback_image_tips_loc);
                    setupImageItem(layer, mListener, tips);
                    break;

                case 8:
                	// The issue layer, its bottom line image and its blank view are stored so that
                	// onTextChange can resize them as the multi-line text grows.
                	mLayerQuestion = layer;
                	imgLine5 = (HFImageWidget) layer.findWidgetByName("imgLine5");
                	mBlankView = CldFeedbackUtils.addEmptyView(layer, getContext());
                    editError = CldFeedbackUtils.initEdit(layer, editWidgetError, editError, "edtEditor_ML");
                    editError.setTag("issue");
                    editError.setOnFocusChangeListener(focusChangeLis);
					if (editError != null) {
						editError.setSingleLine(false);
						CldFeedbackUtils.checkValid_RealTime(5, editError, new MyOnTextChangeListener());
					}
                    // The counter label is looked up only once and starts at "0/300". Later
                    // updates come from onTextChange.
                    if (lblNum == null) {
                        lblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
                        if (lblNum != null) {
                            lblNum.setText("0/" + count);
                        }
                    }
                    break;

                case 10:
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    editLink = CldFeedbackUtils.initEdit(layer, editWidgetLink, editLink, "edtNumber");
					editLink.setTag("link");
					editLink.setOnFocusChangeListener(focusChangeLis);
                    CldFeedbackUtils.checkValid_RealTime(3, editLink,
                            new MyOnTextChangeListener());
                    break;
                default:
                    break;
            }
            if (layer != null) {
                // Forces a fresh layout of the rebound row so that changed bounds, such as the map
                // button's width, take effect.
                layer.forceLayout();
                layer.postInvalidate();
            }
            return listItem;
        }

    }

    protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            // Only row 4 (category) reacts to a click. It dereferences all five edit fields, so
            // they must all have been bound by then.
            switch (groupPosition) {
                case 4:
            		CldInputMethodHelper.hideSoftInput(getActivity());
            		editAddress.setCursorVisible(false);
            		editError.setCursorVisible(false);
            		editLink.setCursorVisible(false);
            		editName.setCursorVisible(false);
            		editPhone.setCursorVisible(false);
                    CldFeedbackMgr.getInstance().createPoiTypeMode(new CldFeedbackMgr.FeedBackPOITypeListener() {
                        
                        @Override
                        public void onFailed() {
                            
                        }
                        
                        // The chosen category is stored for submission and shown only when it is
                        // non-empty. The onFailed callback leaves both the stored value and the
                        // label unchanged.
                        @Override
                        public void onComplete(String msg) {
                            category = msg;
                            if (lblType != null && !TextUtils.isEmpty(category)) {
                                lblType.setText(category);
                            }
                        }
                    });
                    break;

                default:
                    break;

            }
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            Intent mReturnIntent = new Intent();
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;

                case WIDGET_ID_BTN_SUBMIT:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // Fields that are not bound yet contribute "" rather than failing.
                    String linkinfo = (editLink == null) ? "" : editLink.getText().toString();
                    String description = (editError == null) ? "" : editError.getText().toString();
                    String name = (editName == null) ? "" : editName.getText().toString();
                    String poiaddr = (editAddress == null) ? "" : editAddress.getText().toString();
                    String poiTel = (editPhone == null) ? "" : editPhone.getText().toString();
                    // 确定经纬点
                    HPDefine.HPWPoint errorpoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                    // For parent types 3 and 10 with no map selection, the original POI's x and y
                    // are used as the error point. Other types keep whatever PoiSpec2HPWPoint
                    // returned for mReturnRPPoint.
                    int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
					if ((parentType == 3 || parentType == 10)
							&& (errorpoint == null) && (mPoiSpec != null)) {
						errorpoint = new HPDefine.HPWPoint();
						errorpoint.x = mPoiSpec.getX();
						errorpoint.y = mPoiSpec.getY();
					}
                    // The POI id and bus line are always empty, so buslines is a one-element list
                    // holding "".
                    final String poiid = "";
                    final String buslinename = "";
                    List<String> buslines = new ArrayList<String>();
                    buslines.add(buslinename);
                    boolean isValid_Name = CldFeedbackUtils.checkValid_Feedback_Name(editName, true);
                    boolean isValid_Addr = true;
                	// The address check is skipped for parent types 3 and 10, matching
                	// updateSubmitStatus, where those types need no point.
                	if (parentType == 3 || parentType == 10) {
                		isValid_Addr = true;
					}else{
						isValid_Addr = CldFeedbackUtils.checkValid_Feedback_Addr(editAddress, true);
					}
                    
					boolean isValid_Tel = CldFeedbackUtils.checkValid_Feedback_Tel(editPhone, true);
					boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(editLink, true);
					if (isValid_Addr && isValid_Name
							&& isValid_Tel && isValid_Link) {
						// Each parent type 1, 2, 3 and 10 has its own submit call. For any other
						// parent type nothing is submitted, even when every check passes.
						int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
						CldLog.p("parent_type---" + parent_type);
						if (parent_type == 1) {
							CldFeedbackUtils.submitFeedback_AppFeedback(mFeedbackType, description, linkinfo, buslines,
									name, poiaddr, poiTel, category, errorpoint, imgPath);
						} else if (parent_type == 2) {
							CldFeedbackUtils.submitFeedback_Searchpage(mFeedbackType, description, linkinfo, buslines,
									name, poiaddr, poiTel, category, errorpoint, imgPath);
						} else if (parent_type == 3) {
							CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType, description, linkinfo, buslines, name,
									poiid, poiaddr, category, errorpoint, imgPath);
						} else if (parent_type == 10) {
							CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType, description, linkinfo, buslines, name,
									poiid, poiaddr, category, errorpoint, imgPath);
						}
					}
                    break;
                // The map button opens the picker with isFirstMap false and the prompt label opens
                // it with true; this flag goes to CldFeedbackPoiSelect.
                case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                	CldInputMethodHelper.hideSoftInput(getActivity());
                	CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner(false));
                    break;
                case WIDGET_ID_LBL_CHOOSEPOINTONMAP:
                	CldInputMethodHelper.hideSoftInput(getActivity());
                	CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner(true));
					break;
                default:
                    break;

            }
            onCtrlClick(widget);
        }
    }

    private HFLabelWidget lblRequired;
    private String category;
    private HFLabelWidget lblType;
    private HFLayerWidget mLayerQuestion;
    private HFImageWidget imgLine5;
    private View mBlankView;
    private HFWidgetBound mapBound;
    private int edtErrorBaseHeight = 0;
    private int lblBaseTop = 0;
    /**
     * Receives map-picker results. The isFirstMap flag is handed to CldFeedbackPoiSelect and read
     * back through isFirstSelect().
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

		public OnPoiSelectedListner(boolean isFirstMap) {
			super(isFirstMap);
		}

		@Override
		public void onPoiselectedResult(final CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
			// A null result is ignored, so the previous point and address stay. The returned
			// debugInfo replaces curAddr unless the user has typed a different address
			// (isLockAddr).
			if (mReturnPoiSpec != null) {
				mReturnRPPoint = mReturnPoiSpec;
				if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {
					curAddr = mReturnRPPoint.debugInfo;
				}
				CldLog.p("onPoiselected---curAddr--" + curAddr);
				// UI work is posted to the main looper. Rebuilding the list rebinds the address
				// row, and updateSubmitStatus(true) then writes curAddr into it and sets reFlag.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mList != null) {
							boolean isEmptyName = TextUtils.isEmpty(mReturnRPPoint.name);
							isShowClickOn = isFirstSelect() && isEmptyName;
							mList.notifyDataChanged();
							updateSubmitStatus(true);
						}
					}
				});
				
			}
		}
	}
    /**
     * Consumes every touch event it sees, so the field or row it is attached to never starts
     * editing through touch. Only ACTION_DOWN opens the picker (isFirstMap false), and it does
     * nothing once reFlag is set.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				
			} else if(event.getAction() == MotionEvent.ACTION_DOWN){
				if (reFlag) {
					return true;
				}
				CldInputMethodHelper.hideSoftInput(getActivity());
            	CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner(false));
			}
			
			return true;
		}
	};
	private boolean reFlag = false;

	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
        @Override
        public void onTextChange(EditText editText) {
        	// Text callbacks that arrive while the mode is not attached are dropped before they
        	// touch any widget.
        	if(!isAdded()){
        		return;
        	}
            if (editText.equals(editError)) {
                if (editError.length() <= count) {
                    if (editError.length() == 0) {
                        lblNum.setText("0/" + count);
                    } else {
                        lblNum.setText(editError.length() + "/" + count);
                    }
                }
                if (editError.length() > count) {
                    if (lblNum != null) {
                        lblNum.setText(editError.length() + "/" + count);
                    }
                }
                // The issue layer is measured again so that its bottom line image sits flush with
                // the new height: top equals measured height minus image height, so 200 and 2 give
                // 198.
                HFModesManager.measureView(editError);
				if (mLayerQuestion != null) {
					HFModesManager.measureView(mLayerQuestion);
					if (imgLine5 != null) {
						HFWidgetBound boundImg = imgLine5.getBound();
						if (boundImg != null) {
							boundImg.setTop(mLayerQuestion.getMeasuredHeight() - (boundImg.getHeight()));
							imgLine5.setBound(boundImg);
						}
					}

					// If no blank view was stored when row 8 was bound, a child tagged "text" is
					// used instead. Its height is then set to match the measured layer.
					if (mBlankView == null) {

						View view = mLayerQuestion.findViewWithTag("text");
						if (view != null && view instanceof TextView) {
							mBlankView = (TextView) view;
						}
					}
					if (mBlankView != null) {
						AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) mBlankView.getLayoutParams();
						if (lParams == null) {
							lParams = new AbsoluteLayout.LayoutParams(mLayerQuestion.getWidth(),
									mLayerQuestion.getHeight(), 0, 0);

						}
						lParams.height = mLayerQuestion.getMeasuredHeight();
						mBlankView.setLayoutParams(lParams);
					}
				}
            } else if (editText == editName) {
            	curName = editName.getText().toString();
            }else if (editText == editAddress) {
            	curAddr = editAddress.getText().toString();
            	isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(curAddr) && !curAddr.equals(mReturnRPPoint.debugInfo);
            }
            // Runs on every text change without rewriting the address, so the text being typed is
            // not overwritten.
            updateSubmitStatus(false);
        }
        
        @Override
		public boolean isInputValid(EditText editText, String newInput) {
        	boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
        	if ((editText != editError) && hasEmoji){
        		return false;
        	}else{
        		if (editText == editPhone) {
        			return newInput.matches("^\\d+$");//匹配输入的数字，非数字则返回false
        		}else{
        			return true;
        		}
        	}
        }
    }
    
	/**
	 * Set in onTextChange and read in onPoiselectedResult to stop a map result from overwriting an
	 * address the user typed.
	 */
	private boolean isLockAddr;
	/**
	 * Finds the field from the tag set in getGroupData ("name", "address", "phone", "issue",
	 * "link") and shows its cursor only while it has focus.
	 */
	View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        	CldLog.i("==eddonFocusChange==" + v.getTag());
            EditText temp = null;
            if (v.getTag().equals("name")) {
            	temp = editName;
            } else if (v.getTag().equals("address")) {
            	temp = editAddress;
            } else if (v.getTag().equals("phone")) {
            	temp = editPhone;
            } else if (v.getTag().equals("issue")) {
            	temp = editError;
            } else if (v.getTag().equals("link")) {
            	temp = editLink;
            }
            if (hasFocus) {
				temp.setCursorVisible(true);
			}else{
				temp.setCursorVisible(false);
			}
        }
    };

}
