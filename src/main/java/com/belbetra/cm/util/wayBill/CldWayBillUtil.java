/*
 * Keeps a static cache of delivery tasks and helps screens react to the delivery service.
 * hasWayingBill fetches the task list asynchronously, stores it as the cache through setmList, and
 * tells its listener whether any task has status 1. updateGetList later patches statuses in that
 * cache by task id. dealErrorMsg turns a service result code into a toast, and the remaining
 * methods answer login, group and unread-count questions by delegating to the account and delivery
 * APIs.
 */
package com.belbetra.cm.util.wayBill;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldDalKDelivery;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import java.util.ArrayList;
import java.util.List;

/**
 * @description  运货单相关工具类
 */
public class CldWayBillUtil {
    
    /**
     * Shared task cache that starts empty and is replaced wholesale by setmList, so a list
     * obtained from getmList may later be swapped out for a new one.
     */
    private static List<CldSapKDeliveryParam.CldDeliTask> mGetList = new ArrayList<CldSapKDeliveryParam.CldDeliTask>();
    
    public static List<CldSapKDeliveryParam.CldDeliTask> getmList() {
        return mGetList;
    }

    public static void setmList(List<CldSapKDeliveryParam.CldDeliTask> mList) {
        CldWayBillUtil.mGetList = mList;
    }

    /**
     * Sets status on every cached task whose taskid equals taskId, not just the first match, and
     * does nothing for an empty or null id; the lock is taken on whichever list object is cached
     * at entry.
     */
    public static void updateGetList(String taskId, int status) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        synchronized (mGetList) {
            for (int i = 0; i < mGetList.size(); i++) {
                CldSapKDeliveryParam.CldDeliTask mCldDeliTask = mGetList.get(i);
                if (mCldDeliTask.taskid.equals(taskId)) {
                    mCldDeliTask.status = status;
                }
            }
        }
    }


    /**
     * 判断相关运货单是否可以显示进货单主气泡
     * @return void
     */
    public static void hasWayingBill(final OnHasStatusDataListener mListener) {
        // The progress dialog opened here is closed first thing in the callback, whatever the
        // result.
        CldProgress.showProgress("正在加载...");
        CldKDeliveryAPI.getInstance().getDeliTaskList(null, new CldKDeliveryAPI.ICldDeliGetTaskListListener() {

            @Override
            public void onGetTaskLstResult(int resultCode, List<CldSapKDeliveryParam.CldDeliTask> mList) {
                CldProgress.cancelProgress();
                // A zero code with a null list also lands in the else branch, where dealErrorMsg
                // shows nothing for code 0 but the listener still receives -1.
                if (resultCode == 0 && mList != null) {
                    // The fresh list becomes the cache before it is scanned, so updateGetList
                    // works on it from now on.
                    setmList(mList);
                    boolean isHadData = false;
                    if (mList != null && mList.size() != 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            CldSapKDeliveryParam.CldDeliTask mCldDeliTask = mList.get(i);
                            // One task with status 1 is enough for true; the loop keeps going but
                            // never resets the flag.
                            if (mCldDeliTask.status == 1) {
                                isHadData = true;
                            }
                        }
                    }
                    if (isHadData) {
                        mListener.hasStatusData(0, true);
                    } else {
                        mListener.hasStatusData(0, false);
                    }
                } else {
                    dealErrorMsg(resultCode);
                    mListener.hasStatusData(-1, false);
                }
            }

        });
    }
    
    public interface OnHasStatusDataListener {
        public void hasStatusData(int result, boolean hasData);
    }

    
    
    /**
     * 是否已经登陆加入车队
     * @return true:已经登陆并且加入了车队，false:没有登陆或没有加入车队
     */
    public static boolean isLoginAndJoinGroup() {
        boolean isLoginAndJoinGroup = false;
        // Both conditions are needed: a logged-in user whose group list is null or empty still
        // gets false.
        if (CldKAccountAPI.getInstance().isLogined()) {
            List<CldSapKDeliveryParam.CldDeliGroup> myGroups = CldDalKDelivery.getInstance().getLstOfMyGroups();
            if (myGroups != null && myGroups.size() > 0) {
                isLoginAndJoinGroup = true;
            }
        }
        return isLoginAndJoinGroup;
    }
    
    
    /**
     * 获取未读运货单条数
     */
    public static int getNoRedNum(){
        return CldKDeliveryAPI.getInstance().getUnreadTaskCount();
    }
    
    
    /** 物流运货单错误码处理 @Title: CldWayBillUtil.java @param errorCode */
    public static void dealErrorMsg(int errorCode) {
        // Code 0 means success and shows no toast.
        if (errorCode == 0) {
            return;
        }
        String errorContent = "数据加载失败，请稍后再试！";
        // Codes not listed keep the generic load-failure text, and 1070 and 1071 share one
        // message.
        switch (errorCode) {
        case 1070:
        case 1071:
            errorContent = "授权数已达上限，请删除部分手机号后重新尝试";
            break;
        case 1302:
            errorContent = "您加入的车队已达上限，请退出部分车队后重新尝试";
            break;
        case 1102:
            errorContent = "该运货单已取消，请刷新运货单重新查看";
            break;
        case 1303:// 该车队添加成员已达上限
            errorContent = "该车队成员数已达上限，请联系车队管理员进行确认";
            break;
        case 1402:
            errorContent = "运货单更新中，暂无法操作，请稍后再试";
            break;
        case 1039:
            errorContent = "加入车队失败";
            break;
        case 1023:
            errorContent = "加入车队失败，请与车队管理员联系";
            break;
        case 1403:
            errorContent = "所属车辆正在执行其他任务，请确认后重试";
            break;
        case 1404:
            errorContent = "您有正在运货的运货单，请确认后重试";
            break;
        case 1020:// 车队邀请信息已过期
            errorContent = "该车队邀请信息已过期";
            break;
        case 1021:// 车队已不存在
            errorContent = "该车队已不存在";
            break;
        case 10002:// 加载网络数据失败
            errorContent = "网络不给力，请检查网络连接";
            break;
        case 10003:
            errorContent = "小凯开小差了，请稍后再试";
            break;
        case 20001:
            errorContent = "您的帐号已在其它终端上登录，您被迫下线。继续操作请重新登录";
            break;
        default:
            break;
        }
        // In E mode the raw code is appended, so 1302 shows the group-limit text followed by
        // ".错误码:1302".
        if (CldNvBaseEnv.isEMode()) {
            errorContent += ".错误码:" + errorCode;
        }
        ToastDialog.showToast(HFModesManager.getContext(), errorContent);
    }
}
