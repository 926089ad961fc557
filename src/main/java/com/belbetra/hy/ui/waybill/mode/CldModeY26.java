/*
 * Shows the deliveries that are still open on the cached waybill as a one-level list, with the
 * suggested one preselected, and sends the chosen one to CldWayBillUiUtil.clickStoreButton. onInit
 * fills mList from CldWayBillCacheUtil, binds the widgets, attaches the adapter, then sizes and
 * positions the list. mSelectIndex is shared by the adapter, the group click handler and the
 * freight button. HMIOnMessageListener handles route-plan results: on success it opens the "A2"
 * mode, and on failure it leaves this screen. onResume clears CldDriveRouteUtil.isWayBillRoute,
 * which the success path sets before it leaves.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskStore;

import java.util.ArrayList;
import java.util.List;

public class CldModeY26 extends BaseHFModeFragment {
    private static final int  WIDGET_ID_BTN_BACK     = 1;
    private static final int  WIDGET_ID_IMG_ASHES    = 2;
    private static final int  WIDGET_ID_IMG_FREIGHT  = 3;
    private static final int  WIDGET_ID_LBL_FREIGHT  = 4;
    private static final int  WIDGET_ID_BTN_EXAMINE  = 5;
    private static final int  WIDGET_ID_BTN_FREIGHT  = 6;
    private static final int  WIDGET_ID_BTN_CANCEL   = 7;
    private static final int  WIDGET_ID_LBL_UNDONE   = 8;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private CldDeliTaskDetail  mCldDeliTaskDetail = new CldDeliTaskDetail();
    private List<CldDeliTaskStore> mList =new ArrayList<CldDeliTaskStore>();
    private HFExpandableListWidget mListWidget;
    /**
     * Reads mList and mSelectIndex each time a row is drawn, so changing either needs a
     * notifyDataChanged call to take effect.
     */
    private ListAdapter          mListAdapter;  //货运物流列表适配器
    /**
     * Index into mList of the highlighted row, used by the freight button. It stays 0 when no
     * entry matches the suggested waybill.
     */
    private int mSelectIndex = 0;
    /**
     * Index of the row that gets the green "(推荐)" suffix. It is set once in initDatas to the same
     * match as mSelectIndex.
     */
    private int mSuggestIndex = 0;
    
    @Override
    protected String getModeName() {
        return "Y26.lay";
    }

    @Override
    protected boolean onInit() {
        // The order matters: initLayers creates mListWidget and must run before refreshDatas,
        // which dereferences it. initDatas must fill mList before refreshDatas reads its size.
        initDatas();
        initControls();
        initLayers();
        refreshDatas();
        return super.onInit();
    }
    
    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes"); 
        bindControl(WIDGET_ID_IMG_FREIGHT, "imgFreight");
        bindControl(WIDGET_ID_LBL_FREIGHT, "lblFreight");
        bindControl(WIDGET_ID_BTN_EXAMINE, "btnExamine");
        bindControl(WIDGET_ID_BTN_FREIGHT, "btnFreight");
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        bindControl(WIDGET_ID_LBL_UNDONE, "lblUndone", null);
        return true;
    }
    
    private void initDatas(){
 
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            String title = mBundle.getString("title", "继续运货");
            HFLabelWidget lblFreight = getLabel("lblFreight");
            lblFreight.setText(title);
        }
        // On either failure below, the mode is popped and the method returns early. mList then
        // stays empty, and the remaining init steps in onInit still run with a count of zero.
        mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
        if(mCldDeliTaskDetail == null){
            ToastDialog.showToast(getContext(), "获取运货单详情失败");
            HFModesManager.returnMode();
            return;
        }
        List<CldDeliTaskStore> mUnDoneList = CldWayBillDetailUtil.getUnDoneList(mCldDeliTaskDetail);
        if(mUnDoneList == null || mUnDoneList.size() == 0){
            ToastDialog.showToast(getContext(), "获取运货点列表失败");
            HFModesManager.returnMode();
            return;
        }
        mList.addAll(mUnDoneList);
        // The loop stops at the first store whose waybill equals the suggested id. That row
        // becomes both the preselected row and the recommended row.
        String suggestStoreId = CldWayBillDetailUtil.getSuggestStoreWayBill(mCldDeliTaskDetail);
        for (int i = 0; i < mList.size(); i++) {
            CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
            if(mCldDeliTaskStore.waybill.equals(suggestStoreId)){
                mSelectIndex = i;
                mSuggestIndex = i;
                break;
            }
        }
    }
    
    private void refreshDatas() {
        // One zero per group, so each group uses the first group layout. With three stores the
        // mapping is {0,0,0}.
        int [] map =  new int[getListSize()];
        for(int i =0;i<getListSize();i++){
            map[i] = 0;
        }
        mListWidget.setGroupIndexsMapping(map);
        mListWidget.notifyDataChanged();
        
        //整体往哪移动
        HFWidgetBound bound = mListWidget.getBound();
        // Space is reserved for at least two rows. With one store, i is 2. If getScaleX(164)
        // returns 164 and the list is 600 high, itemHeight is 328 and changeHeight is 272, so the
        // title, image and list shift down 272. With five stores, itemHeight is 820, changeHeight
        // is negative, and nothing moves.
        int i = (getListSize() > 2) ? getListSize() : 2;
        int itemHeight = CldModeUtils.getScaleX(164) * i;
        int changeHeight = bound.getHeight() - itemHeight ;
        if (changeHeight > 0) {
            //moveWidgetY向下移动  adjust是指是否根据需要自适应位移偏移量
            CldModeUtils.moveWidgetY(changeHeight, true, false, getLabel(WIDGET_ID_LBL_FREIGHT));
            CldModeUtils.moveWidgetY(changeHeight, true, true, getImage(WIDGET_ID_IMG_FREIGHT), mListWidget);
        } 
        HFLabelWidget lblUndone = getLabel(WIDGET_ID_LBL_UNDONE);{
            // The count comes from getUnDoneNum on the task detail, not from mList.size().
            lblUndone.setText("还有" + CldWayBillDetailUtil.getUnDoneNum(mCldDeliTaskDetail) + "个未完成的货运任务");
        }
        CldModeUtils.setCornerListItem(1, (ImageView)getImage("imgFreight").getObject(), false);
        CldModeUtils.setCornerListItem(2, (Button)(getButton("btnExamine").getObject()), false);
        ExpandableListView listView = (ExpandableListView)mListWidget.getObject();
        // Scrolls so that the preselected suggested row is visible when the screen opens.
        listView.setSelection(mSelectIndex);
    }
    
    @Override
    protected boolean initLayers() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstFreight");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setPullUpEnable(false);
        mListWidget.setPullDownEnable(false);
        mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
        return true;
    }
    
    private int getListSize() {
        // Returns 0 while mList is null, so the adapter and refreshDatas are safe to call before
        // any data has been loaded.
        return (mList == null) ? 0 : mList.size();
    }
    
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{        
        @Override
        public void onClick(HFBaseWidget sender) {
            switch(sender.getId())
            {
                // Tapping the image or the cancel button both pop this mode.
                case WIDGET_ID_IMG_ASHES:
                case WIDGET_ID_BTN_CANCEL:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_EXAMINE:
                    HFModesManager.createMode(CldModeY17.class);
                    break;
                case WIDGET_ID_BTN_FREIGHT:
                    // Nothing happens unless CldWayUtil.checkNet() returns true. The store passed
                    // on is the one at mSelectIndex, which is the suggested one unless the user
                    // tapped another row.
                    if(CldWayUtil.checkNet()){
                        CldWayBillUiUtil.clickStoreButton(mCldDeliTaskDetail, mList.get(mSelectIndex));
                    }
                    break;
            }
        }
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface{
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                // The waybill-route flags are set before the route preview mode is created, and
                // isWayBillRoute is cleared again in onResume when this mode comes back.
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:// 算路结束
                    // The null check skips the transition when the fragment is no longer attached
                    // to an activity.
                    if (getActivity() != null) {
                        CldDriveRouteUtil.isWayBillRoute = true;
                        CldRoutePreUtil.setEnterpriseRoute(true);
                        CldProgress.cancelProgress();
                        Intent it = new Intent();
                        //算路成功跳转到路线规划浏览界面
                        it.setClass(getContext(), CldNaviCtx.getClass("A2"));
                        HFModesManager.createMode(it);
                        CldGuideCommentUtils.addRecodeTimes();
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:// 算路失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    // This mode is popped first. The codes below then open Y28, with arguments
                    // false and 2, only if some mode is still current after the pop.
                    HFModesManager.returnMode();
                    // Only an Integer result code is examined. Any other obj type gets just the
                    // toast and the return.
                    if (msg.obj instanceof Integer) {
                        int result = (Integer)msg.obj;
                        switch (result) {
                            case -1008:
                            case -1004://算路失败面板
                            case 8: 
                                HFModeWidget mMode = HFModesManager.getCurrentMode();
                                if (mMode != null) {
                                    CldWayBillUiUtil.jumpToY28(false, 2);
                                }
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
    
    /**
     * 列表数据适配器
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

        @Override
        public int getGroupCount() {
            return getListSize();
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = null;
            HFLabelWidget lblName;
            HFLabelWidget lblArea;
            HFLabelWidget lblConsignee;
            HFImageWidget imgPitch;
            // The row layer is reused as it is passed in. If it is null, nothing is filled and
            // null is returned.
            layer = (HFLayerWidget) listItem;
            if (layer != null) {
                CldDeliTaskStore mCldDeliTaskStore = mList.get(groupIndex);
                lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
                lblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
                lblArea.setText(mCldDeliTaskStore.storeaddr);
                lblConsignee = (HFLabelWidget) layer.findWidgetByName("lblConsignee");
                lblConsignee.setText("联系人：" + mCldDeliTaskStore.linkman + "   " + mCldDeliTaskStore.linkphone);
                imgPitch = (HFImageWidget) layer.findWidgetByName("imgPitch");
                // Both branches make imgPitch visible and differ only in the drawable, so every
                // row shows an indicator and the selected row shows the other image.
                if (groupIndex == mSelectIndex) {
                    CldModeUtils.setWidgetDrawable(imgPitch, 42821);
                    imgPitch.setVisible(true);
                } else {
                    CldModeUtils.setWidgetDrawable(imgPitch, 42820);
                    imgPitch.setVisible(true);
                }
                if(groupIndex == mSuggestIndex){
                    String mName =  CldWayUtil.getStoreName(mCldDeliTaskStore, true) + "  (推荐)";
                    // The coloured range starts one character after the name, which is the second
                    // of the two spaces. For the name "ABC", mName is "ABC  (推荐)" with length 9,
                    // so start is 4 and end is 9, and " (推荐)" is drawn green.
                    int start = CldWayUtil.getStoreName(mCldDeliTaskStore, true).length() + 1;
                    int end = mName.length();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(mName);
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#00be3a")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView)lblName.getObject()).setText(ssb);
                }else{
                    lblName.setText(CldWayUtil.getStoreName(mCldDeliTaskStore, true));
                }
            }
            return listItem;
        }

        @Override
        public int getChildCount(int groupIndex) {
            // No group has children, so rows never expand and each store is a single flat row.
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }
    }
    
  //运货单列表组点击响应
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupIndex) {
            // Only the highlight moves here. The store is not opened until the freight button is
            // pressed.
            mSelectIndex = groupIndex;
            mListWidget.notifyDataChanged();
        }
    }
    
    @Override
    public void onResume() {
        // This resets the flag that the route-plan success handler set to true before opening the
        // route preview.
        CldDriveRouteUtil.isWayBillRoute = false;
        super.onResume();
    }
    
    
}
