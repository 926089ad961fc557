/*
 * Static helpers for public-transit route planning. calBusRoute builds a BusPlanOption from the
 * start and destination and passes it to the CldBusLine singleton. That call's listener records
 * timing and flow statistics and forwards to onBusRoutePlanStart, onBusRoutePlanSucess and
 * onBusRoutePlanFail, which send messages to the current mode. The other methods read the planned
 * and selected plans from the same singleton and turn them into text, operating-time checks and
 * positions. The point array set through setmList is what drawSelectRoute draws as a hotspot group
 * under BUS_SELECT_ROUTE.
 */
package com.belbetra.cm.util.route;

import android.graphics.Color;
import android.text.format.Time;
import android.widget.Toast;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusPlanOption;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CldBusRouteUtil {

	/**
	 * Shared static point array set by setmList and read only by drawSelectRoute. It stays null
	 * until something sets it, and drawSelectRoute then draws nothing.
	 */
	private static HPWPoint[] mList = null;

	public static final String BUS_SELECT_ROUTE = "bus_drive_select_route";

	public static HPWPoint[] getmList() {
		return mList;
	}

	public static void setmList(HPWPoint[] mList) {
		CldBusRouteUtil.mList = mList;
	}

	/**
	 * Maps a plan-mode code from 1 to 6 to its display label, as listed for calBusRoute. Any other
	 * code, including 0, gives an empty string.
	 */
	public static String getPlanModeName(int planMode) {
		String planName = "";
		if (planMode == 1) {
			planName = "小凯推荐";
		} else if (planMode == 5) {
			planName = "步行少";
		} else if (planMode == 4) {
			planName = "换乘少";
		} else if (planMode == 2) {
			planName = "不坐地铁";
		} else if (planMode == 3) {
			planName = "时间短";
		} else if (planMode == 6) {
			planName = "地铁优先";
		}
		return planName;
	}

	/**
	 * 返回值为true，自动转成步行线路。
	 * 
	 * @param lSysEnv
	 * @param mStart
	 * @param mDes
	 * @return
	 */
	public static boolean isBusRouteToWalk(HPSysEnv lSysEnv,
			HPRPPosition mStart, HPRPPosition mDes) {
		// Returns true only when both positions and the math API exist and the straight-line
		// distance is under 500 metres. For example, points 320 m apart give true and 800 m give
		// false. A missing input gives false.
		boolean ret = false;
		float distance = 0;
		HPMathAPI mathAPI = lSysEnv.getMathAPI();
		if (mStart != null && mDes != null && mathAPI != null) {
			HPWPoint lPtStart = mStart.getPoint();
			HPWPoint lPtDest = mDes.getPoint();
			// Coordinates are truncated to int before the metre distance is computed.
			distance = (float) mathAPI.getLengthByMeter((int) lPtStart.x,
					(int) lPtStart.y, (int) lPtDest.x, (int) lPtDest.y);
			if (distance < 500) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 将名称后面(号及其以后字段格式化掉
	 * 
	 * @param pathName
	 * @return
	 */
	public static String getFormatPathName(String pathName) {
		String pathNames = "";
		if (CldRouteUtil.isEmpty(pathName)) {
			pathNames = "";
		} else {
			if (pathName.contains("(")) {
				pathNames = pathName.substring(0, pathName.indexOf("("));
			} else {
				pathNames = pathName;
			}
		}
		return pathNames;
	}

	/**
	 * 判断换乘方案的步行段数是否比乘车段数多一
	 * true表示有效
	 * @param mCldPtsChangeScheme
	 * @return
	 */
	public static boolean checkCldPtsChangeSchemeValid(TransferPlan mCldPtsChangeScheme) {
		// A plan is valid only when it has exactly one more walk segment than ride segments. For
		// example, 2 rides need 3 walks. isInOperateTime reads the walk at each ride's index, so
		// it relies on this shape.
		boolean isValid = true;
		if (mCldPtsChangeScheme.walkPlan.size() != mCldPtsChangeScheme.ridePlan
				.size() + 1) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 重新规划公交路线
	 * 
	 * @param mStarted
	 * @param mDestination
	 */
	public static void calBusRoute(HPRPPosition mStarted,
			HPRPPosition mDestination) {
		// Defaults to leaving now and plan mode 1.
		calBusRoute(mStarted, mDestination, true, 1);
	}

	/**
	 * 重新规划公交路线
	 * 
	 * @param mStarted
	 * @param mDestination
	 * @param isStartNow
	 *            是否为“现在出发”
	 * @param planMode
	 *            规划方案类型，1：小凯推荐、2：不坐地铁、3：时间短、4：换乘少、5：步行少、6：地铁优先。
	 */
	public static void calBusRoute(HPRPPosition mStarted,
			HPRPPosition mDestination, boolean isStartNow, int planMode) {
		// With no network, the progress indicator is cancelled and a toast is shown, and no plan
		// request is sent.
		if (!CldPhoneNet.isNetConnected()) {
			CldProgress.cancelProgress();
			Toast.makeText(CldNvBaseEnv.getAppContext(),
					CldNaviUtil.getString(R.string.common_network_abnormal),
					Toast.LENGTH_SHORT).show();
		} else {
			CldStatisticUtils.startNaviInit();
			
			BusPlanOption mBusRoutePlanParam = new BusPlanOption();
			/** 目的地信息 **/
			if (mDestination != null && mDestination.getPoint() != null) {
				
				// A destination or start with no point is left unset on the option. Latitude comes
				// from the point's y and longitude from its x.
				CoordinatePoint point = new CoordinatePoint();
				point.name = mDestination.uiName;
				point.location = new LatLng()
					.latitude(mDestination.getPoint().y)
					.longitude(mDestination.getPoint().x);
				mBusRoutePlanParam.destination = point;
			}
			/** 起点信息 **/
			if (mStarted != null && mStarted.getPoint() != null) {
				
				CoordinatePoint point = new CoordinatePoint();
				point.name = mStarted.uiName;
				point.location = new LatLng()
						.latitude(mStarted.getPoint().y)
						.longitude(mStarted.getPoint().x);
				mBusRoutePlanParam.start = point;
			}
			/** 需要出发时间 **/
			if (isStartNow) {
				Date curDate = new Date(System.currentTimeMillis());
				// The departure time is minutes since midnight, so 08:30 gives 510. When not
				// leaving now, -1 is sent instead.
				mBusRoutePlanParam.startTime = (curDate.getHours() * 60 + curDate
						.getMinutes());
			} else {
				mBusRoutePlanParam.startTime = -1;
			}
			/** 路线策略 **/
			mBusRoutePlanParam.planMode = planMode;
			
			CldBusLine.getInstance().planoute(mBusRoutePlanParam,
					new IRoutePlanListener() {
						// onRoutePlanStart captures these, and the success callback subtracts them
						// to get the elapsed milliseconds and the flow-counter delta for the
						// statistics event.
						private long mStartPlanMs = 0;
						private long mStartPlanFl = 0;

						@Override
						public void onRoutePlanSucess() {

							CldNvStatistics.mRoute.Time = (int) (System
									.currentTimeMillis() - mStartPlanMs);
							CldNvStatistics.mRoute.Flow = (int) (CldStatistics.getInstanc()
									.GetNet50Flow(10000, 10100) - mStartPlanFl);
							CldNvStatistics.onEvent(
									"eRouteClock_Event",
									CldNvStatistics.mRoute.Time + "");

							onBusRoutePlanSucess();
						}

						@Override
						public void onRoutePlanStart() {

							mStartPlanMs = System.currentTimeMillis();
							mStartPlanFl = CldStatistics.getInstanc()
									.GetNet50Flow(10000, 10100);
							CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI
									.getSvrTime();
							onBusRoutePlanStart();
						}

						@Override
						public void onRoutePlanFail(int errorCode) {
							onBusRoutePlanFail(errorCode);
						}

						@Override
						public void onRoutePlanCancle() {
						}
					});

		}
	}

	/**
	 * 显示公交路线
	 * 
	 * @param pobjMode
	 * @param mCenterPoint
	 */
	public static boolean showSectionBusRoute(HFModeFragment pobjMode, HPWPoint mCenterPoint) {
		// Recentres the map on mCenterPoint when that point is non-null and has a positive x or y.
		// Otherwise it reads the current centre and sets it back. In both cases it updates the
		// widget and returns true. It returns false without touching the map when the widget or
		// its view is missing.
		boolean ret = false;
		HFMapWidget mMapWidget = pobjMode.getMapWidget();
		HPMapView mMapView = (mMapWidget != null) ? mMapWidget.getMapView() : null;
		if ((mMapWidget != null) && (mMapView != null)) {
			HPWPoint pt = new HPWPoint();
			if (mCenterPoint != null && (mCenterPoint.x > 0 || mCenterPoint.y > 0)) {
				pt.x = (int) mCenterPoint.x;
				pt.y = (int) mCenterPoint.y;
			} else {
				mMapWidget.getMapView().getCenter(1, pt);
				pt.x = (int) pt.x;
				pt.y = (int) pt.y;
			}
			// 居中
			mMapWidget.getMapView().setCenter(1, pt);
			mMapWidget.update(true);
			ret = true;
		}
		return ret;
	}
	
	public static void onBusRoutePlanSucess() {

		// On success, the start and destination are stored in history and in CldRouteCacheUtil,
		// and any planned CldRoute route is cleared. The near-park destination flag is reset and
		// the mode is notified. Finally, 1 is written under LASTCALROUTTYPE as the last calculated
		// route type.
		CldRouteHistoryDB.saveBusHistoryItem(CldBusLine.getInstance().getStart(), CldBusLine.getInstance().getDestination());
		CldRouteCacheUtil.saveStartAndDes(CldBusLine.getInstance().getStart(), CldBusLine.getInstance().getDestination());
		if (CldRoute.isPlannedRoute()) {
			CldRoute.clearRoute();
		}
		CldGuideRecord.getInStance().setSetNearParkAsDest(false);
		HFModeWidget pMode = HFModesManager.getCurrentMode();
		if (pMode != null) {
			pMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_SUCCESS);
		}
		CldSetting.put(CldRouteCacheUtil.LASTCALROUTTYPE, 1);
	}

	public static void onBusRoutePlanStart() {
		HFModeWidget mode = HFModesManager.getCurrentMode();
		// The start message is sent only while no progress indicator is showing. The 200 ms sleep
		// then blocks the calling thread.
		if (mode != null && !CldProgress.isShowProgress()) {
			mode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_START);
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
		}
	}

	public static void onBusRoutePlanFail(int errorCode) {
		HFModeWidget mMode = HFModesManager.getCurrentMode();
		mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_BUS_FAIL, errorCode);
	}

	/**
	 * 获取所有公交路线方案
	 * 
	 * @return
	 */
	public static List<TransferPlan> getAllBusLine() {
		// Returns a new list holding a copy of the singleton's plans, which is empty, never null,
		// when there are none.
		List<TransferPlan> mList = new ArrayList<TransferPlan>();
		if (CldBusLine.getInstance().getAllBusLine() != null
				&& CldBusLine.getInstance().getAllBusLine().size() > 0) {
			mList.addAll(CldBusLine.getInstance().getAllBusLine());
		}

		return mList;
	}

	/**
	 * 设置选中的路线方案
	 * 
	 * @param mCldPtsChangeScheme
	 */
	public static void setSelectBusLine(TransferPlan mCldPtsChangeScheme) {
		// A null plan is ignored, so the previous selection stays in place.
		if (mCldPtsChangeScheme != null) {
			CldBusLine.getInstance().setSelectBusLine(mCldPtsChangeScheme);
		}
	}

	/**
	 * 获取选中的路线方案
	 * 
	 * @return
	 */
	public static TransferPlan getSelectBusLine() {
		// Never returns null: with no selection, a new empty TransferPlan is returned.
		TransferPlan mCldPtsChangeScheme = new TransferPlan();
		if (CldBusLine.getInstance().getSelectBusLine() != null) {
			mCldPtsChangeScheme = CldBusLine.getInstance().getSelectBusLine();
		}
		return mCldPtsChangeScheme;
	}

	public static String getBusLineInfo(
			TransferPlan mCldPtsChangeScheme) {
		// Joins up to three parts with spaces: the formatted total time, the distance in km to one
		// decimal, and the walking distance. Any part whose source value is 0 is omitted, so a
		// plan with all three at 0 gives an empty string.
		String mText = "";
		if (mCldPtsChangeScheme.totalTime != 0) {
			// totalTime is divided by 60 before formatting, an integer division that drops the
			// remainder.
			String totalTime = CldDataFromat
					.formatTime_2(mCldPtsChangeScheme.totalTime / 60);
			if (mText.equals("")) {
				mText = totalTime;
			} else {
				mText = mText + " " + totalTime;
			}
		}
		if (mCldPtsChangeScheme.totalDis != 0) {
			String totalDis = CldDataFromat.m2Km(
					(int) mCldPtsChangeScheme.totalDis,
					1) + "公里";
			if (mText.equals("")) {
				mText = totalDis;
			} else {
				mText = mText + " " + totalDis;
			}
		}
		if (mCldPtsChangeScheme.totalWalkDis != 0) {
			String totalWalkDis = "步行"
					+ CldDataFromat
							.formateDis((int) mCldPtsChangeScheme.totalWalkDis);
			if (mText.equals("")) {
				mText = totalWalkDis;
			} else {
				mText = mText + " " + totalWalkDis;
			}
		}
		return mText;
	}

	public static String getSelectBusLineInfo() {
		String mText = "";
		TransferPlan mCldPtsChangeScheme = getSelectBusLine();
		mText = getBusLineInfo(mCldPtsChangeScheme);
		return mText;
	}

	public static HPRPPosition getBusRoutePosition(int routeSearchType,
			BusHistoryBean mBusHistoryBean) {
		// Type 1 resolves the history item's start and type 3 its end. Any other type returns a
		// new empty position. A saved name equal to the "my location" label is replaced by the
		// current located position instead of the stored coordinates.
		HPRPPosition mNowPosition = new HPRPPosition();
		if (routeSearchType == 1) {
			if (mBusHistoryBean.getStartname().equals(
					CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
				mNowPosition = CldModeUtils.getLocPosition();
			} else {
				mNowPosition = CldRouteUtil.getHPRPPosition(
						mBusHistoryBean.getStartx(),
						mBusHistoryBean.getStarty(),
						mBusHistoryBean.getStartname());
			}
		} else if (routeSearchType == 3) {
			if (mBusHistoryBean.getEndname().equals(
					CldNaviUtil.getString(R.string.mode_m1_label_lbl_mylocation))) {
				mNowPosition = CldModeUtils.getLocPosition();
			} else {
				mNowPosition = CldRouteUtil.getHPRPPosition(
						mBusHistoryBean.getEndx(), mBusHistoryBean.getEndy(),
						mBusHistoryBean.getEndname());
			}
		}
		return mNowPosition;
	}

	public static HPRPPosition getStart() {
		// Never returns null; with no start planned, a new empty position comes back, so
		// getStartName can read uiName directly.
		HPRPPosition start = CldBusLine.getInstance().getStart();
		if (start != null) {
			return start;
		} else {
			return new HPRPPosition();
		}
	}

	public static HPRPPosition getDes() {
		HPRPPosition destination = CldBusLine.getInstance().getDestination();
		if (destination != null) {
			return destination;
		} else {
			return new HPRPPosition();
		}

	}

	public static String getStartName() {
		return getStart().uiName;
	}

	public static void drawSelectRoute() {
		// Points with x or y equal to 0 are dropped before drawing. A single polyline then
		// replaces the existing hotspot group for BUS_SELECT_ROUTE, or is added as a new group
		// when none exists yet.
		if (mList == null || mList.length == 0)
			return;
		ArrayList<HPWPoint> mPList = new ArrayList<HPWPoint>();
		for (int i = 0; i < mList.length; i++) {
	        if (mList[i].x != 0 && mList[i].y != 0) {
	        	mPList.add(mList[i]);
	        }
		}
		ArrayList<Overlay> mapBusLine = new ArrayList<Overlay>();
		
		MapPolyLine mpyLine= new MapPolyLine();
		mpyLine.mFillColor =  Color.argb(76, 99, 141, 255);;
		mpyLine.setCldWorldPoints(mPList);
		mpyLine.setzIndex(10);
		mpyLine.mborderWidth = CldModeUtils.getScaleX(3);
		mpyLine.mborderColor = Color.rgb(99, 141, 255);
		// The line width follows the current zoom through getWidthByScale.
		mpyLine.mLineWidth = (int) getWidthByScale();
		mapBusLine.add(mpyLine);
		if(CldHotSpotManager.getInstatnce().isContainsHotspots(BUS_SELECT_ROUTE)) {
			CldHotSpotManager.getInstatnce().replaceHotSpotGroup(BUS_SELECT_ROUTE, mapBusLine);
		} else {
			CldHotSpotManager.getInstatnce().addHotSpotGroup(BUS_SELECT_ROUTE, 16, mapBusLine);
		}
		
	}

	public static double getWidthByScale() {
		// Starts from a scaled 45 and multiplies it by 0.9 once for each zoom level above 1. For
		// example, zoom 3 gives 45 × 0.81 = 36.45 before scaling. Zoom 0 and zoom 1 both keep the
		// base width.
		double width = CldModeUtils.getScaleX(45);
		if (CldMapApi.getZoomLevel() == 0) {
			return width;
		}
		for (int i = 1; i < CldMapApi.getZoomLevel(); i++) {
			width = width * 0.9;
		}
		return width;
	}

	public static String getDesName() {
		return getDes().uiName;
	}

	public static boolean hasData() {
		// Calls size() on the singleton's list directly, unlike getAllBusLine, which first checks
		// it for null.
		return (CldBusLine.getInstance().getAllBusLine().size() > 0);
	}

	/**
	 * Returns 0 when no option is running now, 1 when running but ending before the walk ends or
	 * within 5 minutes after it, and 2 otherwise. The loop stops at the first segment left at 0 or
	 * 1. A segment with no running option gives 0.
	 */
	public static int isInOperateTime(TransferPlan mTransferPlan) {
		Time t = new Time();
		t.setToNow();
		int cureentTime = t.hour * 60 + t.minute;// 现在的时间
		List<TransferSegment> mList = mTransferPlan.ridePlan;
		int isAllInTime = 0;// 判断是不是所有的公交都没有运行 0表示没运行，1表示运行并且不久后就要停运，2表示运行但不久不要停运
		for (int i = 0; i < mList.size(); i++) {
			TransferSegment mTransferSegment = mList.get(i);
			// Reset for each ride segment, so a segment with no option running now leaves 0 and
			// stops the outer loop.
			isAllInTime = 0;
			// Reads the walk segment at the same index as the ride, as minutes with the remainder
			// dropped. This relies on walkPlan being at least as long as ridePlan.
			int y = mTransferPlan.walkPlan.get(i).time / 60;// 步行的时间转为分钟
			List<OptionPath> mOptionPathList = mTransferSegment.optionPaths;
			for (int j = 0; j < mOptionPathList.size(); j++) {
				OptionPath mOptionPath = mOptionPathList.get(j);
				if (mOptionPath == null || mOptionPath.startTime == null
						 || mOptionPath.endTime == null)
					continue;
				int startTime = mOptionPath.startTime.getHours() * 60
						+ mOptionPath.startTime.getMinutes();// 开始时间
				int endTime = mOptionPath.endTime.getHours() * 60
						+ mOptionPath.endTime.getMinutes();// 结束时间
				// A service past midnight is extended a day, e.g. 22:00–02:00 gives 1320 and 120,
				// and the end becomes 1560, or the start becomes -120 when now is before the end.
				if ((startTime - endTime) > 0) {
					if (cureentTime <= endTime) {
						startTime -= 24 * 60;
					} else {
						endTime += 24 * 60;
					}
				}
				if (startTime > cureentTime || endTime < cureentTime)
					continue;// 不满足在运营时间的线路
				// E.g. end 1320, now 1300 and a 16-minute walk leave 4 minutes, giving 1. A
				// remainder of 0 or less, a line that stops before the walk ends, gives 1 too.
				if ((endTime - (y + cureentTime)) <= 5) {// 如果在结束时间之前5分钟内或已结束，则为 1
					isAllInTime = 1;
				} else {
					isAllInTime = 2;
				}
				// The first option running now decides the result for this segment; later options
				// are not checked.
				break;
			}
			if ( isAllInTime == 0 || isAllInTime == 1) {
				break;
			}

		}
		return isAllInTime;
	}

	/**
	 * 获取公交线路名称，可能包含多个线路名字
	 * @param mCldChangeSegment
	 * @return
	 */
	public static String getPathNames(TransferSegment mCldChangeSegment) {
		// Starts from the segment's own name and appends "/" plus each of the first three options
		// whose pathId differs from pathLineId. For example, with main 5 and options 5, 12, 30 and
		// 41, the result is "5/12/30" followed by the suffix for more than three options.
		long pathId = mCldChangeSegment.pathLineId;
		List<OptionPath>mList = mCldChangeSegment.optionPaths;
		String pathNames = getFormatPathName(mCldChangeSegment.pathName);
		int count = 0;
		if (mList.size() > 3) {
			count = 3;
		} else {
			count = mList.size();
		}
		for (int i = 0; i < count; i++) {
			OptionPath mOptionPath = mCldChangeSegment.optionPaths.get(i);
			if (pathId != mOptionPath.pathId) {
				String pathName = mOptionPath.pathName;
				pathNames += "/" + getFormatPathName(pathName);
			}
		}
		if (mList.size() > 3) {
			pathNames += "等";
		}
		return pathNames;
	}
	
	public static void clearBusRoute() {
		CldBusLine.getInstance().clearRoute();
	}

	/**
	 * Database row for a saved start and end pair, mapped column by column through the
	 * annotations, with id as the key. getBusRoutePosition turns it back into a position.
	 */
	public static class BusHistoryBean {
		/** ID */
		@Column(column = "id")
		@Id
		private int id;
		/** 起点名 */
		@Column(column = "startname")
		private String startname;
		/** 起点X坐标 */
		@Column(column = "startx")
		private long startx;
		/** 起点Y坐标 */
		@Column(column = "starty")
		private long starty;
		/** 终点名称 */
		@Column(column = "endname")
		private String endname;
		/** 终点X坐标 */
		@Column(column = "endx")
		private long endx;
		/** 终点Y坐标 */
		@Column(column = "endy")
		private long endy;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getStartname() {
			return startname;
		}

		public void setStartname(String startname) {
			this.startname = startname;
		}

		public long getStartx() {
			return startx;
		}

		public void setStartx(long startx) {
			this.startx = startx;
		}

		public long getStarty() {
			return starty;
		}

		public void setStarty(long starty) {
			this.starty = starty;
		}

		public String getEndname() {
			return endname;
		}

		public void setEndname(String endname) {
			this.endname = endname;
		}

		public long getEndx() {
			return endx;
		}

		public void setEndx(long endx) {
			this.endx = endx;
		}

		public long getEndy() {
			return endy;
		}

		public void setEndy(long endy) {
			this.endy = endy;
		}
	}

}
