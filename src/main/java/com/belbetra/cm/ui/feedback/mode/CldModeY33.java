/*
 * Builds a feedback form as a 13-row expandable list and submits it. HMIListAdapter binds each
 * row's widgets to fields of the mode: name, a location that can be picked on a map, an image row,
 * truck height, width and weight, a restriction checkbox, a description with a character counter,
 * and link info. Rebinding a row re-reads shared state (curName, curAddr, isShowClickOn, reFlag),
 * so the text listeners and the map-selection callback keep that state current and then call
 * notifyDataChanged or updateSubmitStatus. onInit must run getIntentData before initControls,
 * because the parent type read from the intent decides isShowClickOn before the adapter first
 * binds. On submit, the field texts are collected and validated, then sent to one of four
 * CldFeedbackUtils submit methods chosen by parent type.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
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
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The EditText fields are filled only when the adapter binds their rows, so any of them can still
 * be null at submit time; the submit code treats a null field as an empty string.
 */
public class CldModeY33 extends CldModeBaseE {
    private String mFeedbackId;

    /**
     * Layer of the description row (row 10), kept so the text listener can remeasure it and resize
     * its background as the text grows.
     */
    private HFLayerWidget mLayerQuestion;

    /**
     * Ids handed to bindControl and initLayControl; HMIOnCtrlClickListener switches on them, so
     * each must stay distinct.
     */
    private final int WIDGET_ID_BTN_RETURN = 1;
    private final int WIDGET_ID_BTN_SUBMIT = 2;
    private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
    private final int WIDGET_ID_LBL_CHOOSEPOINTONMAP = 4;

    /**
     * The handler switches on this message code, and widget ids are switched on elsewhere, so
     * sharing the value 1 with the return button causes no clash.
     */
    private final int MSG_ID_CHOOSEPOINTONMAP = 1;

    /**
     * Map button bounds taken the first time row 1 is bound. Later binds restore the full width
     * from here or collapse it to 0, so the copy must be taken before any width change is applied.
     */
    private HFWidgetBound mapBound;

    /**
     * The no-argument Handler attaches to the looper of the thread that builds the mode. Touches
     * on the location field reach startChoosePoi through it.
     */
    private AddPicHandler mHandler = new AddPicHandler();
    /**
     * Row count for getGroupCount; rows 2, 4, 9 and 11 fall to the default branch and get no setup
     * in getGroupData.
     */
    private final int LISTNUM = 13;// 列表项数

    private HFButtonWidget mbtnSubmit = null;
    private EditText mEditName = null;// 名称
    private EditText mEditLocation = null;// 位置
    private EditText mEditLink = null; // 路段关联
    private EditText mEditError = null;// 问题描述
    /**
     * Limit shown in the description counter as "n/300"; it only affects the label text, and
     * longer text is still shown, e.g. "305/300".
     */
    private int mCount = 300;
    private HFLabelWidget mLblNum = null;

    /**
     * Read from the intent extra "tag_feedback_key" and also used as the initial name text.
     */
    protected String mFeedbackKey = null;

    /**
     * Stays -1 when the intent lacks the extra. checkParentType_FeedBack maps it to the parent
     * types 1, 2, 3 and 10 that the branches below test.
     */
    private int mFeedbackType = -1;
    /**
     * Taken from CldFeedbackMgr in getIntentData. Parent types 3 and 10 use it for the default
     * address, and at submit for the fallback name, address, uid and coordinates.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec;
    /**
     * curName and curAddr hold the name and location text across row rebinds;
     * MyOnTextChangeListener and the map-selection callback update them.
     */
    private String curName;
    private String curAddr;
    /**
     * When true, the location field shows the green prompt "地图选点", a touch on it opens map
     * selection, and the map button is collapsed to zero width. It is set for parent types 1 and 2
     * and recomputed after each map selection.
     */
    private boolean isShowClickOn = false;
    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
    private HMIListAdapter mAdapter = new HMIListAdapter();

    /**
     * Group-only adapter with no child rows. getGroupData runs again on every notifyDataChanged,
     * so each bind fetches the widgets again and registers its listeners again.
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public int getChildCount(int groupPos) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPos, View itemView) {
            // Every row view is assumed to be an HFLayerWidget; a different view type would throw
            // ClassCastException here.
            HFLayerWidget layItem = (HFLayerWidget) itemView;
            // The row layer takes focus only when none of its child views wants it, so the edit
            // fields inside can still be focused.
            layItem.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupPos) {
            case 0:// 名称
                CldFeedbackUtils.addEmptyView(layItem, getContext());
                HFEditWidget widget = (HFEditWidget) CldModeUtils.findWidgetByName(layItem, "edtText");

                if (widget != null) {
                    // Restoring curName keeps typed text when the row is rebound after returning
                    // from map selection.
                    widget.setText((TextUtils.isEmpty(curName) ? "" : curName));// 默认填充内容
                    mEditName = (EditText) widget.getObject();
                    mEditName.setTag("name");
                    mEditName.setOnFocusChangeListener(focusChangeLis);
                    // The MyOnTextChangeListener passed here keeps curName current and
                    // re-evaluates the submit button on each change.
                    CldFeedbackUtils.checkValid_RealTime(0, mEditName, new MyOnTextChangeListener());
                }
                break;
            case 1:
                CldFeedbackUtils.addEmptyView(layItem, getContext());
                HFEditWidget widget2 = null;
                if (0 == 0) {
                    widget2 = (HFEditWidget) CldModeUtils.findWidgetByName(layItem, "edtText2");
                    if (widget2 != null) {
                        mEditLocation = (EditText) widget2.getObject();
                        mEditLocation.setTag("location");
                        mEditLocation.setOnFocusChangeListener(focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(1, mEditLocation, new MyOnTextChangeListener());
                    }
                }
                HFLabelWidget lblClickOn = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblClickOn");
                HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils.findWidgetByName(layItem, "btnMap");
                HFLabelWidget widget1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblRed1");
                // The button and the label share mListener; the label id calls
                // startChoosePoi(true) and the button id calls startChoosePoi(false).
                CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, layItem, "btnMap", mListener);
                CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP, layItem, "lblClickOn", mListener);
                CldFeedbackUtils.resetBtnMapBg(layItem);
                CldModeUtils.setWidgetVisible(false, lblClickOn);

                CldModeUtils.setWidgetVisible(true, widget2);

                HFWidgetBound bound = btnMap.getBound();

                // Only the first non-null bound is recorded, so a zero width set on a later bind
                // is not recorded as the original width.
                if (mapBound == null && bound != null) {
                    mapBound = new HFWidgetBound(bound.getLeft(), bound.getTop(), bound.getWidth(), bound.getHeight());
                }
                if (mapBound != null) {
                    if (!isShowClickOn) {
                        btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), mapBound.getWidth(), mapBound.getHeight()));
                    } else {
                        // Zero width keeps the button in the layout but not visible while the
                        // field itself acts as the map prompt.
                        btnMap.setBound(new HFWidgetBound(mapBound.getLeft(), mapBound.getTop(), 0, mapBound.getHeight()));
                    }
                }
                int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                if (mEditLocation != null) {
                    // Sets the field text to the map prompt or to curAddr and installs a touch
                    // listener that opens map selection once per bind.
                    setEditClickListener(mEditLocation);
                    // For parent types 3 and 10 the address comes from the POI, so the hint asks
                    // for input instead of requiring it.
                    if (parent_type == 3 || parent_type == 10) {
                        String hint = CldNaviUtil.getString(R.string.feedback_input_addr);
                        mEditLocation.setHint(hint);
                    }

                }

                // A view has only one touch listener, so while reFlag is false this replaces the
                // listener setEditClickListener just installed. Once updateSubmitStatus has
                // written an address back, reFlag is true and that earlier listener is left in
                // place.
                if (!reFlag) {
                    mEditLocation.setOnTouchListener(onTouchListener);
                    layItem.setOnTouchListener(onTouchListener);
                }
                break;
            
            case 3:
                // refreshList reuses the same road tips when it rebuilds this image row.
                String tips = getString(R.string.feedback_image_tips_road);
                setupImageItem(layItem, mListener, tips);
                break;

           
            case 5:// 货车选项----高
                CldFeedbackUtils.addEmptyView(layItem, getContext());

                HFEditWidget mEditText1 = (HFEditWidget) CldModeUtils.findWidgetByName(layItem, "edtText1");

                if (mEditText1 != null) {
                    edtText1 = (EditText) mEditText1.getObject();
                    edtText1.setTag("height");
                    // The numeric decimal input type lets the keyboard accept digits and a point;
                    // length and decimal limits are applied by MyFocusChangeListener.
                    edtText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // A new listener is created on each bind, but the text watcher it attaches is
                    // added only once per field through mWatchedEdits.
                    edtText1.setOnFocusChangeListener(new MyFocusChangeListener());
                }

                // A tap anywhere on the row focuses the field and sets getFocusFromOut, so the
                // focus listener opens the keyboard.
                clickAndGetFocus(layItem, edtText1);
                break;

            case 6:// 货车选项----宽
                HFEditWidget mEditText2 = (HFEditWidget) CldModeUtils.findWidgetByName(layItem, "Edit1");
                if (mEditText2 != null) {
                    edit1 = (EditText) mEditText2.getObject();
                    edit1.setTag("width");
                    edit1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edit1.setOnFocusChangeListener(new MyFocusChangeListener());
                }
                clickAndGetFocus(layItem, edit1);
                break;

            case 7:// 货车选项----重
                HFEditWidget mEditText3 = (HFEditWidget) CldModeUtils.findWidgetByName(layItem, "edtText3");
               
                if (mEditText3 != null) {
                    edtText3 = (EditText) mEditText3.getObject();
                    edtText3.setTag("weight");
                    edtText3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    edtText3.setOnFocusChangeListener(new MyFocusChangeListener());
                }
                clickAndGetFocus(layItem, edtText3);
                break;

            case 8:// 限行原因
                HFButtonWidget btnChoose1 = (HFButtonWidget) CldModeUtils.findWidgetByName(layItem, "btnChoose1");
                hfimgWidget = (HFImageListWidget) CldModeUtils.findWidgetByName(layItem, "imgChoose1");
                // A click on btnChoose1 toggles isLimitTruck and shows one of these two drawables
                // on the image list.
                noCheckIcon = new HFDynamicDrawable(hfimgWidget, 42820, false, null);
                checkIcon = new HFDynamicDrawable(hfimgWidget, 42821, false, null);
                btnChoose1.setOnClickListener(new HFImageOnWidgetClickInterface());
                break;
      
            case 10:
                // Saved for MyOnTextChangeListener, which remeasures this layer and moves the
                // divider and background as the description grows.
                mLayerQuestion = layItem;
                imgLine5 = (HFImageWidget) layItem.findWidgetByName("imgLine5");
                mBlankView = CldFeedbackUtils.addEmptyView(layItem, getContext());
                HFEditWidget hf;
                if (0 == 0) {
                    hf = (HFEditWidget) CldModeUtils.findWidgetByName(layItem, "edtEditor_ML");
                    ((EditText) hf.getObject()).setHint("请描述其他详细信息，如限行对象、时段、车牌号等");
                    if (hf != null) {
                        mEditError = (EditText) hf.getObject();
                        mEditError.setTag("issue");
                        mEditError.setOnFocusChangeListener(focusChangeLis);
                        if (mEditError != null) {
                            // Multi-line input lets the description wrap and grow, which the text
                            // listener then follows with the row height.
                            mEditError.setSingleLine(false);
                            CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
                        }
                    }
                }
                // The counter label is looked up only on the first bind; later binds keep that
                // first label object.
                if (mLblNum == null) {
                    mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layItem, "lblPages");
                    if (mLblNum != null) {
                        mLblNum.setText("0/" + mCount);
                    }
                }
                // 分割线高度置0
                if (imgLine5 != null) {
                    HFWidgetBound boundImg = imgLine5.getBound();
                    if (boundImg != null) {
                        boundImg.setHeight(0);
                        imgLine5.setBound(boundImg);
                    }
                }

                break;
            case 12:// 路段--连接信息
                CldFeedbackUtils.addEmptyView(layItem, getContext());

                // Reuses the local declared in case 0: the whole switch body is one scope, so the
                // name is in scope here even when case 0 did not run.
                widget = null;
                if (0 == 0) {
                    widget = (HFEditWidget) CldModeUtils.findWidgetByName(layItem, "edtNumber");
                    if (widget != null) {
                        mEditLink = (EditText) widget.getObject();
                        mEditLink.setTag("link");
                        mEditLink.setOnFocusChangeListener(focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
                    }
                }
                break;
            default:
                break;
            }

            return itemView;
        }

        @Override
        public View getChildData(int groupPos, int childPos, View itemView) {
            return null;
        }

    }

    /**
     * Handles all four control ids, then always forwards the widget to onCtrlClick, including
     * after a submit.
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfWidget) {
            Intent intent = new Intent();
            switch (hfWidget.getId()) {
            case WIDGET_ID_BTN_RETURN:
                // Hiding the keyboard before returnMode keeps it from staying open over the
                // previous mode.
                CldInputMethodHelper.hideSoftInput(getActivity());
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_SUBMIT:
                CldInputMethodHelper.hideSoftInput(getActivity());
                // 设置反馈信息 .

                // 道路信息
                String linkinfo = mEditLink == null ? "" : mEditLink.getText().toString();
                // 问题描述
                String description = mEditError == null ? "" : mEditError.getText().toString();
                // The checkbox state travels only as this text prefix on the description.
                if (isLimitTruck) {
                    description = "有货车限行|" + description;
                }

                // 名称
                String name = mEditName == null ? "" : mEditName.getText().toString();
                // 位置
                String poiaddr = mEditLocation == null ? "" : mEditLocation.getText().toString();
                // 货车选项-----高
                String height = edtText1 == null ? "" : edtText1.getText().toString();
                float truckHeight = CldNumber.parseFloat(height);
                // 货车选项-----宽
                String width = edit1 == null ? "" : edit1.getText().toString();
                float truckWidth = CldNumber.parseFloat(width);
                // 货车选项-----重
                String weight = edtText3 == null ? "" : edtText3.getText().toString();
                float truckWeight = CldNumber.parseFloat(weight);
                String buslinename = "";

                String poiTel = "";
                String category = "";
                // Converts the map-selected point. When there is none, parent types 3 and 10 fall
                // back to the coordinates of mPoiSpec; other types submit with a null point.
                HPDefine.HPWPoint errorpoint = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
                int parentType = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                if ((parentType == 3 || parentType == 10) && errorpoint == null && mPoiSpec != null) {
                    errorpoint = new HPDefine.HPWPoint();
                    errorpoint.x = mPoiSpec.getX();
                    errorpoint.y = mPoiSpec.getY();
                }

                // The submit calls take a bus-line list; here it always has one element, an empty
                // string.
                List<String> buslines = new ArrayList<String>();

                buslines.add(buslinename);

                // first check valid
                boolean isValid_Name;
                isValid_Name = CldFeedbackUtils.checkValid_Feedback_Name(mEditName, true);
                boolean isValid_Addr;
                // For types 3 and 10 the address comes from point selection, so its format is not
                // checked.
                if (parentType == 3 || parentType == 10) {
                    isValid_Addr = true; // 地址是选点，不存在格式输入非法
                } else {
                    isValid_Addr = CldFeedbackUtils.checkValid_Feedback_Addr(mEditLocation, true);
                }

                boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);

                // All three checks must pass; if one fails, none of the submit branches runs.
                if (isValid_Addr && isValid_Name && isValid_Link) {
                    int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                    CldLog.p("parent_type---" + parent_type);

                    // Types 1 and 2 pass poiTel. Types 3 and 10 pass the POI uid in its place and
                    // fill an empty name or address from mPoiSpec. Any other parent type submits
                    // nothing.
                    if (parent_type == 1) {// 常规反馈
                        CldFeedbackUtils.submitFeedback_AppFeedback(mFeedbackType, description, linkinfo, buslines, name,
                                poiaddr, poiTel, category, errorpoint, imgPath, truckHeight, truckWidth, truckWeight);
                    } else if (parent_type == 2) {// 搜索页
                        CldFeedbackUtils.submitFeedback_Searchpage(mFeedbackType, description, linkinfo, buslines, name, poiaddr,
                                poiTel, category, errorpoint, imgPath, truckHeight, truckWidth, truckWeight);
                    } else if (parent_type == 3) {// 新增
                        if (TextUtils.isEmpty(poiaddr)) {
                            poiaddr = mPoiSpec == null ? "" : mPoiSpec.address;
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = mPoiSpec == null ? "" : mPoiSpec.name;
                        }
                        String poiid = mPoiSpec == null ? "" : mPoiSpec.uid;
                        CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType, description, linkinfo, buslines, name, poiid,
                                poiaddr, category, errorpoint, imgPath, truckHeight, truckWidth, truckWeight);
                    } else if (parent_type == 10) {
                        if (TextUtils.isEmpty(poiaddr)) {
                            poiaddr = mPoiSpec == null ? "" : mPoiSpec.address;
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = mPoiSpec == null ? "" : mPoiSpec.name;
                        }
                        String poiid = mPoiSpec == null ? "" : mPoiSpec.uid;
                        CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType, description, linkinfo, buslines, name, poiid,
                                poiaddr, category, errorpoint, imgPath, truckHeight, truckWidth, truckWeight);
                    }
                }

                break;

            case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
                startChoosePoi(false);
                break;
            case WIDGET_ID_LBL_CHOOSEPOINTONMAP:
                startChoosePoi(true);
                break;
            default:
                break;
            }
            // Runs for every id, after the switch has finished.
            onCtrlClick(hfWidget);
        }

    }

    /**
     * True once the user has typed a location that is non-empty and differs from the selected
     * point's debugInfo. Later map results then keep the typed text instead of replacing curAddr.
     */
    private boolean isLockAddr;
    /**
     * Set by a row tap in clickAndGetFocus and cleared by MyFocusChangeListener after it opens the
     * keyboard, so the keyboard opens only for focus gained that way.
     */
    private boolean getFocusFromOut;
 

    /**
     * Missing extras leave mFeedbackKey and mFeedbackId null and mFeedbackType -1. For parent
     * types 3 and 10, curAddr joins the POI name and address with no separator, e.g. name "A" and
     * address "B" give "AB"; with no POI it is "".
     */
    private void getIntentData() {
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

    @Override
    protected String getModeName() {
        return "Y33.lay";
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);

        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // isShowClickOn has to be set before setAdapter, because the first bind of row 1 reads it.
        mList = (HFExpandableListWidget) findWidgetByName("ListRoad");
        if (mList != null) {
            int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
            if (parent_type == 2 || parent_type == 1) {
                isShowClickOn = true;
            }
            mList.setAdapter(mAdapter);
            mList.notifyDataChanged();
            // Called after the rows are bound, so mEditName and mEditLocation exist, and with true
            // so curAddr is written into the location field.
            updateSubmitStatus(true);
            ((ExpandableListView) mList.getObject()).setPadding(0,0,0,CldModeUtils.getScaleY(30));
            ((ExpandableListView) mList.getObject()).setClipToPadding(false);
        }

        return true;
    }

    private void updateDataStatus() {
        CldLog.p("updateDataStatus-----curName--" + curName + "curAddr" + curAddr);
        if (mEditLocation != null) {
            mEditLocation.setText(curAddr);
        }
    }

    /**
     * Types 3 and 10 count as having a point. Other types need a map-selected point and non-empty
     * location text. Submit is enabled only when the name is non-empty as well: e.g. type 1 with
     * name "x" and no map point stays disabled.
     */
    private void updateSubmitStatus(boolean isUpdateData) {
        boolean mHasPoint = false;
        boolean mNeedParam = false;
        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
        if (parent_type == 3 || parent_type == 10) {
            mHasPoint = true;
        } else {
            mHasPoint = mReturnRPPoint != null && mEditLocation != null && mEditLocation.length() > 0;

            mNeedParam = true;
        }
        if (mEditName != null) {
            if (mEditName.length() > 0 && mHasPoint) {
                mbtnSubmit.setEnabled(true);
            } else {
                mbtnSubmit.setEnabled(false);
            }
            if (mEditName.length() == 0) {
                String hint_name = CldNaviUtil.getString(R.string.feedback_input_need_name);
                mEditName.setHint(hint_name);
            }
        }
        if (mEditLocation != null && mEditLocation.length() == 0) {
            String s = mNeedParam ? CldNaviUtil.getString(R.string.feedback_input_need_addr) : CldNaviUtil
                    .getString(R.string.feedback_input_addr);
            mEditLocation.setHint(s);
        }
        // The text listener passes false, so only the init and map-result paths write curAddr into
        // the field. Setting reFlag here stops onTouchListener from opening the map on later
        // touches.
        if (isUpdateData) {
            CldLog.p("updateDataStatus-----curName--" + curName + "curAddr" + curAddr);
            if (mEditLocation != null && !TextUtils.isEmpty(curAddr)) {
                reFlag = true;
                mEditLocation.setText(curAddr);
            }
        }
    }

    /**
     * Last point returned by map selection; null until the first result arrives.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint;
    private void startChoosePoi(boolean isFirstFlag) {
        CldInputMethodHelper.hideSoftInput(getActivity());
        // Passes the previous point and the intent's POI so selection can start from them; the
        // result arrives in OnPoiSelectedListner.
        CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec,
                                                      new OnPoiSelectedListner(isFirstFlag));
    }

    public void clickAndGetFocus(HFLayerWidget layout, final EditText et) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The flag has to be set before requestFocus, because MyFocusChangeListener runs
                // during that call and checks it.
                getFocusFromOut = true;
                et.requestFocus();
                et.setFocusable(true);
                et.requestFocusFromTouch();
            }
        });

    }

    @Override
    protected boolean onInit() {
        // Reads the intent before initControls, because the parent type decides isShowClickOn and
        // hints before the first bind.
        CldFeedbackUtils.adjustSoftInputMode(getActivity());
        getIntentData();
        initControls();
        return super.onInit();
    }

    /**
     * Returns a path in the app parameter directory under "cache/camera/", named IMG_ followed by
     * the date and time to the second plus ".jpg". The quoted 'IMG' is literal text in the
     * pattern. Two calls in the same second give the same name. A missing trailing slash on the
     * base path is added first.
     */
    protected String getPhotoFileName() {
        String appPath = CldNaviCtx.getAppParamFilePath();
        if (!appPath.endsWith("/")) {
            appPath += "/";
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

    private View mBlankView;

  

    /**
     * 设置Edit点击跳转地图方法
     * 
     * @param mAddrEdit
     */
    private void setEditClickListener(EditText mAddrEdit) {
        if (mAddrEdit != null) {
            if (isShowClickOn) {
                mAddrEdit.setText("地图选点");
                int color_green = Color.parseColor("#00c670");
                mAddrEdit.setTextColor(color_green);
            } else {
                mAddrEdit.setText(curAddr);
                int color_gray = Color.parseColor("#777777");
                mAddrEdit.setTextColor(color_gray);
            }
            isLock = false;
            mAddrEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isShowClickOn && !isLock) {
                        isLock = true;
                        mHandler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Reset only in setEditClickListener, so after the first touch further touches do nothing
     * until the row is rebound.
     */
    private boolean isLock = false;// 防止双跳

    /**
     * Handles only MSG_ID_CHOOSEPOINTONMAP and opens map selection with the first-select flag
     * true; other codes go straight to the base Handler.
     */
    class AddPicHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int temp = msg.what;
            switch (temp) {
            case MSG_ID_CHOOSEPOINTONMAP:
                startChoosePoi(true);
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Toggles isLimitTruck and sets the same drawable for all four drawable states, so the image
     * does not change while pressed.
     */
    private class HFImageOnWidgetClickInterface implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfWidget) {

            if (isLimitTruck) {
                isLimitTruck = false;
                hfimgWidget.resetStateListDrawable(noCheckIcon, noCheckIcon, noCheckIcon, noCheckIcon);
            } else {
                isLimitTruck = true;
                hfimgWidget.resetStateListDrawable(checkIcon, checkIcon, checkIcon, checkIcon);
            }
        }
    }

    /**
     * The flag given to the constructor goes to CldFeedbackPoiSelect and is read back by
     * isFirstSelect when a result arrives.
     */
    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

        public OnPoiSelectedListner(boolean isFirstMap) {
            super(isFirstMap);
        }
        
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
            if (mReturnPoiSpec != null) {
                // The point and curAddr are updated at once, before the list refresh posted below,
                // so the rebind reads the new values.
                mReturnRPPoint = mReturnPoiSpec;
                if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo) && !isLockAddr) {
                    curAddr = mReturnRPPoint.debugInfo;
                }
                // Posting to the main looper runs the list refresh and the widget changes on the
                // UI thread, whichever thread delivers the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mList != null) {
                            boolean isEmptyName = TextUtils.isEmpty(mReturnRPPoint.debugInfo);
                            // The map prompt stays on only for a first selection whose result has
                            // no debugInfo; otherwise the field shows the address text.
                            isShowClickOn = isFirstSelect() && isEmptyName;
                            mList.notifyDataChanged();
                            updateSubmitStatus(true);
                        }
                    }
                });
            }
        }
    }

    private HFImageWidget imgLine5;
    private HFImageListWidget hfimgWidget;
    private HFDynamicDrawable noCheckIcon;
    private HFDynamicDrawable checkIcon;
    private boolean isLimitTruck = false;// 货车限行

   
   

    private EditText edit1;
    /**
     * These statics are shared by every instance and by all three truck fields. MAX_Cont caps the
     * digits before the point: 1 for height and width, 2 for weight, set when a field's focus
     * changes.
     */
    public static String textInput = "";
    public static int PONTINT_LENGTH = 2;
    public static int MAX_Cont = 2;// 货车MAX长度
    private EditText edtText1;

    private EditText edtText3;
    // 输入框获取焦点及获取焦点后处理
    EditText editText = null;// 取得焦点的editext
    /**
     * The focus listener runs on every focus change, and this list keeps each field to a single
     * TextWatcher.
     */
    private final List<EditText> mWatchedEdits = new ArrayList<EditText>();

    /**
     * Shows the cursor only while one of the four tagged fields has focus.
     */
    View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText et = null;
            CldLog.i("==eddonFocusChange==" + v.getTag());
            if (v.getTag().equals("name")) {
                et = mEditName;
            } else if (v.getTag().equals("issue")) {
                et = mEditError;
            } else if (v.getTag().equals("location")) {
                et = mEditLocation;
            } else if (v.getTag().equals("link")) {
                et = mEditLink;
            }

            if (hasFocus) {
                et.setCursorVisible(true);
            } else {
                et.setCursorVisible(false);
            }
        }
    };

    // 位置输入框按下时跳转地图选点
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                CldLog.i("Y33", "==MotionEvent.ACTION_UP==");
            } else if (event.getAction() == MotionEvent.ACTION_DOWN && !reFlag) {
                startChoosePoi(false);
            }
            return true;
        }
    };

    private boolean reFlag = false;// 回退重置flag

    /**
     * 输入框获取焦点(直接用onfocuschang会出现在选点返回后，获取焦点会触发该方法，键盘会弹出)
     * 
     * @ClassName: MyFocusChangeListener
     */

    private class MyFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CldLog.v("==MyFocusChangeListener==" + v.getTag());
            if (hasFocus && getFocusFromOut) {
                CldFeedbackUtils.adjustSoftInputMode(getActivity());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, 0);
                getFocusFromOut = false;
            }
            if (v.getTag().equals("height")) {
                editText = edtText1;
                MAX_Cont = 1;
            } else if (v.getTag().equals("width")) {
                editText = edit1;
                MAX_Cont = 1;
            } else if (v.getTag().equals("weight")) {
                editText = edtText3;
                MAX_Cont = 2;
            }

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // 收起键盘
                    if (actionId == EditorInfo.IME_NULL) {
                        // 响应返回键
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        return true;
                    }

                    return false;
                }
            });

            if (!mWatchedEdits.contains(editText)) {
            mWatchedEdits.add(editText);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    CldLog.v("==onTextChanged:" + s.toString() + "start=" + start + "----before=" + before + "*****count="
                            + count);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    CldLog.v("==beforeTextChanged:" + s.toString() + "start=" + start + "----count=" + count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    CldLog.v("==onTextChanged:arg0=" + s.toString());
                    editText.setTextColor(Color.BLACK);

                    if (editText.getTag().equals("weight")) {
                        MAX_Cont = 2;
                    }
                    textInput = s.toString();
                    int index = textInput.indexOf(".");
                    // 包含.
                    if (textInput.contains(".")) {

                        // Keeps the point and two decimals, e.g. "1.234" becomes "1.23". The
                        // literal 3 assumes PONTINT_LENGTH is 2.
                        if (textInput.length() - 1 - index > PONTINT_LENGTH) { // 截取设置小数位长度

                            textInput = (String) textInput.subSequence(0, index + 3);
                            // setText runs this watcher again; on that pass the text is within
                            // limits, so no further change is made.
                            editText.setText(textInput);
                        }

                        // When the integer part is longer than MAX_Cont, the next two steps keep
                        // only the last MAX_Cont digits before the point. For example "12.3" with
                        // MAX_Cont 1 becomes "2.3", and "123.4" with MAX_Cont 2 becomes "23.4".
                        if (index > MAX_Cont) {
                            textInput = (String) textInput.subSequence(index - MAX_Cont - 1, textInput.length());
                            textInput = (String) textInput.subSequence(1, textInput.length());
                            editText.setText(textInput);
                        }
                    } else {
                        // Without a point the text is cut to the first MAX_Cont digits, e.g.
                        // weight "123" becomes "12".
                        if (textInput.length() > MAX_Cont) {
                            textInput = (String) textInput.subSequence(0, MAX_Cont);
                            editText.setText(textInput);
                        }
                    }
                    // Moves the cursor to the end after any rewrite; otherwise setText would leave
                    // it at the start.
                    editText.setSelection(textInput.length());
                }
            });
            }

            if (!hasFocus) {

                CldInputMethodHelper.hideSoftInput(getActivity());
                // Strips one leading zero: "05" becomes "5", "0" is kept, "03.5" becomes "3.5",
                // and "0.5" stays because its point is at index 1.
                String firstStr = "";// 小数点前第一位
                if (textInput.length() > 0) {
                    firstStr = textInput.substring(0, 1);
                }
                // 包含.
                if (textInput.contains(".")) {
                    int dotIndex = textInput.indexOf(".");
                    if (dotIndex > 1 && firstStr.equals("0")) {
                        textInput = textInput.substring(1);
                        editText.setText(textInput);
                    }
                } else // 不包含.
                {
                    if (firstStr.equals("0")) {
                        if (textInput.equals("0")) {
                            editText.setText(textInput);
                        } else {
                            textInput = textInput.substring(1);
                            editText.setText(textInput);
                        }
                    }
                }

                if (textInput.contains(".")) {
                    // 如果文本中包含点“.”，如果长度-点“.”的个数==2，则在后面添加一个数。
                    int length = textInput.length();// 输入字符串长度
                    // length and index are taken before the "0" prefix is added. So ".3" (length
                    // 2, index 0) is padded to "0.30", while ".03" passes neither padding test and
                    // is written back as "0.03" when the prefix is added.
                    int index = textInput.indexOf(".");// 小数点位置
                    // 第一个位置为点(.) 如.03默认为0.03
                    if (textInput.startsWith(".")) {
                        textInput = "0" + textInput;// 0+.03
                        editText.setText(textInput);
                    }

                    if ((length - index) == 1) {// 如果输入是5.小数点位数（小数点位数不够补零功能）
                        editText.setText(textInput + "00");

                    } else if ((length - index) == 2) {

                        editText.setText(textInput + "0");

                    }
                } else // 不包含.
                {

                    // Whole numbers get two decimals, e.g. "5" becomes "5.00"; empty text stays
                    // empty.
                    if (!textInput.equals("")) {
                        editText.setText(textInput + ".00");
                    }
                }

            }

        }
    }

    /**
     * isAdded guards every update, so text changes after the mode is detached are ignored.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editText) {
            if (isAdded()) {
                if (editText == mEditError) {
                    // 更新字数统计
                    if (mEditError.length() <= mCount) {
                        if (mEditError.length() == 0) {
                            mLblNum.setText("0/" + mCount);
                        } else {
                            mLblNum.setText(mEditError.length() + "/" + mCount);
                        }
                    }
                    // Past the limit the counter still shows the real length, e.g. "305/300"; it
                    // does not trim the text.
                    if (mEditError.length() > mCount && mLblNum != null) {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                    HFModesManager.measureView(mEditError);
                    if (mLayerQuestion != null) {
                        HFModesManager.measureView(mLayerQuestion);
                        if (imgLine5 != null) {
                            HFWidgetBound boundImg = imgLine5.getBound();
                            if (boundImg != null) {
                                // The divider's height was set to 0 when the row was bound, so
                                // this places it at the layer's measured bottom, e.g. a measured
                                // height of 200 gives a top of 200.
                                boundImg.setTop(mLayerQuestion.getMeasuredHeight() - boundImg.getHeight());
                                imgLine5.setBound(boundImg);
                            }
                        }
                        if (mBlankView == null) {
                            View view = mLayerQuestion.findViewWithTag("text");
                            if (view != null && view instanceof TextView) {
                                mBlankView = (TextView) view;
                            }
                        }
                        // 背景高度跟随输入内容
                        if (mBlankView != null) {
                            AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) mBlankView.getLayoutParams();
                            if (lParams == null) {
                                lParams = new AbsoluteLayout.LayoutParams(mLayerQuestion.getWidth(),
                                        mLayerQuestion.getHeight(), 0, 0);
                            }
                            // The background view takes the measured layer height, so it grows as
                            // description lines are added.
                            lParams.height = mLayerQuestion.getMeasuredHeight();
                            mBlankView.setLayoutParams(lParams);
                        }
                    }
                } else if (editText == mEditName) {
                    curName = mEditName.getText().toString();
                } else if (editText == mEditLocation) {
                    curAddr = mEditLocation.getText().toString();
                    // Example: the map returned "X" and the user typed "Y", so the lock is set;
                    // clearing the field to "" clears it.
                    isLockAddr = mReturnRPPoint != null && !TextUtils.isEmpty(curAddr)
                            && !curAddr.equals(mReturnRPPoint.debugInfo);
                }
                // Passes false so that only text-driven state (button and hints) is refreshed,
                // without writing curAddr back into the field.
                updateSubmitStatus(false);
            }
        }

        @Override
        public boolean isInputValid(EditText editText, String newInput) {
            boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
            return editText == mEditError || !hasEmoji;
        }
    }

    @Override
    protected boolean refreshList() {
        // Only the image row is refreshed, using the same road tips as row 3.
        boolean refreshed = false;
        // Returns false when layerImgs is null, so nothing is rebuilt.
        if (layerImgs != null) {
            String tips = getString(R.string.feedback_image_tips_road);
            setupImageItem(layerImgs, mListener, tips);
            refreshed = true;
        }
        return refreshed;
    }
}
