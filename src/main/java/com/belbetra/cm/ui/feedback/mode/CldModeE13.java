/*
 * Runs a feedback form for a bus line, laid out as a seven-row list holding a title field, an
 * image picker, a multiline description with a character counter, and a contact field. onInit
 * reads the intent before initControls, because the submit button's starting state depends on the
 * incoming key. The edit fields only exist once the adapter builds their rows; from then on, text
 * listeners update the counter, resize the blank filler behind the description, track the title
 * and re-check whether submit is allowed. Submit validates the title and contact, then sends the
 * collected values to one of four submit functions chosen by the parent type derived from the
 * feedback type. mList, layerImgs, imgPath, setupImageItem and onCtrlClick are inherited from
 * CldModeBaseE.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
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

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeE13 extends CldModeBaseE {

    private final int WIDGET_ID_BTN_RETURN = 1;

    private final int WIDGET_ID_BTN_SUBMIT = 2;

    /**
     * Rows 0 to 6; only rows 0, 2, 4 and 6 are populated in getGroupData, and the rest are left as
     * the layout defines them.
     */
    private final int LISTNUM = 7;

    private HFButtonWidget mbtnSubmit = null;

    //问题标题
    private HFEditWidget mEditWidgetName = null;

    //联系方式
    private HFEditWidget mEditWidgetLink = null;

    //详细描述
    private HFEditWidget mEditWidgetError = null;

    //输入的文字内容
    private EditText mEditName = null;

    private EditText mEditLink = null;

    private EditText mEditError = null;

    //输入字数限制
    private int mCount = 300;

    private HFLabelWidget mLblNum = null;

    /**
     * Starts as the intent's key, prefills the title field, and is overwritten on every title
     * edit, so a rebuilt title row shows the latest text.
     */
    protected String mFeedbackKey = null;

    /**
     * Stays -1 when the intent has no type; it feeds both the hint choice and the submit dispatch
     * through checkParentType_FeedBack.
     */
    private int mFeedbackType = -1;

    private int edtErrorBaseHeight = 0;

    private int lblBaseTop = 0;

    //搜索的POI的对象
    private CldSearchSpec.CldPoiInfo mPoiSpec;

    //返回得到POI点
    private HPRoutePlanAPI.HPRPPosition mReturnRPPoint;

    //反馈ID
    private String mFeedbackId;

    //问题描述内容所在的layer
    private HFLayerWidget mLayerQuestion;

    //问题描述空白填空用view
    private View mBlankView;

    //分隔线
    private HFImageWidget imgLine5;

    /**
     * Each field registers its own instance; onTextChange tells the fields apart by comparing
     * against mEditError and mEditName.
     */
    class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public void onTextChange(EditText editText) {

            // Skips all updates once the fragment is no longer attached to its activity.
            if (!isAdded())
                return;
            if (editText.equals(mEditError)) {
                // For 120 typed characters the label reads "120/300"; at zero it reads "0/300".
                if (mEditError.length() <= mCount) {
                    if (mEditError.length() == 0) {
                        mLblNum.setText("0/" + mCount);
                    } else {
                        mLblNum.setText(mEditError.length() + "/" + mCount);
                    }
                }
                if (mEditError.length() > mCount && mLblNum != null) {
                    mLblNum.setText(mEditError.length() + "/" + mCount);
                }
                // Measures the description and its layer first so that the measured height used
                // below reflects the newly wrapped lines.
                HFModesManager.measureView(mEditError);
                if (mLayerQuestion != null) {
                    HFModesManager.measureView(mLayerQuestion);
                    if (imgLine5 != null) {
                        HFWidgetBound boundImg = imgLine5.getBound();
                        if (boundImg != null) {
                            // Collapses the separator image to zero height each time the text
                            // changes.
                            boundImg.setHeight(0);
                            imgLine5.setBound(boundImg);
                        }
                    }
                    // Falls back to finding the filler by its "text" tag if row 4 has not stored
                    // it yet.
                    if (mBlankView == null) {
                        View view = mLayerQuestion.findViewWithTag("text");
                        if ((view != null) && (view instanceof TextView)) {
                            mBlankView = (TextView) view;
                        }
                    }
                    if (mBlankView != null) {
                        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) mBlankView.getLayoutParams();
                        // With no existing params, the filler starts at the layer's current size
                        // at position 0,0.
                        if (lParams == null) {
                            lParams = new AbsoluteLayout.LayoutParams(mLayerQuestion.getWidth(), mLayerQuestion.getHeight(), 0, 0);
                        }
                        // Stretching the filler to the layer's measured height keeps it covering
                        // the layer as the description grows or shrinks.
                        lParams.height = mLayerQuestion.getMeasuredHeight();
                        mBlankView.setLayoutParams(lParams);
                    }
                }
            }
            if (editText.equals((mEditName))) {
                mFeedbackKey = mEditName.getText().toString();
            }

            // Every change in any watched field re-evaluates whether submit is enabled.
            checkSubmitStatus();
        }

        @Override
        public boolean isInputValid(EditText editText, String newInput) {

            // The description accepts any input, including emoji; the title and contact fields
            // reject input that contains emoji.
            boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
            if (editText == mEditError || !hasEmoji) {
                return true;
            }
            return false;
        }
    }

    private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

    private HMIListAdapter mAdapter = new HMIListAdapter();

    @Override
    protected String getModeName() {
        return "E13.lay";
    }

    @Override
    protected boolean onInit() {
        // Keeps the soft keyboard hidden on entry and pans the window rather than resizing it when
        // the keyboard appears.
        getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getIntentData();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean refreshList() {
        if (layerImgs != null) {
            String tips = getString(R.string.feedback_image_tips_station);
            setupImageItem(layerImgs, mListener, tips);
            return true;
        }
        return false;
    }

    /**
     * @Description: 获取上个页面传递过来的数据
     */

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedbackKey = intent.getStringExtra("tag_feedback_key");
            mFeedbackId = intent.getStringExtra("tag_feedback_id");
            mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
        }
        //本地存的POI搜索的数据结构
        mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
    }

    @Override
    protected boolean initControls() {
        mList = (HFExpandableListWidget) findWidgetByName("ListLine");
        if (mList != null) {
            mList.setAdapter(mAdapter);
        }

        //绑定事件监听器
        bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
        bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, true);

        mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
        // Submit starts disabled without a key; checkSubmitStatus enables it once the title field
        // holds text.
        if (mFeedbackKey == null) {
            mbtnSubmit.setEnabled(false);
        }
        return true;
    }

    /**
     * Enables submit only when the title is non-empty; when it is empty it also sets the "name
     * needed" hint. Nothing happens before row 0 has created mEditName.
     */
    private void checkSubmitStatus() {
        if (mEditName != null) {
            if (mEditName.length() > 0) {
                mbtnSubmit.setEnabled(true);
            } else {
                mbtnSubmit.setEnabled(false);
                //提示信息填写
                if (mEditName.length() == 0) {
                    String hint_name = CldNaviUtil.getString(R.string.feedback_input_need_name);
                    mEditName.setHint(hint_name);
                }
            }
        }
    }

    /**
     * @ClassName: HMIListAdapter
     * @Description: 列表项目管理类
     */
    protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return LISTNUM;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            final HFLayerWidget layer = (HFLayerWidget) listItem;
            //子控件优先获取焦点
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            switch (groupIndex) {
                case 0:
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    //关键字（标题）
                    mEditWidgetName = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtText");
                    if (mEditWidgetName != null) {
                        mEditName = (EditText) mEditWidgetName.getObject();
                        // The tags "name", "issue" and "link" are how focusChangeLis decides which
                        // field's cursor to toggle.
                        mEditName.setTag("name");
                        mEditName.setOnFocusChangeListener(focusChangeLis);

                        if (mEditName != null) {
                            mEditName.setText(mFeedbackKey);
                            //监听输入事件
                            CldFeedbackUtils.checkValid_RealTime(0, mEditName, new MyOnTextChangeListener());

                        }
                        // Called directly after the prefill so the button state matches the
                        // prefilled title without waiting for a text change.
                        checkSubmitStatus();
                    }
                    break;

                case 2: {
                    String tips = getString(R.string.feedback_image_tips_station);
                    setupImageItem(layer, mListener, tips);

                    break;
                }
                case 4:
                    // Kept so the text listener can re-measure this layer and resize the filler
                    // stored from addEmptyView.
                    mLayerQuestion = layer;
                    imgLine5 = (HFImageWidget) layer.findWidgetByName("imgLine4");
                    mBlankView = CldFeedbackUtils.addEmptyView(layer, getContext());
                    mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtEditor_ML");
                    if (mEditWidgetError != null) {
                        mEditError = (EditText) mEditWidgetError.getObject();
                        mEditError.setTag("issue");
                        mEditError.setOnFocusChangeListener(focusChangeLis);
                        if (mEditError != null) {
                            //多行
                            mEditError.setSingleLine(false);
                            CldFeedbackUtils.checkValid_RealTime(5, mEditError, new MyOnTextChangeListener());
                        }

                        //具体的详细描述的文字的提示
                        //1：无线线路详细内容提示，2：搜索页面（线路或者POI）详细内容提示，3：添加兴趣点（公交站点）的详细内容提示 10：预览页（我的位置）
                        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
                        CldLog.p("parent_type---" + parent_type);
                        if (parent_type == 1) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        } else if (parent_type == 2) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        } else if (parent_type == 3) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        } else if (parent_type == 10) {
                            mEditError.setHint("请描述新增线路的详细信息，如首站与末站的名称等");
                        }

                    }
                    // The counter label is looked up only once and reset to "0/300" then, so
                    // rebuilding row 4 does not reset a count already shown.
                    if (mLblNum == null) {
                        mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPages");
                        if (mLblNum != null) {
                            mLblNum.setText("0/" + mCount);
                        }
                    }
                    break;
                case 6:
                    //联系方式
                    CldFeedbackUtils.addEmptyView(layer, getContext());
                    mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtNumber");
                    if (mEditWidgetLink != null) {
                        mEditLink = (EditText) mEditWidgetLink.getObject();
                        mEditLink.setTag("link");
                        mEditLink.setOnFocusChangeListener(focusChangeLis);
                        CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
                    }
                    break;
                default:
                    break;
            }

            return listItem;
        }

    }

    /**
     * Shows the cursor only in the field that currently holds focus, choosing the field by the
     * view's tag.
     */
    View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText et = null;
            CldLog.i("==eddonFocusChange==" + v.getTag());
            if (v.getTag().equals("name")) {
                //名称
                et = mEditName;
            } else if (v.getTag().equals("issue")) {
                //详细问题描述
                et = mEditError;
            } else if (v.getTag().equals("link")) {
                //联系方式
                et = mEditLink;
            }
            if (hasFocus) {
                et.setCursorVisible(true);
            } else {
                et.setCursorVisible(false);
            }
        }
    };

    /**
     * @ClassName: HMIOnCtrlClickListener
     * @Description: 控件监听事件
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            Intent intent = new Intent();
            switch (widget.getId()) {
                case WIDGET_ID_BTN_RETURN:
                    //隐藏键盘
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SUBMIT:

                    //隐藏键盘
                    CldInputMethodHelper.hideSoftInput(getActivity());

                    //联系方式
                    String linkinfo = (mEditLink == null) ? "" : mEditLink.getText().toString();

                    //详细描述
                    String description = (mEditError == null) ? "" : mEditError.getText().toString();

                    //标题（兴趣点名称）
                    String buslinename = (mEditName == null) ? "" : mEditName.getText().toString();

                    String name = buslinename;
                    //公交站点的错误坐标信息
                    HPDefine.HPWPoint errorpoint = (mReturnRPPoint == null) ? null : mReturnRPPoint.getPoint();

                    //搜索返回得到的地址信息
                    String poiaddr = (mPoiSpec == null) ? "" : mPoiSpec.address;

                    //搜索返回得到的POIid
                    String poiid = (mPoiSpec == null) ? "" : mPoiSpec.uid;

                    //电话
                    String poiTel = "";

                    //公交线路内容
                    List<String> buslines = new ArrayList<String>();
                    String buslineName = "";
                    buslines.add(buslineName);

                    String category = "";

                    //联系方式合法，标题合法才提交
                    boolean isValid_Name = CldFeedbackUtils.checkValid_Feedback_Name(mEditName, true);
                    boolean isValid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);

                    if (isValid_Name && isValid_Link) {
                        //反馈数据分类：1：无线线路，2：搜索页面（线路或者POI），3：添加兴趣点（公交站点），10:首页我的位置
                        int parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);

                        CldLog.p("parent_type---" + parent_type);
                        if (parent_type == 1) {
                            //首页的反馈
                            CldFeedbackUtils.submitFeedback_AppFeedback(mFeedbackType, description, linkinfo, buslines, name, poiaddr, poiTel, category, errorpoint, imgPath);
                        } else if (parent_type == 2) {
                            // 搜索页面的反馈
                            CldFeedbackUtils.submitFeedback_Searchpage(mFeedbackType, description, linkinfo, buslines, name, poiaddr, poiTel, category, errorpoint, imgPath);
                        } else if (parent_type == 3) {
                            // 添加站点坐标反馈提交
                            CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType, description, linkinfo, buslines, name, poiid, poiaddr, category, errorpoint, imgPath);
                        } else if (parent_type == 10) {
                            //首页我的位置线路规划问题反馈
                            CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType, description, linkinfo, buslines, name, poiid, poiaddr, category, errorpoint, imgPath);
                        }
                    }

                    break;
                default:
                    break;
            }
            // Runs after the switch for every click, including return, so the base class also sees
            // each click.
            onCtrlClick(widget);
        }
    }
}
