/*
 * Shows a pageable list of delivery tasks: paused tasks copied from CldWayBillCacheUtil's cached
 * list come first, followed by completed tasks fetched page by page from CldKDeliveryAPI's history
 * list. requestData fills mAdapterList with at most mCurrentPage * PAGESIZE tasks and posts
 * MSG_ID_WAYBILL_GETDATA. The handler for that message rebuilds the row map via refreshDatas and
 * resets the pull-up footer. The adapter, the group click handler and the map all derive row
 * positions from the same layout: paused rows, one header row after them, completed rows, then two
 * trailing rows, so those helpers must stay in agreement. Pulling up the footer advances
 * mCurrentPage and requests again; tapping a row loads its detail and opens CldModeY17, while a
 * row's start button continues the paused task.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldAnimationUtils;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUtil;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 暂停/已完成运单列表页
 *
 */
@SuppressWarnings("unchecked")
public class CldModeY25 extends BaseHFModeFragment {

    private HFExpandableListWidget mListWidget;
    private ListAdapter mListAdapter;
    /**
     * Rebuilt from the cache's getmDoneList in initDatas; requestData always places these tasks
     * ahead of completed ones in mAdapterList.
     */
    private List<CldSapKDeliveryParam.CldDeliTask> mSuspenList = null;// 暂停中运单队列
    /**
     * Completed tasks accumulated across history pages; null means no history page has been stored
     * yet, which requestData uses to decide whether to probe the server.
     */
    private List<CldSapKDeliveryParam.CldDeliTask> mDoneList = null;// 已完成运单队列
    /**
     * Rows actually backing the list: a prefix of paused tasks followed by completed ones, capped
     * at mCurrentPage * PAGESIZE and rebuilt by each requestData.
     */
    private List<CldSapKDeliveryParam.CldDeliTask> mAdapterList = null;
    private HFLabelWidget lblPull;
    private HFImageWidget imgPull;
    /**
     * Endless 0 to 359 degree rotation started on the footer icon while a page loads and cancelled
     * when the data message arrives.
     */
    private RotateAnimation gpsLocAni;

    /**
     * One listener instance serves the back button and every row's start button; it dispatches by
     * widget id.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    /**
     * 控件ID定义
     */
    private static final int WIDGET_ID_BTN_BACK = 1;// 返回按钮
    /**
     * Assigned via setId to the start button of every paused row; rows are told apart by the
     * button tag, which holds position + 1.
     */
    private static final int WIDGET_ID_BTN_START = 2;// 开始按钮

    /**
     * 1-based page counter; the number of tasks shown is mCurrentPage * PAGESIZE, e.g. page 3
     * shows up to 30.
     */
    private int mCurrentPage = 1;
    private final int PAGESIZE = 10;
    /**
     * Drives the footer text and icon, and whether a pull-up triggers another request.
     */
    private boolean isHasMoreData = true;

    @Override
    protected String getModeName() {
        return "Y25.lay";
    }

    /**
     * Data must be initialised before requestData, which reads mSuspenList, and layers before
     * refreshDatas, which uses mListWidget; refreshDatas runs at once so paused tasks placed
     * synchronously by requestData appear before any server reply.
     */
    @Override
    protected boolean onInit() {
        initDatas();
        initControls();
        initLayers();
        requestData(1);
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        // When the cache flag is set, rebuilds from scratch: back to page 1, paused tasks reloaded
        // from the cache, and mDoneList dropped so history is fetched again from its first page;
        // clearing the flag keeps the current list on later re-entries.
        if (CldWayBillCacheUtil.isY25Refresh) {
            mCurrentPage = 1;
            initDatas();
            mDoneList = null;
            requestData(1);
            CldWayBillCacheUtil.isY25Refresh = false;
        }
        return super.onReEnter();
    }

    /**
     * type 1 shows a progress dialog for the history request; type 2, used by pull-up, does not.
     * If paused tasks alone fill the current page, only they are shown; otherwise all paused tasks
     * are followed by enough completed tasks to reach the page limit. Every path ends by posting
     * MSG_ID_WAYBILL_GETDATA so the list is redrawn on the message handler.
     */
    private void requestData(int type) {
        if (mAdapterList == null) {
            mAdapterList = new ArrayList<CldSapKDeliveryParam.CldDeliTask>();
        }
        // 暂停完的运单数据，可直接显示
        if (mSuspenList.size() >= mCurrentPage * PAGESIZE) {
            mAdapterList.clear();
            mAdapterList.addAll(mSuspenList.subList(0, mCurrentPage * PAGESIZE));
            // When paused tasks exactly fill the page and no history is stored, history page 1 is
            // requested only to learn whether a further pull-up could show completed tasks; the
            // returned tasks are not stored.
            if (mSuspenList.size() == mCurrentPage * 10 && mDoneList == null) {
                CldKDeliveryAPI.getInstance().getDeliTaskHistoryList("2", null, 1, PAGESIZE,
                        new CldKDeliveryAPI.ICldDeliGetTaskHistoryListListener() {
                    @Override
                    public void onGetTaskLstResult(int errCode, List<CldSapKDeliveryParam.CldDeliTask> lstOfTask,
                            int page, int pagecount, int total) {
                        if (errCode == 0 && lstOfTask != null) {
                            if (lstOfTask.size() == 0) {
                                isHasMoreData = false;
                            } else {
                                isHasMoreData = true;
                            }
                        } else {
                            isHasMoreData = false;
                        }
                        sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA);
                    }

                });
            } else {
                // More paused tasks remain beyond this page, so pull-up stays enabled.
                isHasMoreData = true;
                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA);
            }
        } else { // 显示暂停完的运单数据，再显示已完成运单数据
            if (mDoneList == null) {
                mDoneList = new ArrayList<CldSapKDeliveryParam.CldDeliTask>();
            }
            if (type == 1) {
                CldProgress.showProgress("正在加载...");
            }
            // The next history page is derived from what is already stored, e.g. 20 stored
            // completed tasks request page 20 / 10 + 1 = 3.
            CldKDeliveryAPI.getInstance().getDeliTaskHistoryList("2", null, mDoneList.size()
                    / PAGESIZE + 1, PAGESIZE, new CldKDeliveryAPI.ICldDeliGetTaskHistoryListListener() {

                @Override
                public void onGetTaskLstResult(int errCode, List<CldSapKDeliveryParam.CldDeliTask> lstOfTask,
                        int page, int pagecount, int total) {
                    CldProgress.cancelProgress();
                    if(errCode == 0 && lstOfTask != null){
	                    // More pages remain while the returned page index is below the page count.
	                    if (page < pagecount)
	                        isHasMoreData = true;
	                    else
	                        isHasMoreData = false;
	                    mDoneList.addAll(lstOfTask);
	                    mAdapterList.clear();
	                    mAdapterList.addAll(mSuspenList);
	                    // Trims completed tasks so the total equals the page limit, e.g. page 2
	                    // with 13 paused and 10 completed gives 23 > 20, so only the first 20 - 13
	                    // = 7 completed tasks are added. In this branch paused tasks are fewer
	                    // than the limit, so the count is positive.
	                    if ((mSuspenList.size() + mDoneList.size()) > mCurrentPage * PAGESIZE) {
	                        int size = (mCurrentPage * PAGESIZE - mSuspenList.size());
	                        mAdapterList.addAll(mDoneList.subList(0, size));
	                    } else {
	                        mAdapterList.addAll(mDoneList);
	                    }
	                    sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA);
					}else {
						// On an error code or a null list, pull-up is disabled but the message is
						// still posted so the spinner and footer are reset.
						isHasMoreData = false;
						sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA);
					}
                }

            });

        }
    }

    /**
     * 初始化控件
     */
    @Override
    protected boolean initControls() {
        // The message listener is registered here, before onInit calls requestData, which posts
        // MSG_ID_WAYBILL_GETDATA.
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        return true;
    }

    /**
     * Clears rather than replaces an existing mSuspenList, then copies the cached list; a null
     * cache leaves it empty. The rotation animation is recreated on every call.
     */
    private void initDatas() {
        if (mSuspenList == null) {
            mSuspenList = new ArrayList<CldSapKDeliveryParam.CldDeliTask>();
        } else {
            mSuspenList.clear();
        }
        // 获取缓存中的暂停数据
        if (CldWayBillCacheUtil.getmDoneList() != null) {
            mSuspenList.addAll(CldWayBillCacheUtil.getmDoneList());
        }
        gpsLocAni = CldAnimationUtils.loadRouteAlways(0f, 359f);
    }

    /**
     * Builds the per-row type map for the widget: 0 for paused rows, 1 for the header after them
     * and for the two trailing rows, 2 for completed rows. Example: 3 paused and 2 completed give
     * size 8 and map [0,0,0,1,2,2,1,1]; with no paused tasks, 2 completed give [2,2,1,1]. With
     * nothing to show the map is empty and the list is hidden.
     */
    private void refreshDatas() {

        int[] map = new int[getListSize()];
        int canSize = getCanContinueSize();
        int overSize = getOverSize();
        if (canSize > 0) {
            for (int i = 0; i < canSize; i++) {
                map[i] = 0;
            }
            // The header slot sits right after the paused rows, which is why adapter positions of
            // completed rows are shifted by one.
            map[canSize] = 1;// 可继续运单头部
            if (overSize > 0) {
                for (int j = 0; j < overSize; j++) {
                    map[canSize + j + 1] = 2;
                }
            }
            // Two trailing rows close every non-empty list, matching the + 2 in getListSize.
            map[getListSize() - 1] = 1;
            map[getListSize() - 2] = 1;
        } else {
            if (overSize > 0) {
                for (int j = 0; j < overSize; j++) {
                    map[j] = 2;
                }
                map[getListSize() - 1] = 1;
                map[getListSize() - 2] = 1;
            }
        }

        mListWidget.setGroupIndexsMapping(map);
        mListWidget.notifyDataChanged();
        // A new group click listener is attached on every refresh.
        mListWidget.setOnGroupClickListener(new OnListGroupClickInterface()); // 组项被点击事件
        if ((canSize + overSize) == 0) {
            mListWidget.setVisible(false);
        } else {
            mListWidget.setVisible(true);
        }
    }

    /**
     * 加载控件布局
     */
    @Override
    protected boolean initLayers() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListFreight");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);

        // Only pull-up is enabled, used to load the next page; the footer layer holds the label
        // and icon that refreshFooterView and the pull listener update.
        mListWidget.setPullUpEnable(true);
        mListWidget.setPullDownEnable(false);
        mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
        View mView = mListWidget.getFootorView();
        HFLayerWidget mLayer = (HFLayerWidget) mView;
        lblPull = (HFLabelWidget) mLayer.findWidgetByName("lblLoad");
        imgPull = (HFImageWidget) mLayer.findWidgetByName("imgPull");

        return true;
    }

    /**
     * 刷新底部加载栏
     */
    private void refreshFooterView() {
        // Moves the label's left edge: past the icon plus a scaled 12-unit gap when the icon is
        // shown, or just 12 units from the icon's left when the icon is cleared.
        HFWidgetBound mLblBound = lblPull.getBound();
        if (isHasMoreData) {
            lblPull.setText(getResources().getString(R.string.pullup_to_load));
            imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
            mLblBound.setLeft(imgPull.getBound().getLeft() + imgPull.getBound().getWidth()
                    + CldModeUtils.getScaleX(12));
        } else {
            lblPull.setText(getResources().getString(R.string.load_end));
            imgPull.setImageDrawable(null);
            mLblBound.setLeft(imgPull.getBound().getLeft() + CldModeUtils.getScaleX(12));
        }
        lblPull.setBound(mLblBound);
    }

    /**
     * Classifies a list position for the adapter and the click handler: 1 paused row, 2 header or
     * trailing row, 3 completed row, -1 when the list is empty. Example: with 3 paused and 2
     * completed (size 8), positions 0-2 give 1, positions 3, 6 and 7 give 2, and positions 4 and 5
     * give 3. These codes differ from the 0/1/2 codes in refreshDatas' map.
     */
    private int getListType(int position) {
        int type = 3;
        int canSize = getCanContinueSize();
        int overSize = getOverSize();
        if (canSize > 0) {
            if (position >= 0 && position <= (canSize - 1)) {
                type = 1;
            } else if (position == canSize || position == getListSize() - 1 || position == getListSize() - 2) {
                type = 2;
            }
        } else {
            if (overSize > 0) {
                type = 3;
                if (position == getListSize() - 1 || position == getListSize() - 2) {
                    type = 2;
                }
            } else {
                type = -1;
            }
        }
        return type;
    }

    /**
     * Counts tasks with status 4 in mAdapterList, shown here as paused rows; a null list counts
     * zero.
     */
    private int getCanContinueSize() {
        int num = 0;
        if (mAdapterList != null) {
            for (int i = 0; i < mAdapterList.size(); i++) {
                CldSapKDeliveryParam.CldDeliTask mCldDeliTask = mAdapterList.get(i);
                if (mCldDeliTask.status == 4) {// 暂停
                    num += 1;
                }
            }
        }
        return num;
    }

    /**
     * Counts status 2 tasks, shown as completed rows; tasks of any other status are counted by
     * neither method.
     */
    private int getOverSize() {
        int num = 0;
        if (mAdapterList != null) {
            for (int i = 0; i < mAdapterList.size(); i++) {
                CldSapKDeliveryParam.CldDeliTask mCldDeliTask = mAdapterList.get(i);
                if (mCldDeliTask.status == 2) {
                    num += 1;
                }
            }
        }
        return num;
    }

    /**
     * Row count: paused tasks plus one header when any exist, plus completed tasks, plus two
     * trailing rows when either count is nonzero; e.g. 3 and 2 give 4 + 2 + 2 = 8. Each call
     * rescans mAdapterList several times.
     */
    private int getListSize() {
        int num = 0;
        if (getCanContinueSize() > 0) {
            num += (getCanContinueSize() + 1);
        }
        if (getOverSize() > 0) {
            num += getOverSize();
        }
        if ((getCanContinueSize() + getOverSize()) != 0) {
            num += 2;
        }
        return num;
    }

    /**
     * Group-only adapter: getChildCount is 0, so rows have no children; each group view is filled
     * according to getListType.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            return getListSize();
        }

        @Override
        public View getGroupData(int position, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            if (layer != null) {
                int type = getListType(position);
                switch (type) {
                    case 1:
                    	// The corner style code depends on where the row sits among paused rows: 0
                    	// for a lone row, 1 for the first of several, 2 for the last, 3 otherwise.
                    	int mCanSize = getCanContinueSize();
                        if (position == 0) {
                            if (mCanSize == 1) {
                                CldModeUtils.setCornerListItem(0, listItem, true);
                            } else {
                                CldModeUtils.setCornerListItem(1, listItem, true);
                            }
                        } else if (position == (mCanSize - 1)) {
                            CldModeUtils.setCornerListItem(2, listItem, true);
                        } else {
                            CldModeUtils.setCornerListItem(3, listItem, true);
                        }
                        // Paused rows start at position 0, so the adapter index equals the list
                        // position.
                        CldSapKDeliveryParam.CldDeliTask mCanCldDeliTask = mAdapterList.get(position);
                        HFLabelWidget lblFreight1 = (HFLabelWidget) layer.findWidgetByName("lblFreight1");
                        lblFreight1.setText(mCanCldDeliTask.taskid);
                        HFLabelWidget lblFreight2 = (HFLabelWidget) layer.findWidgetByName("lblFreight2");
                        lblFreight2.setText(CldWayBillUiUtil.getNameAndTime(mCanCldDeliTask));
                        HFLabelWidget lblAmount = (HFLabelWidget) layer.findWidgetByName("lblAmount");
                        lblAmount.setText(CldWayBillUiUtil.getDoneStatus(mCanCldDeliTask));

                        HFButtonWidget btnStart = (HFButtonWidget) layer.findWidgetByName("btnStart");
                        btnStart.setId(WIDGET_ID_BTN_START);
                        // Tag is stored as position + 1 and decoded with - 1 in
                        // HMIOnCtrlClickListener.
                        btnStart.setTag(position + 1);
                        btnStart.setOnClickListener(mClickListener);
                        break;
                    case 3:
                        int startIndex = 0;
                        int canSize = getCanContinueSize();
                        int overSize = getOverSize();
                        // The first completed row comes right after the header when paused rows
                        // exist.
                        if (canSize > 0) {
                            startIndex = canSize + 1;
                        }
                        CldSapKDeliveryParam.CldDeliTask mDoneCldDeliTask;
                        // Subtracting one skips the header row; with no paused rows there is no
                        // header and positions map directly.
                        if (canSize > 0) {
                            mDoneCldDeliTask = mAdapterList.get(position - 1);
                        } else {
                            mDoneCldDeliTask = mAdapterList.get(position);
                        }
                        // getListSize() - 3 is the last completed row, just before the two
                        // trailing rows; this check runs before the first-row check.
                        if (position == (getListSize() - 3)) {
                            CldModeUtils.setCornerListItem(2, listItem, true);
                        } else {
                            if (position == startIndex) {
                                if (overSize == 1) {
                                    CldModeUtils.setCornerListItem(0, listItem, true);
                                } else {
                                    CldModeUtils.setCornerListItem(1, listItem, true);
                                }
                            } else {

                                CldModeUtils.setCornerListItem(3, listItem, true);
                            }
                        }

                        HFLabelWidget lblFreight3 = (HFLabelWidget) layer.findWidgetByName("lblFreight3");
                        lblFreight3.setText(mDoneCldDeliTask.taskid);
                        HFLabelWidget lblFreight4 = (HFLabelWidget) layer.findWidgetByName("lblFreight4");
                        lblFreight4.setText(CldWayBillUiUtil.getNameAndTime(mDoneCldDeliTask));
                        HFLabelWidget lblAmount1 = (HFLabelWidget) layer.findWidgetByName("lblAmount1");
                        lblAmount1.setText(CldWayBillUiUtil.getDoneStatus(mDoneCldDeliTask));
                        break;
                    default:
                        break;
                }
            }
            return listItem;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            return listItem;
        }
    }

    /**
     * List视图Group被点击响应事件
     */
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int nPos) {
            // Only paused (1) and completed (3) rows react; header and trailing rows fall to
            // default.
            int type = getListType(nPos);
            switch (type) {
                case 1:// 可继续
                case 3:// 已完成
                    // If checkNet returns false the tap does nothing.
                    if (CldWayUtil.checkNet()) {
                        CldSapKDeliveryParam.CldDeliTask mCldDeliTask;
                        if (type == 1) {
                            mCldDeliTask = mAdapterList.get(nPos);
                        } else {
                            int canSize = getCanContinueSize();
                            if (canSize > 0) {
                                mCldDeliTask = mAdapterList.get(nPos - 1);
                            } else {
                                mCldDeliTask = mAdapterList.get(nPos);
                            }
                        }
                        CldProgress.showProgress("正在加载...");
                        // Requests the task detail with arguments 1 and 200; on success the detail
                        // is stored in CldWayBillCacheUtil before CldModeY17 is created, otherwise
                        // the error code is passed to dealErrorMsg.
                        CldKDeliveryAPI.getInstance().getDeliTaskDetail(mCldDeliTask.corpid, mCldDeliTask.taskid, 1,
                                200, new CldKDeliveryAPI.ICldDeliGetTaskDetailListener() {

                            @Override
                            public void onGetTaskDetailResult(int errCode,
                                    CldSapKDeliveryParam.CldDeliTaskDetail taskDetail) {
                                CldProgress.cancelProgress();
                                if (errCode == 0) {
                                    CldWayBillCacheUtil.setmCldDeliTaskDetail(taskDetail);
                                    HFModesManager.createMode(CldModeY17.class);
                                } else {
                                    CldWayBillUtil.dealErrorMsg(errCode);
                                }
                            }
                        });

                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_START:
                    // Reverses the position + 1 tag set in getGroupData to recover the row's
                    // position.
                    int start_index = ((Integer) sender.getTag()) - 1;
                    CldSapKDeliveryParam.CldDeliTask mStaTask = getDeliTask(start_index);
                    CldWayBillUiUtil.clickContinueWayBil(mStaTask);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * UI消息监听器
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context arg0, Message arg1) {
            // Runs after each requestData reply: rebuilds the row map, stops the footer spinner,
            // updates the footer for isHasMoreData and tells the widget the pull-up refresh ended.
            switch (arg1.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA:
                    refreshDatas();
                    gpsLocAni.cancel();
                    refreshFooterView();
                    mListWidget.onFooterRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }

    class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onFlingStop(View arg0) {

        }

        @Override
        public void onTouchScroll(View arg0, int arg1) {
        }

        /**
         * When nothing more can load, only resets the footer; otherwise shows the loading text and
         * spinning icon, advances to the next page and calls requestData(2), which shows no
         * progress dialog.
         */
        @Override
        public void onRefresh(View arg0) {
            // Stops if the fragment is no longer attached, since getResources below needs the
            // activity.
            if (getActivity() == null) {
                return;
            }
            if (!isHasMoreData) {
                refreshFooterView();
                mListWidget.onFooterRefreshComplete();
                return;
            }
            lblPull.setText(getResources().getString(R.string.loading));
            imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
            ImageView imageView = (ImageView) imgPull.getObject();
            imageView.startAnimation(gpsLocAni);
            mCurrentPage += 1;
            requestData(2);
        }

        @Override
        public void onBegin(View arg0) {
            // Footer text and icon change on begin and finish only while more data remains, so the
            // load-end footer stays as set.
            if (isHasMoreData) {
                imgPull.setImageDrawable(HFModesManager.getDrawable(44250));
                lblPull.setText(getResources().getString(R.string.release_to_refresh));
            }
        }

        @Override
        public void onFinish(View arg0) {
            if (isHasMoreData) {
                imgPull.setImageDrawable(HFModesManager.getDrawable(44260));
                lblPull.setText(getResources().getString(R.string.pullup_to_load));
            }
        }
    }

    /**
     * Maps a start-button position to a task: positions below the paused count read mSuspenList;
     * larger ones read mAdapterList after subtracting the paused count and one header row; a
     * position equal to the paused count returns null.
     */
    private CldSapKDeliveryParam.CldDeliTask getDeliTask(int position) {
        CldSapKDeliveryParam.CldDeliTask mCldDeliTask = null;
        if (position < mSuspenList.size()) {
            mCldDeliTask = mSuspenList.get(position);
        } else if (position > mSuspenList.size()) {
            mCldDeliTask = mAdapterList.get((position - mSuspenList.size() - 1));
        }
        return mCldDeliTask;
    }
}
