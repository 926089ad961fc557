/*
 * Holds process-wide static state for the waybill screens: the list of completed tasks, the task
 * currently shown and its detail, and three flags that tell other screens to reload. Other classes
 * store the task detail here before reading stops from it. When a task's status changes,
 * updateDoneList takes that task out of the completed list and raises the y25 flag.
 */
package com.belbetra.cm.util.wayBill;

import android.text.TextUtils;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTask;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;

import java.util.List;

public class CldWayBillCacheUtil {
	public static boolean isNeedRefresh = false;//是否需要刷新任务列表
	public static boolean isY25Refresh = false;//是否需要通知y25刷新运单数
	public static boolean isStoreListNeedRefresh = false;//是否需要刷新站点列表
	
	public static List<CldDeliTask> mDoneList = null;//已完成列表
	public static CldDeliTask mCldDeliTask = null;//全局配送详情task，顶部和列表要用到
	private static CldDeliTaskDetail mCldDeliTaskDetail = null;//全局配送详情任务
	
	public static List<CldDeliTask> getmDoneList() {
		return mDoneList;
	}
	public static void setmDoneList(List<CldDeliTask> mDoneList) {
		CldWayBillCacheUtil.mDoneList = mDoneList;
	}
	public static CldDeliTask getmCldDeliTask() {
		return mCldDeliTask;
	}
	public static void setmCldDeliTask(CldDeliTask mCldDeliTask) {
		CldWayBillCacheUtil.mCldDeliTask = mCldDeliTask;
	}
	public static CldDeliTaskDetail getmCldDeliTaskDetail() {
		return mCldDeliTaskDetail;
	}
	public static void setmCldDeliTaskDetail(
			CldDeliTaskDetail mCldDeliTaskDetail) {
		CldWayBillCacheUtil.mCldDeliTaskDetail = mCldDeliTaskDetail;
	}

	/**
	 * 运单状态改变后从已完成列表中移除该运单
	 * @param taskid 当前运单
	 * @param status  被修改到的状态
	 */
	public static void updateDoneList(String taskid ,int status){
		// Nothing changes and no flag is raised when taskid is empty or the completed list is null
		// or empty.
		if(!TextUtils.isEmpty(taskid) && mDoneList != null && mDoneList.size() != 0){
			//仅移除匹配的单个运单
			synchronized (mDoneList) {
				for (int i = 0; i < mDoneList.size(); i++) {
					CldDeliTask mCldDeliTask = mDoneList.get(i);
					// Only the first task with an equal taskid is removed, and the loop breaks
					// right away, so the shifting indexes after the removal are never read.
					if(taskid.equals(mCldDeliTask.taskid)){
						mDoneList.remove(mCldDeliTask);
						isY25Refresh = true;
						break;
					}
				}
			}
		}
	}
}
