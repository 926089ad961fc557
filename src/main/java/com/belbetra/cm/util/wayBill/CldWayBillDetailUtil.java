/*
 * Derives display and routing facts from a delivery task detail and its list of stops (stores):
 * the next stop to suggest, the stop in progress, the unfinished stops, and each stop's status
 * text. It also starts route calculation to a stop and reports a stop status change, with the
 * current position, to the delivery service. The same change can be mirrored in the detail cached
 * by CldWayBillCacheUtil. Stop states are the STORESTATUS codes, and getStatusText combines them
 * with the task codes in CldWayBillListUtil.WAYBILLTYPE.
 */
package com.belbetra.cm.util.wayBill;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskStore;

import hmi.packages.HPDefine;
import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 运单详情工具类
 *
 */
public class CldWayBillDetailUtil {
	
	/**
	 * 这个只针对列表数据
	 *
	 */
	public class STORESTATUS{
		public final static int WAITING = 0;//等待运货
		public final static int ONING = 1;	//正在运货 
		public final static int DONE = 2;//已完成
		public final static int CANCEl = 3;//取消
	};
	
	/**
	 * Bundle key on map markers; onClickStoreSpot treats a marker as a stop marker only when this
	 * key holds a non-zero int.
	 */
	public final static String STORETAG = "storetag";
		
	/**
	 * Set by startStoring to the mode that is current just before route calculation; it stays
	 * empty until then.
	 */
	public static String mEnterNaviModeName = ""; //进入导航前mode名称
	/**
	 * 获得详情页面建议停靠站ID
	 */
	public static String getSuggestStoreWayBill(CldDeliTaskDetail mCldDeliTaskDetail){
		// A missing detail gives an empty string rather than a waybill.
		if(mCldDeliTaskDetail == null){
			return "";
		}
		CldDeliTaskStore mSuggest = getSuggestStore(mCldDeliTaskDetail);
		return mSuggest.waybill;
	}
	
	/**
	 * 获得建议侧码点
	 */
	public static CldDeliTaskStore getSuggestStore(CldDeliTaskDetail mCldDeliTaskDetail){
		//获取最近完成的
		long time_king = 0;//最大的完成时间
		// Stays 0 when no stop is DONE, so the search for a suggestion then starts at the first
		// stop.
		int beginIndex = 0;//最大完成时间以后的第一个
		if(mCldDeliTaskDetail != null){
			List<CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
			for (int i = 0; i < mList.size(); i++) {
				CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
				if(mCldDeliTaskStore.storestatus == STORESTATUS.DONE){
					if(mCldDeliTaskStore.finishtime > time_king){
						time_king = mCldDeliTaskStore.finishtime;
						// Keeps the index just after the latest-finished stop, wrapping to 0 when
						// that stop is last. Example: stops DONE(t=5), WAITING, DONE(t=9), WAITING
						// give time_king 9 and beginIndex 3.
						beginIndex = (i == mList.size() -1) ? 0 : i+1;
					}
				}
			}
			int suggestIndex = 0;
			// Walks the list once in a circle from beginIndex using j % size, and the first stop
			// that is not DONE wins. In the example index 3 is WAITING and is returned. If every
			// stop is DONE, suggestIndex stays 0 and the first stop is returned.
			for (int j = beginIndex; j < beginIndex + mList.size(); j++) {
				CldDeliTaskStore mSug = mList.get(j % mList.size());
				if(mSug.storestatus != STORESTATUS.DONE){
					suggestIndex = j % mList.size();
					break;
				}
			}
			return mList.get(suggestIndex);
		}
		return null;
	}
	
	/**
	 * 获得未完成运输任务数（不含已完成和正在运货的）
	 */
	public static int getUnDoneNum(CldDeliTaskDetail mCldDeliTaskDetail){
		if(mCldDeliTaskDetail == null){
			return 0;
		}
		// Counts WAITING, CANCEl and any other code except DONE and ONING.
		return getUnDoneList(mCldDeliTaskDetail).size();
	}
	
	/**
	 * 获得运单节点数
	 */
	public static int getWayPointNum(CldDeliTaskDetail mCldDeliTaskDetail){
		if(mCldDeliTaskDetail == null){
			return 0;
		}
		// Returns the detail's total field as it is, not a count of the store list.
		return mCldDeliTaskDetail.total;
	}
	
	/**
	 * 获得未完成节点列表
	 */
	public static List<CldDeliTaskStore> getUnDoneList(CldDeliTaskDetail mCldDeliTaskDetail){
		if(mCldDeliTaskDetail == null){
			return null;
		}
		List<CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
		List<CldDeliTaskStore> mUnList = new ArrayList<CldDeliTaskStore>();
		for (int i = 0; i < mList.size(); i++) {
			CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
			// Keeps every stop whose status is neither DONE nor ONING, in list order, in a new
			// list; the detail's own list is not changed.
			if(mCldDeliTaskStore.storestatus != STORESTATUS.DONE && mCldDeliTaskStore.storestatus != STORESTATUS.ONING){
				mUnList.add(mCldDeliTaskStore);
			}
		}
		return mUnList;
	}
	
	/**
	 * 获得当前正在停靠的点
	 */
	public static CldDeliTaskStore getStoreing(){
		// Reads the detail cached in CldWayBillCacheUtil, so the result is null until that detail
		// has been set.
		return getStoreing(CldWayBillCacheUtil.getmCldDeliTaskDetail());
	}
	
	/**
	 * 获得当前正在停靠的点
	 */
	public static CldDeliTaskStore getStoreing(CldDeliTaskDetail mCldDeliTaskDetail){
		if(mCldDeliTaskDetail == null){
			return null;
		}
		List<CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
		if(mList != null){
			for (int i = 0; i < mList.size(); i++) {
				CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
				// The first ONING stop in list order is returned, and any later ones are ignored.
				if(mCldDeliTaskStore.storestatus == STORESTATUS.ONING){
					return mCldDeliTaskStore;
				}
			}
		}
		return null;
	}
	
	/**
	 * 通过waybill找到对应的Store
	 */
	public static CldDeliTaskStore getStoreByWayBill(CldDeliTaskDetail mCldDeliTaskDetail,String wayBill){
		CldDeliTaskStore store = null;
		if(mCldDeliTaskDetail == null || TextUtils.isEmpty(wayBill)){
			return store;
		}
		List<CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
		for (int i = 0; i < mList.size(); i++) {
			CldDeliTaskStore mStore = mList.get(i);
			// The first stop whose waybill is equal wins; the result is null when none match or
			// wayBill is empty.
			if(wayBill.equals(mStore.waybill)){
				store = mStore;
				break;
			}
		}
		return store;
	}
	
	/**
	 * 根据task state和store state返回给上层UI所展示的文字
	 */
	public static String getStatusText(CldDeliTaskDetail mCldDeliTaskDetail,CldDeliTaskStore mCldDeliTaskStore){
		String statusText = "";
		if(mCldDeliTaskStore == null){
			return statusText;
		}
		// Callers must pass a non-null detail, since only the store is null-checked. When the task
		// is finished or paused, every stop not DONE reads as unfinished, and unknown codes give
		// an empty string.
		if(mCldDeliTaskDetail.status == CldWayBillListUtil.WAYBILLTYPE.DONE || mCldDeliTaskDetail.status == CldWayBillListUtil.WAYBILLTYPE.SUSPEN){
			switch (mCldDeliTaskStore.storestatus) {
			case STORESTATUS.WAITING:
			case STORESTATUS.ONING:
			case STORESTATUS.CANCEl:
				statusText = "未完成";
				break;
			case STORESTATUS.DONE:
				statusText = "运货完成";
			default:
				break;
			}
		}else {//当“任务”状态为运货中、取消、等待时
			// A cancelled stop still reads as waiting here, and an unknown stop code gives an
			// empty string.
			switch (mCldDeliTaskStore.storestatus) {
			case STORESTATUS.WAITING:
			case STORESTATUS.CANCEl:
				statusText = "等待运货";
				break;
			case STORESTATUS.ONING:
				statusText = "运货中";
				break;
			case STORESTATUS.DONE:
				statusText = "运货完成";
				break;
			default:
				break;
			}
		}
		return statusText;
	}

	/**
	 * 停靠站标点点击处理
	 * @param overlays 符合条件的标点列表
	 * @return 是否有停靠站标点被点击
	 */
	public static boolean onClickStoreSpot(ArrayList<Overlay> overlays) {
		boolean isConsumeEvent = false;
		if (overlays != null) {
			for (Overlay overlay : overlays) {
				// A marker counts only if its bundle holds a non-zero STORETAG. The first match is
				// cast to MapMarker, given a fresh MarkImageDesc and sent as
				// MSG_ID_CLICK_STORE_POINT, and the loop then stops, so one click reports one
				// stop.
				if (overlay.getBundle().getInt(STORETAG, 0) != 0) {
					MapMarker mark = (MapMarker) overlay;
					MarkImageDesc imageDesc = new MarkImageDesc();
					mark.setImageDesc(imageDesc);
					HFModesManager.sendMessage(null,
							CldModeUtils.CLDMessageId.MSG_ID_CLICK_STORE_POINT, mark, null);
					isConsumeEvent = true;
					break;
				}
			}
		}
		return isConsumeEvent;
	}
	
	/**
	 * 是否已没有未完成的停靠站（即当前为最后一个停靠站）
	 */
	public static boolean isLastStore(CldDeliTaskDetail mCldDeliTaskDetail){
		if(mCldDeliTaskDetail == null){
			// A null detail counts as the last stop, so callers get true.
			return true;
		}
		int unDoneNum = getUnDoneNum(mCldDeliTaskDetail);
		if(unDoneNum > 0){
			return false;
		}else{//=0
			return true;
		}
	}
	
	/**
	 * 开始运货，发起算路
	 */
	public static void startStoring(String corpid, String taskid,CldDeliTaskStore mStoring) {
		// Without a first location fix no route is calculated; the progress indicator is cancelled
		// and the no-location handling runs instead.
		if (!CldNaviCtx.isFirstLocSuccess()) {
			CldProgress.cancelProgress();
			CldLocationUtil.dealClickNoLoc();
		} else {
			// Saved before calRoute so the mode that was current before route calculation is kept.
			mEnterNaviModeName = CldModeUtils.getCurrentModeName();
			HPRoutePlanAPI.HPRPPosition mDes = new HPRoutePlanAPI.HPRPPosition();
			HPDefine.HPWPoint mHPWPoint = new HPDefine.HPWPoint();
			// The destination is built from the stop's storex/storey and storename, and the start
			// is the current location position.
			mHPWPoint.x = mStoring.storex;
			mHPWPoint.y = mStoring.storey;
			mDes.setPoint(mHPWPoint);
			mDes.uiName = mStoring.storename;
			CldDriveRouteUtil.calRoute(CldModeUtils.getLocPosition(), mDes, null, null, CldRoutePreUtil.getPreference(),
					3, false, true, corpid, taskid);
		}
	}
	
	/**
	 * 更新站点停靠状态
	 *
	 * @param mCldDeliTaskStore 站点
	 * @param status  站点停靠状态
	 * @param mListener  上层面板监听
	 */
	public static void updateStoreStatus(String corpid, String taskid,CldDeliTaskStore mCldDeliTaskStore,int status,String ewaybill,CldKDeliveryAPI.ICldDeliTaskStoreStatusListener mListener){
		if(mCldDeliTaskStore == null){
			CldLog.i("cldlog cp---","updateStoreStatus mCldDeliTaskStore ==null");
			return;
		}
		CldLog.i("cldlog cp---","updateStoreStatus corpid="+corpid+";taskid="+taskid+";status="+status+";waybill="+mCldDeliTaskStore.waybill);
		CldLocator.GPSPosInfo posInfo = CldLocator.getGpsPosInfo();
		HPRoutePlanAPI.HPRPPosition mHPRPPosition = CldModeUtils.getCarPosition();
		int x = -1;
    	int y = -1;
    	// Uses the GPS position first, then the car position, and otherwise sends -1, -1. Cell id
    	// and uid fall back to 0 when there is no current position.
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
		
		// Raised before the request is sent, so it is set whether or not the request later
		// succeeds.
		CldWayBillCacheUtil.isStoreListNeedRefresh=true;
		// Sends the stop's storeid and waybill with the position, and the result goes only to
		// mListener.
		CldKDeliveryAPI.getInstance().updateDeliTaskStoreStatus(corpid, taskid, mCldDeliTaskStore.storeid, status, x, y, lCellID, lUID, mCldDeliTaskStore.waybill, ewaybill,mListener);
	}
	
	/**
	 * 更新站点的停靠状态(本地修改)
	 * @param mStoring
	 * @param status
	 */
	public static void updateLocalStoreStatus(CldDeliTaskStore mStoring,int status){
		// The cached detail must already be set. Stops are matched by waybill, an empty waybill
		// never matches, and every matching stop is updated, not just the first.
		CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
		List<CldDeliTaskStore> mList = mCldDeliTaskDetail.store;
		for (int i = 0; i < mList.size(); i++) {
			if(!TextUtils.isEmpty(mStoring.waybill) && !TextUtils.isEmpty(mList.get(i).waybill) && mStoring.waybill.equals(mList.get(i).waybill)){
				mList.get(i).storestatus = status;
				// finishtime is set only for DONE, and getSuggestStore compares it to find the
				// latest-finished stop; dttime is refreshed for any status.
				if(status == STORESTATUS.DONE){
					mList.get(i).finishtime = System.currentTimeMillis();
				}
				mList.get(i).dttime = System.currentTimeMillis();
			}
		}
	}
}
