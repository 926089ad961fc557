/*
 * Shared helpers for route screens: K-code formatting, building and validating HPRPPosition
 * values, turning planner error codes into Chinese messages, clearing drive and bus routes,
 * setting line counts and typefaces on HF widgets, and asynchronous lookups of the current city
 * and of the address at the map centre. The lookups take their position from getMyPosition or the
 * map centre. Their results go to a listener or are posted as a message to the current mode, and
 * only when the returned district id is positive.
 */
package com.belbetra.cm.util.route;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：路线工具类
 */
public class CldRouteUtil {
	public static final String TAG = "cldlog cp---";

	public static String cld2KcodeWithSpace(HPWPoint mPoint) {
		CldNvBaseEnv.getHpSysEnv();
		String hpgetKey = CldCoordUtil.cldToKCode(mPoint);
		// Splits the first nine characters into three groups of three, so "123456789" becomes
		// "k码：123 456 789"; the key needs at least nine characters, and any past the ninth are
		// dropped.
		String kCodeStr = "k码："
				+ (hpgetKey.subSequence(0, 3) + " " + hpgetKey.subSequence(3, 6) + " " + hpgetKey
						.subSequence(6, 9));
		return kCodeStr;
	}

	public static String cld2KcodeWithSpace(String keyCode) {

		// Same grouping as the point overload, applied to an existing code string.
		String kCodeStr = "k码："
				+ (keyCode.subSequence(0, 3) + " " + keyCode.subSequence(3, 6) + " " + keyCode
						.subSequence(6, 9));
		return kCodeStr;

	}

	/**
	 * Clears both drive and bus routes before returning to mode "A".
	 */
	public static void clearAllAndReturn() {
		CldRoute.clearRoute();
		CldBusLine.getInstance().clearRoute();
		HFModesManager.returnToMode("A");
	}

	public static boolean checkPointIsValid(HPRPPosition mStarted) {
		if (mStarted == null)
			return false;
		if (CldRouteUtil.isEmpty(mStarted.uiName)){
			return  false;
		}
		// 任一坐标为0则无效
		if (mStarted.getPoint().x == 0 || mStarted.getPoint().y == 0){
			return  false;
		}
		return true;
	}

	public static void clearAllRoute(){
		CldBusLine.getInstance().clearRoute();
		/** 清除路线数据*/
		CldLog.i(TAG, "clearAllRoute");
		CldRoute.clearRoute();
		// After both routes are cleared, the current mode is asked to redraw the map.
		HFModesManager.getCurrentMode().sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE);

	}

	public static HPRPPosition getMyPosition() {
		HPRPPosition mstart = new HPRPPosition();
		HPDefine.HPWPoint mPoint = CldLocator.getLocationPosition();
		// Falls back to the current navigation position when the locator has none; either way the
		// position is named with the "my location" string resource.
		if (mPoint == null) {
			mPoint = CldRoute.getCurNaviPos().getPoint();
		}
		mstart.setPoint(mPoint);
		mstart.uiName = HFModesManager.getContext().getResources()
				.getString(R.string.mode_m1_label_lbl_mylocation);
		return mstart;
	}

	/**
	 * 格式化错误码
	 * 
	 * @param errorCode
	 * @return
	 */
	public static String formateError(int errorCode) {
		CldLog.d("plan_errorCode: " + errorCode);
		String inforStr = "路径规划失败";
		// Unknown codes keep the generic failure text, and several codes share one message (for
		// example -1004 and 8).
		switch (errorCode) {
		case 74:
			inforStr = "路径规划失败，地图不完整";
			break;
		case 4:
			inforStr = "目的地离道路太远";
			break;
		case 5:
			inforStr = "出发地离道路太远";
			break;
		case 12:
			inforStr = "出发地与回避地在同一段路";
			break;
		case 13:
			inforStr = "经由地与回避地在同一段路";
			break;
		case 14:
			inforStr = "目的地与回避地在同一段路";
			break;
		case -1001:
		case -1002:
		case -1003:
		case -1007:
		case 100:
			inforStr = "路径太长，路径规划失败";
			break;
		case 59:
			inforStr = "网络超时";
			break;
		case 3:
			inforStr = "系统内存不足";
			break;
		case 6:
			inforStr = "请输入出发地";
			break;
		case 1:
			inforStr = "没有找到路径";
			break;
		case -1004:
		case 8:
			inforStr = "出发地与目的地太近";
			break;
		case -1006:
		case 68:
			inforStr = "经由地与目的地太近";
			break;
		case -1005:
		case 7:
			inforStr = "出发地与经由地太近";
			break;
		case -1008:
			inforStr = "出发地与目的地太近";
			break;
		case 123:
		case 4356:
			inforStr = "前方有封闭道路，路径规划失败";
			break;
		case 2:
			inforStr = "检查失败";
			break;
		case 9:
			inforStr = "出发地与回避地太近";
			break;
		case 10:
			inforStr = "经由地与回避地太近";
			break;
		case 11:
			inforStr = "目的地与回避地太近";
			break;
		case 66:
			inforStr = "经由地与目的地太近";
			break;
		case 67:
			inforStr = "经由地与经由地在同一段路";
			break;
		case 69:
			inforStr = "经由地与目的地在同一路段上，请重新设置";
			break;
		case 70:
			inforStr = "出发地与目的地在同一路段上，请重新设置";
			break;
		case 73:
			inforStr = "路径重算失败";
			break;
		case 65:
			inforStr = "经由地与出发地在同一路段上，请重新设置";
			break;
		default:
			break;
		}
		// In E mode the raw code and an online or offline marker are appended; for example, code
		// 59 with an online route gives "网络超时-- 在线 --Err ：59".
		if (CldNvBaseEnv.isEMode()) {
			if (!CldRoute.isOnlineRoute()) {
				inforStr += "-- 离线 --Err ：" + errorCode;
			} else {
				inforStr += "-- 在线 --Err ：" + errorCode;
			}
		}

		return inforStr;
	}

	public static int getDisplayW(Activity context) {
		int width = 0;
		// Returns 0 when no activity is given.
		if (context != null) {
			Display display = context.getWindowManager().getDefaultDisplay(); 
			width = display.getWidth(); 
		}
		return width;
	}

	/**
	 * Route mode constants: drive, bus, walk and HY.
	 */
	public class RouteType {

		public static final int DRIVE = 0;
		public static final int BUS = 1;
		public static final int WALK = 2;
		public static final int  HY= 3;


	}
	/**
	 * Identifies which field a search result fills, such as start, via point, destination, home or
	 * company.
	 */
	public static class RouteSearchType{
		public static final int STRAT = 1;
		public static final int THROUGH = 2;
		public static final int DESTINATION = 3;
		public static final int ADRESS = 4;

		public static final int HOME = 5;
		public static final int COMPANY = 6;

		public static final int REPORT = 7;// 事件上报
		
		public static final int DEFAULT = 8;
	}
	/**
	 * 
	* 描述：HPRPPosition封装
	* @param lon
	* @param lat
	* @param naviName
	* @return
	* HPRPPosition
	 */
	public static HPRPPosition getHPRPPosition(long lon,long lat,String naviName){
		HPRPPosition mStartPosition = new HPRPPosition();
		mStartPosition.uiName = naviName;
		HPWPoint mstartPoint = new HPWPoint();
		// Longitude goes into x and latitude into y.
		mstartPoint.x = lon;
		mstartPoint.y = lat;
		mStartPosition.setPoint(mstartPoint);
		return  mStartPosition;
	}
	    /**
	 * 判断是不是一个空字符串
	 * 
	 * @param str
	 * @return 如果为空，则返回true
	 */
		public static boolean isEmpty(String str) {
			// The literal text "null" also counts as empty.
			return str == null || str.length() == 0 || str.equals("null");
		}
	    public static void setLineNum(Object mLightsLabel,int setLineNum){
		// Each of the three widget kinds gets end ellipsis, then a line limit when setLineNum is
		// positive or single-line mode otherwise; any other object is ignored.
		if (mLightsLabel instanceof HFButtonWidget) {
			HFButtonWidget mmLightsLabel = (HFButtonWidget) mLightsLabel;
			((Button) mmLightsLabel.getObject())
					.setEllipsize(TextUtils.TruncateAt.END);
			if(setLineNum > 0)
				((Button) mmLightsLabel.getObject()).setMaxLines(setLineNum);
			else
				((Button) mmLightsLabel.getObject()).setSingleLine(true);
		} else if (mLightsLabel instanceof HFLabelWidget) {
			HFLabelWidget mmLightsLabel = (HFLabelWidget) mLightsLabel;
			((TextView) mmLightsLabel.getObject())
					.setEllipsize(TextUtils.TruncateAt.END);
			if(setLineNum > 0)
				((TextView) mmLightsLabel.getObject()).setMaxLines(setLineNum);
			else
				((TextView) mmLightsLabel.getObject()).setSingleLine(true);
		} else if (mLightsLabel instanceof HFEditWidget) {
			HFEditWidget mmLightsLabel = (HFEditWidget) mLightsLabel;
			((EditText) mmLightsLabel.getObject())
					.setEllipsize(TextUtils.TruncateAt.END);
			if(setLineNum > 0)
				((EditText) mmLightsLabel.getObject()).setMaxLines(setLineNum);
			else
				((EditText) mmLightsLabel.getObject()).setSingleLine(true);
		}
	}
	public static void setBold(Object mLightsLabel,boolean isBold){
		
		Typeface mTypeface = null;
		if(isBold){
			 mTypeface = Typeface.DEFAULT_BOLD;
		}else{
			 mTypeface = Typeface.DEFAULT;
		}
		// Objects that are not one of the three HF widget kinds are left unchanged.
		if (mLightsLabel instanceof HFButtonWidget) {
			HFButtonWidget mmLightsLabel = (HFButtonWidget) mLightsLabel;
			((Button) mmLightsLabel.getObject())
					.setTypeface(mTypeface);
		} else if (mLightsLabel instanceof HFLabelWidget) {
			HFLabelWidget mmLightsLabel = (HFLabelWidget) mLightsLabel;
			((TextView) mmLightsLabel.getObject())
					.setTypeface(mTypeface);
		} else if (mLightsLabel instanceof HFEditWidget) {
			HFEditWidget mmLightsLabel = (HFEditWidget) mLightsLabel;
			((EditText) mmLightsLabel.getObject())
					.setTypeface(mTypeface);
		}
		
	}
	
	public interface OnGetLocCityIdListener{
		void onGetLocCityId(int result,int districtId);
	}
	public static void getLocCityId(final OnGetLocCityIdListener mOnGetLocCityIdListener){
		CldPositonInfos mCldPositonInfos = new CldPositonInfos(
				CldPositonInfos.PositionType.POSITION_DISTRICT, CldRouteUtil.getMyPosition().getPoint(), false,
				new CldPositonInfos.PisitionListener() {
					
					@Override
					public void onPisitionCallBack(
							final PositionInfor mPositionInfor,
							boolean isSuccessGet) {
						// isSuccessGet is ignored; when the district id is not positive the
						// listener is never called.
						if (mPositionInfor.districtId > 0) {
							// The district is resolved with level argument 2, and the first
							// element of the result, cast to Integer, is reported with result code
							// 0.
							int districtId = (Integer) CldSearchUtils.getSingleDistrict(
									mPositionInfor.districtId, 2)[0];
							mOnGetLocCityIdListener.onGetLocCityId(0,districtId);
							
						}						
					}
				});
		// The district request for the current position is started here; the callback above runs
		// when it completes.
		mCldPositonInfos.getPositionInfos(false, false);
		
	}
	/**
	 * 根据引擎数据得到地址信息
	 */
	public static void getLocationInfo() {
		// Looks up the map centre rather than the device position, and posts a one-item POI list
		// to the current mode as MSG_ID_A1_GET_LOC_INFO.
		CldPoiSearchUtil.getPoiInforByPoint(PositionType.POSITION_ALL,
				CldMapApi.getNMapCenter(), HFModesManager.getContext(), false,
				new PisitionListener() {

					@Override
					public void onPisitionCallBack(PositionInfor mPositionInfor,
							boolean isSuccessGet) {
						List<CldPoiInfo> mList = new ArrayList<CldPoiInfo>();
						if (mPositionInfor.districtId > 0) {
							mList.add(CldPoiSearchUtil
									.positionInfoToPoiSpec(mPositionInfor));
							HFModesManager.getCurrentMode().sendMessage(CldModeUtils.CLDMessageId.MSG_ID_A1_GET_LOC_INFO,
									mList);
						}
					}
				}, true, false);
	}
	
	/**
	 * 清除所有导航数据
	 */
	public static void clearRouteData(){
		// Clears route data first, then the POI search data, then the navigation cache.
		clearAllRoute();
		CldDNPoiSearchUtil.clearDNData();
		CldModeUtils.clearNvCache();
	}
}
