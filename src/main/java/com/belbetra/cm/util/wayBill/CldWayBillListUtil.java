/*
 * Filters and counts delivery tasks by status codes given as a pipe-separated string, and sends a
 * task status change to the delivery service. On a successful reply it updates the cached lists
 * through CldWayBillUtil and CldWayBillCacheUtil and flags the task list for refresh. Only after
 * that does it pass the result to the UI listener. WAYBILLTYPE holds the task status codes.
 */
package com.belbetra.cm.util.wayBill;

import android.text.TextUtils;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTask;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;

import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldWayBillListUtil {
	
	public class WAYBILLTYPE{
		public final static int WAITING = 0;//等待运货  
		public final static int WAYING = 1;	//正在运货 
		public final static int DONE = 2;//已完成
		public final static int CANCEl = 3;//取消
		public final static int SUSPEN = 4;//暂停中
	};
	
	
	public interface IUICldDeliTaskStatusListener{
		/**
		 * 更新记录完成反馈
		 * @param errorCode
		 */
		void onUpdateTaskStatus(int errorCode, String message ,String type ,int subtype  );
	}
	
	/**
	 * 根据type属性，统计符合状态的运单数
	 * @param type,mList
	 * @return 运单数
	 */
	@SuppressWarnings("null")
	public static int getStatusSize(String type,List<CldDeliTask> mList){
		// Example: type "0|1" parses to [0,1], and each task with status 0 or 1 adds one to the
		// count. A code repeated in type counts a task twice, and a non-numeric token throws
		// NumberFormatException. An empty type gives 0.
		if(!CldRouteUtil.isEmpty(type)){
			String[] mSList = type.split("\\|");
			int[] mTypeList = new int[mSList.length];
			for (int i = 0; i < mSList.length; i++) {
				mTypeList[i] = Integer.valueOf(mSList[i]);
			}
			int size = 0;
			if(mList != null && mList.size() != 0){
				for (int i = 0; i < mList.size(); i++) {
					CldDeliTask mCldDeliTask = mList.get(i);
					for (int j = 0; j < mTypeList.length; j++) {
						if(mCldDeliTask.status == mTypeList[j]){
							size++;
						}
					}
				}
			}
			return size;
		}
		return 0;
	}
	
	/**
	 * 根据type属性，给列表赋值
	 * @param type,mList
	 * @return mTaskList
	 */
	public static List<CldDeliTask> getStatusList(String type,List<CldDeliTask> mList){
		// Parses type the same way as getStatusSize and keeps input order. A repeated code adds a
		// task twice, and an empty type gives a new empty list.
		if(!CldRouteUtil.isEmpty(type)){
			String[] mSList = type.split("\\|");
			int[] mTypeList = new int[mSList.length];
			for (int i = 0; i < mSList.length; i++) {
				mTypeList[i] = Integer.valueOf(mSList[i]);
			}
			List<CldDeliTask> mTaskList = new ArrayList<CldDeliTask>();
			if(mList != null && mList.size() != 0){
				for (int i = 0; i < mList.size(); i++) {
					CldDeliTask mCldDeliTask = mList.get(i);
					for (int j = 0; j < mTypeList.length; j++) {
						if(mCldDeliTask.status == mTypeList[j]){
							mTaskList.add(mCldDeliTask);
						}
					}
				}
			}
			return mTaskList;
		}
		return new ArrayList<CldDeliTask>();
	}
	
	public static void updateWayBillTaskStatus(final String corpid, final String taskid,String ecorpid,final String etaskid , final int status ,final IUICldDeliTaskStatusListener listener){
		
		CldLog.i("cldlog cp---","updateWayBillTaskStatus corpid="+corpid+";taskid="+taskid+";status="+status);
		CldLocator.GPSPosInfo posInfo = CldLocator.getGpsPosInfo();
		HPRoutePlanAPI.HPRPPosition mHPRPPosition = CldModeUtils.getCarPosition();
		int x = -1;
    	int y = -1;
    	// Uses the GPS position first, then the car position, and otherwise sends -1, -1, as
    	// updateStoreStatus does.
    	if(posInfo != null){
    		x = posInfo == null ? -1 : posInfo.x;
    		y = posInfo == null ? -1 : posInfo.y;
    	}else if(mHPRPPosition != null){
    		x =(int) mHPRPPosition.getPoint().x;
    		y = (int) mHPRPPosition.getPoint().y;
    	}
    	HPLocAPI.HPLocCurrentPosition curPos = CldLocator.getCurrentPosition();
    	int lCellID = curPos == null ? 0 : curPos.lCellID;
    	int lUID = curPos == null ? 0 : curPos.lUID;
		
		CldKDeliveryAPI.getInstance().updateDeliTaskStatus(corpid, taskid, status, ecorpid, etaskid, x, y, lCellID, lUID, new  CldKDeliveryAPI.ICldDeliTaskStatusListener(){

			@Override
			public void onUpdateTaskStatus(int errorCode, String message, String type,int subtype) {
				// Only errorCode 0 updates the local caches. The listener is called in every case,
				// so callers must pass a non-null one.
				if(errorCode == 0){
					updateSuccess(taskid, status, etaskid);
				}
				listener.onUpdateTaskStatus(errorCode, message, type, subtype);
			}
			
		});
	}
	
	
	/**
	 * 根据类型修改运单状态
	 * @param etaskid 
	 * @param taskid 
	 */
	public static void updateSuccess(final String taskid, final int status, String etaskid) {
		CldWayBillCacheUtil.isNeedRefresh = true;
		// When a task moves to WAYING and etaskid is given, that other task is marked CANCEl in
		// the list first. Then the task gets its new status and is removed from the completed list
		// if it is there.
		if(status == WAYBILLTYPE.WAYING && !TextUtils.isEmpty(etaskid)){
			CldWayBillUtil.updateGetList(etaskid, WAYBILLTYPE.CANCEl);
		}
		CldWayBillUtil.updateGetList(taskid, status);
		CldWayBillCacheUtil.updateDoneList(taskid, status);
	}

	public static void  updateLocalWayBillState(CldDeliTaskDetail mCldDeliTaskDetail,int status){
		if(mCldDeliTaskDetail != null){
			// Changes only the local object; nothing is sent to the service, and a null detail is
			// ignored.
			mCldDeliTaskDetail.status = status;
		}
	}
}
