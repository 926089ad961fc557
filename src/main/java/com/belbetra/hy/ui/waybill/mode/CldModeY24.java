/*
 * Shows delivery tasks in three sections inside one expandable list that has only groups: in
 * transit (status 1), waiting (status 0 or 3) and ended (status 4). On init or re-entry,
 * requestData gets the task list from the shared cache or the server and hands it to dealGetData.
 * dealGetData splits the list by status, sorts it, slices the current pages and asks the server
 * for the ended-history total, then posts MSG_ID_WAYBILL_GETDATA so that refreshDatas picks the
 * screen state and rebuilds the group mapping. getCount, getListType(int), getDeliTask and the
 * adapter all derive group positions from the same shared fields (section lists, adapter sizes,
 * has-more flags), so these must change together. Row buttons store their group position in a tag,
 * which the click listener maps back to a task.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFOnListGroupClickInterface;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillListUtil;
import com.belbetra.cm.util.wayBill.CldWayBillListUtil.IUICldDeliTaskStatusListener;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.cm.util.wayBill.CldWayBillUtil;
import com.belbetra.log.CldLog;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI.ICldDeliGetTaskDetailListener;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI.ICldDeliGetTaskHistoryListListener;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI.ICldDeliGetTaskListListener;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTask;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldModeY24 extends BaseHFModeFragment {
    /**
     * Page size for the ended-history request; the local paging in getWayBillList and isHasData
     * writes the same value, 10, inline.
     */
    public static final int PAGESIZE = 10;
    // 返回按钮ID
    private static final int WIDGET_ID_BTN_BACK = 1;
    // “查看已结束”按钮控件ID
    private static final int WIDGET_ID_BTN_OVERWAYBILL = 3;
    // 顶部悬浮标题图层ID
    private static final int WIDGET_ID_LAYER_FREIGHT = 2;

    // 无数据标签控件ID
    private static final int WIDGET_ID_LBL_NOT = 4;
    // 查看已结束运货单按钮ID
    private static final int WIDGET_ID_BTN_OVER = 5;

    // 列表项 暂停/继续按钮ID
    private static final int WIDGET_ID_BTN_PAUSE = 6;
    // 列表项 结束按钮ID
    private static final int WIDGET_ID_BTN_OVERWAY = 7;
    // 列表项 开始按钮ID
    private static final int WIDGET_ID_BTN_START = 8;

    /**
     * One instance serves both the screen's bound controls and the per-row buttons, which
     * getGroupData rewires on every bind.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    // 显示列表
    private HFExpandableListWidget mListWidget;
    // 数据适配器
    private ListAdapter mListAdapter;

    // 完整返回列表
    private List<CldDeliTask> mAllList = null;
    // 列表适配数据
    private List<CldDeliTask> mAdapterList = null;
    // 待运货是否还有数据
    private boolean isWaitingHasMore = false;
    // 待运货数据当前页码
    private int mWaitingCurrentPage = 1;
    // 等待运货需要显示的数量
    private int mWaitingAdapterSize = 0;
    // 已完成数据的总数量
    private int mDoneListSize = 0;

    /**
     * Set true only when the local ended list is empty and the ended-history request returned at
     * least one task; it chooses between showing the bottom button in list state and the
     * ended-only state.
     */
    private boolean isShowButton = false;

    /**
     * Position carried by MSG_ID_Y18_DONE and passed to CldWayBillUiUtil.jumpFormPos on the next
     * refresh; stays -1 until such a message arrives.
     */
    private Integer isNavi = -1;

    /**
     * Set with isNavi by MSG_ID_Y18_DONE and cleared in refreshDatas right after the jump, so each
     * message causes at most one jump.
     */
    private boolean isFromDone = false;

    @Override
    protected String getModeName() {
        return "Y24.lay";
    }

    @Override
    protected boolean onInit() {
        initDatas();
        initControls();
        initLayers();
        // Controls and the list adapter must exist before this call. With cached data the lists
        // are filled synchronously here; otherwise the network result arrives later and triggers
        // another refresh through a message.
        requestData(false, true);
        // Runs at once so the screen starts in the state getListType returns; before any data has
        // arrived that is state 1, which hides every control.
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // Messages posted by dealGetData and loadMoreData reach refreshDatas through this
        // listener.
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_OVERWAYBILL, "btnSubmit");
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft");
        bindControl(WIDGET_ID_LBL_NOT, "lblNot");
        bindControl(WIDGET_ID_BTN_OVER, "btnOver1");
        return true;
    }

    @Override
    protected boolean onReEnter() {
        // A reload happens only when another screen has flagged the cache; refreshDatas clears the
        // flag afterwards.
        if (CldWayBillCacheUtil.isNeedRefresh) {
            requestData(true, true);
        } else {
            // 此刻仅更新控件数据，不进行数组重新赋值
            mListWidget.notifyDataChanged();
        }
        return super.onReEnter();
    }

    private void initDatas() {
    }

    @Override
    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAYER_FREIGHT, "layFreight1", false);
        CldModeUtils.setCornerListItem(1, getLayer(WIDGET_ID_LAYER_FREIGHT), false);
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListFreight");
        mListAdapter = new ListAdapter();
        mListWidget.setAdapter(mListAdapter);
        mListWidget.setPullUpEnable(true);
        mListWidget.setPullDownEnable(false);
        mListWidget.setOnGroupClickListener(new OnListGroupClickInterface());
        ((ExpandableListView) mListWidget.getObject()).setOnScrollListener(new MoreScrollListener());
        return true;
    }

    /**
     * isRe forces a network fetch. Otherwise a true "hasData" intent extra lets the screen reuse
     * the list held by CldWayBillUtil. Both paths end in dealGetData, whose follow-up request
     * dismisses the progress indicator.
     */
    private void requestData(boolean isRe, boolean isShowProgress) {
        Bundle mBundle = getIntent().getExtras();
        if (!isRe && mBundle != null && mBundle.getBoolean("hasData", false)) {
            dealGetData(CldWayBillUtil.getmList());
        } else {
            CldProgress.showProgress("正在加载...");
            CldKDeliveryAPI.getInstance().getDeliTaskList(null, new ICldDeliGetTaskListListener() {
                @Override
                public void onGetTaskLstResult(final int resultCode, List<CldDeliTask> taskList) {
                    CldLog.i("cldlog cp---",
                            "getDeliTaskList arg0=" + resultCode + ";arg1 is null=" + (taskList == null));
                    // A successful fetch replaces the shared cached list, so a later non-forced
                    // entry with "hasData" reuses it.
                    if (resultCode == 0 && taskList != null) {
                        CldLog.i("cldlog cp---", "getDeliTaskList arg1 size =" + taskList.size());
                        CldWayBillUtil.setmList(taskList);
                        dealGetData(taskList);
                    } else {
                        // On failure the progress is dismissed here, because dealGetData will not
                        // run; the screen is then left and the error is reported.
                        CldProgress.cancelProgress();
                        HFModesManager.returnMode();
                        CldWayBillUtil.dealErrorMsg(resultCode);
                    }
                }
            });
        }
    }

    /**
     * 对等待运货或已结束的列表进行排序
     * 
     * @param offline_flag
     *            1 等待运货 2 已结束
     */
    private void sort(int offline_flag) {

        // Sorts in place with DeliComparator (ascending status, then dttime, then sendtime); null
        // or empty lists are skipped. Only the waiting and ended lists are sorted, so the
        // in-transit list keeps the server's order.
        DeliComparator comparator = new DeliComparator();
        switch (offline_flag) {
        case 1:
            if (mWaitingList != null && mWaitingList.size() > 0) {
                Collections.sort(mWaitingList, comparator);
            }
            break;
        case 2:
            if (mSuspenList != null && mSuspenList.size() > 0) {
                Collections.sort(mSuspenList, comparator);
            }
            break;
        default:
            break;
        }

    }

    /**
     * 刷新数据 根据getListType()方法的结果确定要设置显示隐藏的控件与标签
     */
    private void refreshDatas() {
        HFButtonWidget btnOver = getButton(WIDGET_ID_BTN_OVER);
        HFButtonWidget btnSubmit = getButton(WIDGET_ID_BTN_OVERWAYBILL);
        HFLabelWidget lblNot = getLabel(WIDGET_ID_LBL_NOT);
        HFLayerWidget layerTop = getLayer(WIDGET_ID_LAYER_FREIGHT);

        // States come from getListType(): 1 before data, 2 no tasks at all, 3 list, 4 only ended
        // history exists.
        switch (getListType()) {
        case 1: // 数据未加载
            btnOver.setVisible(false);
            lblNot.setVisible(false);
            mListWidget.setVisible(false);
            btnSubmit.setVisible(false);
            layerTop.setVisible(false);
            break;
        case 2: // 无任何运货单
            btnOver.setVisible(false);
            lblNot.setVisible(true);
            mListWidget.setVisible(false);
            btnSubmit.setVisible(false);
            layerTop.setVisible(false);
            break;
        case 3: // 列表显示
            btnOver.setVisible(false);
            lblNot.setVisible(false);
            mListWidget.setVisible(true);
            // The bottom button appears only when isShowButton is set; moveControlPos shortens the
            // list to end above the button, or stretches it to the bottom of the button area when
            // the button is hidden.
            if (isShowButton) {
                btnSubmit.setVisible(true);
                moveControlPos(WIDGET_ID_BTN_OVER);
            } else {
                moveControlPos(WIDGET_ID_LBL_NOT);
                btnSubmit.setVisible(false);
            }
            layerTop.setVisible(true);
            // The mapping gives each group its template kind (0 title, 1 row, 2 spacer, 3 load
            // more) and must follow the same layout as getListType(int). Example: 1 in transit, 12
            // waiting on page 1 and none ended give 17 groups: 0 title, 1 row, 2 spacer, 3 title,
            // 4–13 rows, 14 load more, 15–16 footers.
            int index = 0;
            // 条数
            int mWayingSize = getCount(1);
            int mWaitingSize = getCount(2);
            int mDoneSize = getCount(3);
            int[] map = new int[getListSize()];
            // The in-transit section is always exactly two groups: its title and one row for the
            // first task.
            if (mWayingSize > 0) {
                map[0] = 0; // 运货中标题
                map[1] = 1; // 运货中数据
                index += mWayingSize;
            }
            if (mWaitingSize > 0) {
                map[index] = 2; // 间隔
                map[index + 1] = 0; // 等待运货标题
                for (int i = 0; i < mWaitingAdapterSize; i++) {
                    map[index + 2 + i] = 1; // 等待运货数据
                }
                if (isWaitingHasMore) {
                    // With has-more, getCount added one slot after the rows, and that slot is the
                    // last index of the waiting section; the loop above leaves it unfilled.
                    map[mWayingSize + mWaitingSize - 1] = 3; // 等待运货加载更多
                }
                index += mWaitingSize;
            }
            if (mDoneSize > 0) {
                map[index] = 2; // 间隔
                map[index + 1] = 0; // 已结束标题
                for (int i = 0; i < mDoneAdapterSize; i++) {
                    map[index + 2 + i] = 1; // 已结束数据
                }
                if (isDoneHasMore) {
                    // Same rule for the ended section: its last index becomes the load-more group.
                    map[mWayingSize + mWaitingSize + mDoneSize - 1] = 3; // 已结束加载更多
                }
            }
            // The two trailing groups that getListSize adds are spacers.
            map[getListSize() - 1] = 2; // 已完成脚标
            map[getListSize() - 2] = 2; // 等待运货脚标

            mListWidget.setGroupIndexsMapping(map);
            mListWidget.notifyDataChanged();
            break;
        case 4: // 仅有已结束运货单
            // 显示查看已结束按钮
            btnOver.setVisible(true);
            lblNot.setVisible(true);
            lblNot.setText("暂无等待运货的运货单");
            mListWidget.setVisible(false);
            btnSubmit.setVisible(false);
            layerTop.setVisible(false);
            break;
        default:
            break;
        }
        // The jump requested through MSG_ID_Y18_DONE runs only after the list has been rebuilt,
        // and is then disarmed.
        if (isFromDone) {
            CldWayBillUiUtil.jumpFormPos(isNavi);
            isFromDone = false;
        }
        // Clearing the flag here means onReEnter reloads only once for each change flagged by
        // another screen.
        if (CldWayBillCacheUtil.isNeedRefresh) {
            CldWayBillCacheUtil.isNeedRefresh = false;
        }
    }

    /**
     * 暂停运货中的运货单，仅处理状态码3
     * 
     * @param status
     */
    private void updateStatus(final int status) {
        // Only pausing (status 3) is sent. The task is taken from group 1, which is the in-transit
        // row whenever that section exists. On success the cache is flagged, a toast is shown and
        // the list is fetched again from the server.
        if (CldWayUtil.checkNet()) {
            if (status == 3) {
                CldProgress.showProgress("正在加载...");
                final CldDeliTask mCldDeliTask = getDeliTask(1);
                CldWayBillListUtil.updateWayBillTaskStatus(mCldDeliTask.corpid, mCldDeliTask.taskid, "", "", status,
                        new IUICldDeliTaskStatusListener() {

                            @Override
                            public void onUpdateTaskStatus(int resultCode, String corpId, String taskId, int taskStatus) {
                                CldProgress.cancelProgress();
                                if (resultCode == 0) {
                                    CldWayBillCacheUtil.isNeedRefresh = true;
                                    CldWayBillUiUtil.updateStatusToast(status, mCldDeliTask);
                                    requestData(true, false);
                                } else {
                                    CldWayBillUtil.dealErrorMsg(resultCode);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 根据底部按钮是否显示调整列表的高度
     * 
     * @param type
     *            4 不显示按钮 5 显示按钮
     */
    private void moveControlPos(int type) {
        // Gives the list layer and the list widget the same height, measured from the top of the
        // floating header layer. Example: header top 100, laySubmit top 700 and height 80 give 680
        // with the button hidden and 600 with it shown.
        HFLayerWidget lay_top = getLayer(WIDGET_ID_LAYER_FREIGHT);
        HFLayerWidget laySubmit = getLayer("laySubmit");

        switch (type) {
        case WIDGET_ID_LBL_NOT:
            changePosition(1,
                    laySubmit.getBound().getTop() + laySubmit.getBound().getHeight() - lay_top.getBound().getTop(),
                    getLayer("layList"), mListWidget);
            break;
        case WIDGET_ID_BTN_OVER:
            changePosition(1, laySubmit.getBound().getTop() - lay_top.getBound().getTop(), getLayer("layList"),
                    mListWidget);
            break;
        default:
            break;
        }

    }

    /**
     * 修改控件的Bound数据
     * 
     * @param type
     *            0顶部位置 1高度
     * @param value
     * @param baseWidgets
     */
    private void changePosition(int type, int value, Object... baseWidgets) {
        // Each argument's bound is read, changed and written back. Nulls and objects of other
        // types are passed over, and a type other than 0 or 1 writes the bound back unchanged.
        for (Object mWidget : baseWidgets) {
            if (mWidget != null) {
                if (mWidget instanceof HFBaseWidget) {
                    HFBaseWidget mBaseWidget = (HFBaseWidget) mWidget;
                    HFWidgetBound mBound = mBaseWidget.getBound();
                    if (type == 0) {
                        mBound.setTop(value);
                    } else if (type == 1) {
                        mBound.setHeight(value);
                    }
                    mBaseWidget.setBound(mBound);
                } else if (mWidget instanceof HFLayerWidget) {
                    HFLayerWidget mBaseWidget = (HFLayerWidget) mWidget;
                    HFWidgetBound mBound = mBaseWidget.getBound();
                    if (type == 0) {
                        mBound.setTop(value);
                    } else if (type == 1) {
                        mBound.setHeight(value);
                    }
                    mBaseWidget.setBound(mBound);
                }
            }
        }
    }

    /**
     * 获取返回list中对应状态的条数
     * 
     * @param type
     * @param mSizeList
     * @return
     */
    private int getStatusSize(String type, List<CldDeliTask> mSizeList) {
        // type is a "|"-separated list of numeric status codes; a non-numeric part makes
        // Integer.valueOf throw NumberFormatException. A code repeated in type counts each match
        // again. Example: "0|3" over statuses 0, 3, 1 gives 2. A null or empty list gives 0.
        if (!CldRouteUtil.isEmpty(type)) {
            String[] mSList = type.split("\\|");
            int[] mTypeList = new int[mSList.length];
            for (int i = 0; i < mSList.length; i++) {
                mTypeList[i] = Integer.valueOf(mSList[i]);
            }
            int num = 0;
            if (mSizeList != null && mSizeList.size() != 0) {
                for (int i = 0; i < mSizeList.size(); i++) {
                    CldDeliTask mCldDeliTask = mSizeList.get(i);
                    for (int j = 0; j < mTypeList.length; j++) {
                        if (mCldDeliTask.status == mTypeList[j]) {
                            num++;
                        }
                    }
                }
            }
            return num;
        } else {
            return 0;
        }

    }

    /**
     * 
     * @param type
     *            运货单状态码，"1|2|3" "2|4"
     * @return 对应运货单状态码的数据，如果全部都没有，那么返回 new ArrayList<CldDeliTask>
     */
    private List<CldDeliTask> getStatusList(String type) {
        // Parses codes the same way as getStatusSize and collects matching tasks from mAllList in
        // their original order, so it depends on dealGetData having filled mAllList first. A fresh
        // list is returned in every case.
        List<CldDeliTask> mTaskList;
        if (!CldRouteUtil.isEmpty(type)) {
            String[] mSList = type.split("\\|");
            int[] mTypeList = new int[mSList.length];
            for (int i = 0; i < mSList.length; i++) {
                mTypeList[i] = Integer.valueOf(mSList[i]);
            }
            mTaskList = new ArrayList<CldDeliTask>();
            if (mAllList != null && mAllList.size() != 0) {
                for (int i = 0; i < mAllList.size(); i++) {
                    CldDeliTask mCldDeliTask = mAllList.get(i);
                    for (int j = 0; j < mTypeList.length; j++) {
                        if (mCldDeliTask.status == mTypeList[j]) {
                            mTaskList.add(mCldDeliTask);
                        }
                    }
                }
            }
        } else {
            mTaskList = new ArrayList<CldDeliTask>();
        }
        return mTaskList;
    }

    private List<CldDeliTask> mWaitingList = null;
    private List<CldDeliTask> mSuspenList = null;
    private List<CldDeliTask> mWayingList = null;

    /**
     * 处理返回数据
     * 
     * @param mList
     */
    private void dealGetData(List<CldDeliTask> mList) {
        // mAllList must be filled before the section lists, because getStatusList reads from it.
        // Each list is cleared and reused rather than replaced.
        if (mAllList == null) {
            mAllList = new ArrayList<CldDeliTask>();
        } else {
            mAllList.clear();
        }
        mAllList.addAll(mList);

        if (mWaitingList == null) {
            mWaitingList = new ArrayList<CldDeliTask>();
        } else {
            mWaitingList.clear();
        }
        // Tasks with a status other than 0, 1, 3 or 4 fall into no section, though they still
        // count toward mAllList's size in getListType().
        mWaitingList.addAll(getStatusList("3|0"));

        if (mWayingList == null) {
            mWayingList = new ArrayList<CldDeliTask>();
        } else {
            mWayingList.clear();
        }
        mWayingList.addAll(getStatusList("1"));

        if (mSuspenList == null) {
            mSuspenList = new ArrayList<CldDeliTask>();
        } else {
            mSuspenList.clear();
        }
        mSuspenList.addAll(getStatusList("4"));

        // Sorting must come before getWayBillList, because the visible pages are prefixes of these
        // lists.
        sort(1);
        sort(2);

        // 显示等待运货加载最初条数数据
        if (mAdapterList == null) {
            mAdapterList = new ArrayList<CldDeliTask>();
        } else {
            mAdapterList.clear();
        }
        // The page counters are not reset here, so a reload keeps showing as many pages as were
        // already loaded.
        mAdapterList.addAll(getWayBillList());
        // Only the total count and whether any history exists are taken from this request; the
        // returned tasks are not shown on this screen.
        CldKDeliveryAPI.getInstance().getDeliTaskHistoryList("2", null, 1, PAGESIZE,
                new ICldDeliGetTaskHistoryListListener() {
                    @Override
                    public void onGetTaskLstResult(int resCode, List<CldDeliTask> dataList, int pageNo, int pageSize,
                            int totalsize) {
                        // The progress started by requestData ends here for both outcomes.
                        CldProgress.cancelProgress();
                        if (resCode == 0 && dataList != null) {
                            // The button is wanted only when nothing ended is held locally but the
                            // server history has entries.
                            if (mSuspenList.size() == 0 && dataList.size() > 0) {
                                isShowButton = true;
                            } else {
                                isShowButton = false;
                            }
                            mDoneListSize = totalsize;
                            // The refresh goes through a message, so refreshDatas runs in the
                            // mode's message listener rather than inside this network callback.
                            sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA);
                        } else {
                            // On error mDoneListSize keeps its previous value.
                            CldWayBillUtil.dealErrorMsg(resCode);
                            isShowButton = false;
                            sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA);
                        }
                    }
                });
    }

    /**
     * type is the group kind that was clicked: 5 moves the waiting page on, and any other value (8
     * from the click handler) moves the ended page on. Only the local lists are re-sliced; no
     * server request is made.
     */
    private void loadMoreData(int type) {
        if (type == 5) {
            mWaitingCurrentPage += 1;
        } else {
            mDoneCurrentPage += 1;
        }
        // 按当前页码重新组合适配数据
        if (mAdapterList == null) {
            mAdapterList = new ArrayList<CldDeliTask>();
        } else {
            mAdapterList.clear();
        }
        mAdapterList.addAll(getWayBillList());
        sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA);
    }

    /**
     * 按当前页码组合运货中、等待运货、已结束的适配数据
     * 
     * @return
     */
    private List<CldDeliTask> getWayBillList() {
        // Builds in-transit + visible waiting + visible ended, and sets the adapter sizes and
        // has-more flags that getCount reads. It needs mWaitingList and mSuspenList to have been
        // created by dealGetData. Example: 25 waiting on page 2 show 20 with more; on page 3 all
        // 25 show with none.
        List<CldDeliTask> mCoList = new ArrayList<CldDeliTask>();
        if (mWayingList != null && mWayingList.size() > 0) {
            // Every in-transit task is added here, although the list shows only the first one.
            mCoList.addAll(mWayingList);
        }
        isWaitingHasMore = isHasData(mWaitingCurrentPage, mWaitingList);
        if (isWaitingHasMore) {
            mWaitingAdapterSize = mWaitingCurrentPage * 10;
            mCoList.addAll(mWaitingList.subList(0, mWaitingCurrentPage * 10));
        } else {
            mWaitingAdapterSize = mWaitingList.size();
            mCoList.addAll(mWaitingList);
        }

        isDoneHasMore = isHasData(mDoneCurrentPage, mSuspenList);
        if (isDoneHasMore) {
            mDoneAdapterSize = mDoneCurrentPage * 10;
            mCoList.addAll(mSuspenList.subList(0, mDoneCurrentPage * 10));
        } else {
            mDoneAdapterSize = mSuspenList.size();
            mCoList.addAll(mSuspenList);
        }

        return mCoList;

    }

    /**
     * 根据页码初步判断是否还有更多数据，仅用做前期adapter显示加载中
     * 
     * @param pageIndex
     *            页码
     * @param mAllList
     * @return
     */
    private boolean isHasData(int pageIndex, List<CldDeliTask> mAllList) {
        // Example: with pageIndex 1, a list of 10 gives false (10 is not above 10) and a list of
        // 11 gives true.
        return mAllList != null && mAllList.size() > pageIndex * 10;
    }

    /**
     * 获取列表显示类型
     * 
     * @return 1 数据未加载 2 无运货单 3 列表显示 4 仅有已结束运货单
     */
    private int getListType() {
        // State 1 holds until dealGetData has created mAdapterList and mSuspenList. Example: no
        // tasks with isShowButton set gives 4; no tasks without it gives 2; any task gives 3.
        int type = 1;
        if (mAdapterList != null && mSuspenList != null) {

            if (mAllList.size() == 0 && !isShowButton) {
                // 不显示查看已结束列表按钮
                type = 2;
            } else if (mAllList.size() > 0) {
                // 运货单 列表显示 有运货中 待运货 已完成
                type = 3;
            } else {
                // 无运货中 有已完成
                type = 4;
            }
        }
        return type;
    }

    /**
     * 根据下标值获取对应的类型
     * 
     * @param index
     *            组下标
     * @return 0 运货中标题 1 运货中数据 2 间隔 3 等待运货标题 4 等待运货数据 5 等待运货加载更多 6 已结束标题 7 已结束数据
     *         8 已结束加载更多
     */
    private int getListType(int index) {
        // Follows the same layout as refreshDatas: in-transit groups, then waiting (spacer, title,
        // rows, optional load-more), then ended likewise. This method uses codes 0–8, separate
        // from the 0–3 codes of the mapping. Example: with 1 in transit and 12 waiting, index 2
        // gives 2, 3 gives 3, 4–13 give 4, 14 gives 5, and 15–16 give 2.
        int type = 1;

        int mWayingSize = getCount(1);
        int mWaitingSize = getCount(2);
        int mDoneSize = getCount(3);
        // Without an in-transit section mWayingSize is 0, so group 0 falls into the waiting branch
        // and is its spacer.
        if (index < mWayingSize) {
            if (index == 0) {
                type = 0;
            } else {
                type = 1;
            }
        } else if (index < (mWayingSize + mWaitingSize)) {
            if (index == mWayingSize) {
                type = 2;
            } else if (index == (mWayingSize + 1)) {
                type = 3;
            } else {
                if (isWaitingHasMore) {
                    if (index == (mWayingSize + mWaitingSize - 1)) {
                        type = 5;
                    } else {
                        type = 4;
                    }
                } else {
                    type = 4;
                }
            }
        } else if (index < (mWayingSize + mWaitingSize + mDoneSize)) {
            if (index == (mWayingSize + mWaitingSize)) {
                type = 2;
            } else if (index == (mWayingSize + mWaitingSize + 1)) {
                type = 6;
            } else {
                if (isDoneHasMore) {
                    if (index == (mWayingSize + mWaitingSize + mDoneSize - 1)) {
                        type = 8;
                    } else {
                        type = 7;
                    }
                } else {
                    type = 7;
                }
            }
        } else {
            // Indexes past every section are the trailing footers, which are spacers.
            type = 2;
        }

        return type;
    }

    /**
     * 获取不同类型list的条数
     * 
     * @param type
     *            运货中 1 待运货 2 已结束3
     * @return
     */
    private int getCount(int type) {
        // The in-transit section is 2 groups. Waiting and ended are shown rows plus spacer and
        // title, plus one for load-more; a section with no shown rows takes 0 groups. Example: 10
        // waiting rows with more give 13.
        int count = 0;
        switch (type) {
        case 1:
            if (mWayingList != null && mWayingList.size() > 0) {
                if (mWayingList.size() > 0) {
                    count = 2;
                }
            }
            break;
        case 2:
            if (mWaitingAdapterSize > 0) {
                if (isWaitingHasMore) {
                    count = mWaitingAdapterSize + 3;
                } else {
                    count = mWaitingAdapterSize + 2;
                }
            }
            break;
        case 3:
            if (mDoneAdapterSize > 0) {
                if (isDoneHasMore) {
                    count = mDoneAdapterSize + 3;
                } else {
                    count = mDoneAdapterSize + 2;
                }
            }
            break;
        default:
            break;
        }
        return count;
    }

    /**
     * 根据组下标获取对应的的运货单对象
     * 
     * @param groupIndex
     *            运货单列表的组下标
     * @return
     */
    private CldDeliTask getDeliTask(int groupIndex) {
        // Returns null for anything other than row kinds 1, 4 and 7. Waiting rows start two groups
        // after the in-transit section (spacer, title); example: in-transit count 2 and group 4
        // give waiting index 0. Ended rows skip both earlier sections and two more groups the same
        // way.
        CldDeliTask mCldDeliTask = null;
        int mWayingSize = getCount(1);
        int mWaitingSize = getCount(2);
        int res = getListType(groupIndex);
        switch (res) {
        case 1:
            if (mWayingList != null && mWayingSize > 0) {
                mCldDeliTask = mWayingList.get(0);
            }
            break;
        case 4:
            if (mWaitingList != null && mWaitingList.size() > 0) {
                mCldDeliTask = mWaitingList.get(groupIndex - mWayingSize - 2);
            }
            break;
        case 7:
            if (mSuspenList != null && mSuspenList.size() > 0) {
                mCldDeliTask = mSuspenList.get(groupIndex - mWayingSize - mWaitingSize - 2);
            }
            break;
        default:
            break;
        }
        return mCldDeliTask;
    }

    /**
     * 获取列表总条数
     * 
     * @return
     */
    private int getListSize() {
        // The extra 2 are the trailing footer spacers, so even with every section empty the list
        // has 2 groups.
        int mSize = getCount(1) + getCount(2) + getCount(3) + 2;
        return mSize;
    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_WAYBILL_GETDATA:
                refreshDatas();
                break;
            // Lets another screen force a reload from the server.
            case CldModeUtils.CLDMessageId.MSG_ID_Y24_REFRESH:
                requestData(true, true);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE:
                // The position is stored only while a refresh is pending, so the jump happens in
                // the refreshDatas that follows that reload.
                if (CldWayBillCacheUtil.isNeedRefresh && msg.obj != null && msg.obj instanceof Integer) {
                    isNavi = (Integer) msg.obj;
                    isFromDone = true;
                }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_CAL_FAIL_TO_SHORT:
                CldWayBillUiUtil.jumpToY28(false, 2);
                break;
            default:
                break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
            case WIDGET_ID_BTN_BACK:
                HFModesManager.returnMode();
                break;
            // Both bottom buttons open the ended list with the local ended tasks, after the
            // network check.
            case WIDGET_ID_BTN_OVERWAYBILL:
                if (CldWayUtil.checkNet()) {
                    CldWayBillUiUtil.jumpToY25(mSuspenList);
                }
                break;
            case WIDGET_ID_BTN_OVER:
                if (CldWayUtil.checkNet()) {
                    CldWayBillUiUtil.jumpToY25(mSuspenList);
                }
                break;
            case WIDGET_ID_BTN_PAUSE:
                if (CldWayUtil.checkNet()) {
                    // Row buttons carry groupPosition + 1 as their tag, set in getGroupData. On
                    // the in-transit row (kind 1) this button asks for confirmation and then
                    // pauses. On ended rows the same button reads "继续运货" and continues the task.
                    final int d_index = (Integer) sender.getTag() - 1;
                    int type = getListType(d_index);
                    if (type == 1) {
                        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "确认要暂停运货单？",
                                "暂停运货后，当前运货单将更新为等待运货，72小时后将自动结束且不可继续运货", "确认", "取消", new PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        updateStatus(3);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        // Returning here keeps the continue call below from running for the
                        // in-transit row.
                        return;
                    }
                    CldWayBillUiUtil.clickContinueWayBil(getDeliTask(d_index));
                }
                break;
            case WIDGET_ID_BTN_OVERWAY:
                if (CldWayUtil.checkNet()) {
                    int index = (Integer) sender.getTag() - 1;
                    CldDeliTask mCldDeliTask = getDeliTask(index);
                    // Marking the task read locally hides the unread marker the next time its row
                    // is bound.
                    mCldDeliTask.readstatus = 1;
                    CldWayBillUiUtil.clickOverWayBill(mCldDeliTask);
                }
                break;
            case WIDGET_ID_BTN_START:
                if (CldWayUtil.checkNet()) {
                    int start_index = (Integer) sender.getTag() - 1;
                    CldDeliTask mStaTask = getDeliTask(start_index);
                    mStaTask.readstatus = 1;
                    CldWayBillUiUtil.clickContinueWayBil(mStaTask);
                }
                break;
            default:
                break;
            }
        }

    }

    private int mDoneCurrentPage = 1;
    private boolean isDoneHasMore = false;
    /* 已结束适配条数 */
    private int mDoneAdapterSize = 0;

    /**
     * Every entry is a group; each one is drawn according to getListType(groupPosition), so the
     * adapter must agree with refreshDatas' mapping.
     */
    private class ListAdapter implements HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return getListSize();
        }

        @Override
        public int getChildCount(int groupPosition) {
            // No group ever has children; sections, rows and spacers are all groups.
            return 0;
        }

        @Override
        public View getGroupData(final int groupPosition, View view) {
            // A null view is returned untouched.
            HFLayerWidget layer = (HFLayerWidget) view;
            if (layer != null) {
                final int type = getListType(groupPosition);
                switch (type) {
                case 0:
                case 6:
                case 3:
                    CldModeUtils.setCornerListItem(1, view, false);
                    HFButtonWidget btnMore = (HFButtonWidget) layer.findWidgetByName("btnMore");
                    HFLabelWidget lblFreight = (HFLabelWidget) layer.findWidgetByName("lblFreight");
                    if (btnMore != null) {
                        String content = "";
                        if (type == 0) {
                            // The in-transit title always shows 1, matching its single row.
                            content = "运货中(" + 1 + ")";
                            btnMore.setText("");
                        } else if (type == 3) {
                            btnMore.setText("");
                            // The waiting title counts all status 0 and 3 tasks in mAllList, not
                            // only the loaded page.
                            content = "等待运货(" + getStatusSize("0|3", mAllList) + ")";
                        } else {
                            btnMore.setText("更多>");
                            // The ended title adds the local status-4 count to the server history
                            // total, and only this title gets the "更多>" text.
                            int mSize = getStatusSize("4", mAllList) + mDoneListSize;
                            content = "已结束" + "(" + mSize + ")";
                        }
                        lblFreight.setText(content);
                    }
                    break;
                case 1:// 运货 等待 已完成
                case 4:
                case 7:
                    final CldDeliTask mCldDeliTask = getDeliTask(groupPosition);
                    HFLabelWidget lblFreight1 = (HFLabelWidget) layer.findWidgetByName("lblFreight1");
                    HFLabelWidget lblAmount = (HFLabelWidget) layer.findWidgetByName("lblAmount");
                    HFLabelWidget lblFreight2 = (HFLabelWidget) layer.findWidgetByName("lblFreight2");
                    HFButtonWidget btnOver = (HFButtonWidget) layer.findWidgetByName("btnOver");
                    HFButtonWidget btnStart = (HFButtonWidget) layer.findWidgetByName("btnStart");
                    HFButtonWidget btnPause = (HFButtonWidget) layer.findWidgetByName("btnPause");
                    HFImageWidget imgBluetooth = (HFImageWidget) layer.findWidgetByName("imgBluetooth");
                    if (lblFreight1 != null) {
                        if (type == 1) {
                            CldModeUtils.setCornerListItem(2, view, true);
                            // 运货中不显示"结束"、"开始"按钮，仅显示"暂停"按钮，暂停文字为深灰色显示
                            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[] { btnOver, btnStart });
                            CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] { btnPause });
                            ((Button) btnPause.getObject()).setTextColor(Color.rgb(67, 67, 67));
                            btnPause.setText("暂停运货单");
                        } else if (type == 4) {
                            // 待运货中不显示"暂停"按钮，仅显示"结束"、"开始"按钮
                            if (!isWaitingHasMore && getListType(groupPosition + 1) == 2) {
                                CldModeUtils.setCornerListItem(2, view, true);
                            } else {
                                CldModeUtils.setCornerListItem(3, view, true);
                            }
                            CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] { btnOver, btnStart });
                            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[] { btnPause });
                        } else {
                            CldModeUtils.setWidgetVisible(false, new HFBaseWidget[] { btnOver, btnStart });
                            CldModeUtils.setWidgetVisible(true, new HFBaseWidget[] { btnPause });
                            // 已完成文字显示与正常状态一样，仅显示"暂停"按钮，显示"继续运货"
                            btnPause.setText("继续运货");
                            ((Button) btnPause.getObject()).setTextColor(Color.rgb(0, 190, 58));
                            if (!isDoneHasMore && getListType(groupPosition + 1) == 2) {
                                CldModeUtils.setCornerListItem(2, view, true);
                            } else {
                                CldModeUtils.setCornerListItem(3, view, true);
                            }
                        }

                        // IDs, tags and the listener are set again on every bind, so a reused view
                        // carries this group's position; onClick subtracts 1 from the tag.
                        btnPause.setId(WIDGET_ID_BTN_PAUSE);
                        btnPause.setTag(groupPosition + 1);
                        btnPause.setOnClickListener(mClickListener);
                        btnStart.setId(WIDGET_ID_BTN_START);
                        btnStart.setTag(groupPosition + 1);
                        btnStart.setOnClickListener(mClickListener);
                        btnOver.setId(WIDGET_ID_BTN_OVERWAY);
                        btnOver.setTag(groupPosition + 1);
                        btnOver.setOnClickListener(mClickListener);
                        lblFreight1.setText(mCldDeliTask.taskid);

                        // 未读运货单显示标识
                        if (mCldDeliTask.readstatus == 0) {
                            imgBluetooth.setVisible(true);
                        } else {
                            imgBluetooth.setVisible(false);
                        }
                        lblAmount.setText(CldWayBillUiUtil.getDoneStatus(mCldDeliTask));
                        lblFreight2.setText(CldWayBillUiUtil.getNameAndTime(mCldDeliTask));
                    }
                    break;
                // Load-more groups only get a corner style; clicks on them are handled by
                // OnListGroupClickInterface.
                case 5:
                case 8:
                    CldModeUtils.setCornerListItem(2, view, true);
                    break;
                default:
                    break;
                }
            }
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            return view;
        }

    }

    class OnListGroupClickInterface implements HFOnListGroupClickInterface {
        @Override
        public void OnClick(final HFBaseWidget sender, HFLayerWidget layer, int groupIndex) {
            final int type = getListType(groupIndex);
            switch (type) {
            case 1:// 查看运货单详情
            case 4:
            case 7:
                // The task is marked read before the detail request, whatever its outcome.
                if (CldWayUtil.checkNet()) {
                    final CldDeliTask mCldDeliTask = getDeliTask(groupIndex);
                    CldProgress.showProgress("正在加载...");
                    mCldDeliTask.readstatus = 1;
                    CldKDeliveryAPI.getInstance().getDeliTaskDetail(mCldDeliTask.corpid, mCldDeliTask.taskid, 1, 200,
                            new ICldDeliGetTaskDetailListener() {
                                @Override
                                public void onGetTaskDetailResult(int resultCode, CldDeliTaskDetail taskDetail) {
                                    CldProgress.cancelProgress();
                                    if (resultCode == 0) {
                                        // The detail is handed over through CldWayBillCacheUtil
                                        // before the detail mode is created.
                                        CldWayBillCacheUtil.setmCldDeliTaskDetail(taskDetail);
                                        HFModesManager.createMode(CldModeY17.class);
                                    } else {
                                        CldWayBillUtil.dealErrorMsg(resultCode);
                                    }
                                }
                            });
                }
                break;
            case 8:
            case 5:
                // Load-more kinds 5 and 8 page through the local lists only.
                loadMoreData(type);
                break;
            // A click on the ended title opens the full ended list, as the bottom buttons do.
            case 6:// 查看已结束列表
                if (CldWayUtil.checkNet()) {
                    CldWayBillUiUtil.jumpToY25(mSuspenList);
                }
                break;
            default:
                break;
            }

        }

    }

    /**
     * Orders tasks ascending by status, then dttime, then sendtime, and returns 0 only when all
     * three are equal. Elements must be CldDeliTask or the cast throws ClassCastException.
     * Example: in the waiting list, status 0 tasks come before status 3 tasks.
     */
    public static class DeliComparator implements Comparator<Object> {

        @Override
        public int compare(Object object1, Object object2) {
            CldDeliTask mCldDeliTask1 = (CldDeliTask) object1;
            CldDeliTask mCldDeliTask2 = (CldDeliTask) object2;
            int flag = 1;
            if (mCldDeliTask1.status != mCldDeliTask2.status) {
                if (mCldDeliTask1.status > mCldDeliTask2.status) {
                    flag = 1;
                } else {
                    flag = -1;
                }
            } else {
                if (mCldDeliTask1.dttime != mCldDeliTask2.dttime) {
                    if (mCldDeliTask1.dttime > mCldDeliTask2.dttime) {
                        flag = 1;
                    } else {
                        flag = -1;
                    }
                } else {
                    if (mCldDeliTask1.sendtime > mCldDeliTask2.sendtime) {
                        flag = 1;
                    } else if (mCldDeliTask1.sendtime < mCldDeliTask2.sendtime) {
                        flag = -1;
                    } else {
                        flag = 0;
                    }
                }
            }
            return flag;
        }

    }

    /**
     * 列表滚动时更新顶部悬浮标题
     * 
     */
    class MoreScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The header follows the section of the first visible group. Without an in-transit
            // section, group 0 is the waiting spacer, so the header hides at the very top.
            if (mAllList != null && mAllList.size() != 0) {
                int mWayingSize = getCount(1);
                int mWaitingSize = getCount(2);
                HFLayerWidget layerTop = getLayer(WIDGET_ID_LAYER_FREIGHT);
                HFLabelWidget lblFreight4 = getLabel("lblFreight4");

                int type = getListType(firstVisibleItem);

                if (type == 2 && firstVisibleItem == 0) {
                    layerTop.setVisible(false);
                } else if (firstVisibleItem < mWayingSize) {
                    layerTop.setVisible(true);
                    lblFreight4.setText("运货中(" + 1 + ")");
                } else if (firstVisibleItem < (mWayingSize + mWaitingSize)) {
                    layerTop.setVisible(true);
                    // Counts every waiting task, not only the loaded pages, matching the waiting
                    // section title.
                    lblFreight4.setText("等待运货(" + mWaitingList.size() + ")");
                } else {
                    layerTop.setVisible(true);
                    // Same total as the ended title: local status-4 tasks plus the server history
                    // total.
                    int mDoneSize = mSuspenList.size() + mDoneListSize;
                    lblFreight4.setText("已结束(" + mDoneSize + ")");
                }
            }
        }

    }

}
