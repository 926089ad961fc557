/*
 * Adds truck-specific behaviour to route planning and builds avoid entries for restricted roads.
 * init registers a plan plugin listener. At plan start it stores the plan parameters and attaches
 * a truck setting built from call parameters or saved truck settings. On success it starts
 * electronic-fence upload for waybill routes, remembers the license type, and checks the route's
 * restrictions, posting prompts through the shared Handler. avoidLimit and cancleAvoidLimit turn a
 * CldHYAvoidBean into road identifiers according to its source type, the create methods build such
 * beans, and organizeEventInfos merges traffic events with enterprise warnings sorted by distance.
 */
package com.belbetra.hy.util.route;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.emode.CldEModeUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.hy.util.CldElectfenceAPI;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.ICldRoutePlanPluginListener;
import com.belbetra.cm.util.share.CldShareParse;
import com.belbetra.hy.listener.OnAutoCalFailListener;
import com.belbetra.hy.listener.OnLimitListener;
import com.belbetra.hy.truck.CldTruckUtil;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IAvoidRoadListner;
import com.belbetra.nv.route.listener.ICancleAvoidRoadListner;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldHyRouteUtil {

	/**
	 * Set from the parameters each time a plan starts, so it always refers to the most recently
	 * started plan.
	 */
	public static RoutePlanParam mRoutePlanParam = null;

	/**
	 * Written at plan start from the singlePlan flag the planner passes in.
	 */
	public static boolean isHYSinglePlan;// 是否是单个算路的标识


	/**
	 * Builds the truck setting for the planner: type 1 sets license type 0x8 and type 2 sets 0x4,
	 * while any other type leaves that field at its default. Each size index starts at 1 before
	 * the branches below.
	 */
	private static HPOSALDefine.HPTruckSetting newTrucksetting(int type) {
		// The debug toast casts the current mode to HFModeFragment, so it assumes the active mode
		// is a fragment with an activity.
		if (CldEModeUtil.isToastHyParams) {
			((HFModeFragment) HFModesManager.getCurrentMode()).getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HFModesManager.getContext(), "高度：" + CldTruckUtil.getTruckHtIndex() + ",宽度：" +
							CldTruckUtil.getTruckWdIndex() + ",重量：" + CldTruckUtil.getTruckWtIndex(), Toast.LENGTH_LONG).show();
				}
			});
		}
		int weightIndex = 1;
		int widthIndex = 1;
		int heightIndex = 1;
		// With a pending standard call whose parameters are in use, only positive values override
		// the default index; for example s_weight 0 and s_width 3 keep weight index 1 and convert
		// only the width.
		if (CldNaviCtx.getmStdCall() != null && CldUiRouteUtil.isUseParam) {
			CldShareParse.StdCallParam param = CldNaviCtx.getmStdCall().param;
			if (param.s_weight > 0) {
				weightIndex = CldTruckUtil.getTruckWtIndex(param.s_weight);
			}
			if (param.s_width > 0) {
				widthIndex = CldTruckUtil.getTruckWdIndex(param.s_width);
			}
			if (param.s_height > 0) {
				heightIndex = CldTruckUtil.getTruckHtIndex(param.s_height);
			}
		} else {
			weightIndex = CldTruckUtil.getTruckWtIndex();
			widthIndex = CldTruckUtil.getTruckWdIndex();
			heightIndex = CldTruckUtil.getTruckHtIndex();
		}

		HPOSALDefine.HPTruckSetting trucksetting = new HPOSALDefine.HPTruckSetting();
		// Axle load is always 0, and the three indices are narrowed to short.
		trucksetting.iAxleLoad = 0;
		trucksetting.iWeight = (short) weightIndex;
		trucksetting.iWidth = (short) widthIndex;
		trucksetting.iHeight = (short) heightIndex;

		// The newer data path derives the vehicle type from the three saved float settings and
		// ignores the indices computed above, while the older path derives it from those indices.
		if (CldTruckUtil.isUseNewHyData()) {
			// HY31及以后的卡车设置
			float tuckAxleWt = CldSetting
					.getFloat("key_truckparam_weightname_twin");
			float tuckHeight = CldSetting
					.getFloat("key_truckparam_heightname_twin");
			float tuckWidth = CldSetting
					.getFloat("key_truckparam_widthname_twin");
			int truckType = CldTruckUtil.getTruckWtTypeByParamsHY31(
					tuckWidth, tuckAxleWt, tuckHeight);
			trucksetting.ulVehicleType = CldTruckUtil
					.convertTruckWtType(truckType);
		} else {
			// HY31前卡车的设置
			trucksetting.ulVehicleType = CldTruckUtil
					.convertTruckWtType(CldTruckUtil.getTruckWtTypeByParamsOld(
							widthIndex, weightIndex, heightIndex));
		}

		if(1 == type){
			trucksetting.uiLicenseNumberType = 0x8;
		} else if(2 == type){
			trucksetting.uiLicenseNumberType = 0x4;
		}
		
		return trucksetting;
	}
	
	// 上一次算路使用的车牌类型，默认0x8
	static int lastType = 8;
	
	/**
	 * Registers the limit, auto-recalculation failure and plan plugin listeners; the truck setting
	 * and restriction checks below only run for plans that start after this call.
	 */
	public static void init() {
		CldDriveRouteUtil.setLimitDriveListener(new OnLimitListener());
		CldDriveRouteUtil.setIAutoCalFailListener(new OnAutoCalFailListener());
		CldDriveRouteUtil.setRoutePlanPluginListener(new ICldRoutePlanPluginListener() {

			@Override
			public void onRoutePlanSucess(RoutePlanParam routePlanParam) {
				// Clearing the flag makes the next newTrucksetting call use saved truck settings
				// instead of the standard call parameters.
				CldUiRouteUtil.isUseParam = false;
				onHyRoutePlanSucess(routePlanParam);
				// 请求成功之后，保存本次请求使用的参数类型
				HPOSALDefine.HPTruckSetting truckSetting = routePlanParam.truckSetting;
				if (truckSetting != null) {
					// Remembers the license type actually used, taken from the setting that was
					// attached at plan start.
					lastType = truckSetting.uiLicenseNumberType;
				}
				// Electronic-fence upload starts first, and the restriction checks and prompts
				// follow.
				doHyRoutePlanSucess();
			}

			@Override
			public void onRoutePlanStart(RoutePlanParam routePlanParam, boolean singlePlan) {
				mRoutePlanParam = routePlanParam;
				isHYSinglePlan = singlePlan;
					
				routePlanParam.truckWeightFlag = CldRoutePreUtil.getWeight_PlanRoute();
				
				// Limited driving off gives type 1 (license 0x8) and on gives type 2 (license
				// 0x4); both branches below attach the same setting and differ only in the log
				// line.
				HPOSALDefine.HPTruckSetting trs = newTrucksetting(!CldRoutePreUtil.getLiMitDrive() ? 1 : 2);
				CldUiRouteUtil.setLastLimit(CldRoutePreUtil.getLiMitDrive());

				if (!CldRoutePreUtil.getLiMitDrive()) {
					CldLog.i("cldlog cp---isLiMitDrive ==false");
					if (routePlanParam != null)
						routePlanParam.truckSetting=trs;
				} else {
					CldLog.i("cldlog cp---isLiMitDrive == true");
					if (routePlanParam != null)
						routePlanParam.truckSetting = trs;
				}

			}

			// Failure and cancellation are not handled by this plugin.
			@Override
			public void onRoutePlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo rpRetError, RoutePlanParam routePlanParam) {

			}

			@Override
			public void onRoutePlanCancle(RoutePlanParam routePlanParam) {

			}
		});

	}

	/**
	 * Runs after a successful plan: for an online route with no alternative chosen yet, it selects
	 * the highlighted alternative, then reads the route's restrictions and posts at most one
	 * prompt.
	 */
	protected static void doHyRoutePlanSucess() {
		boolean isOnLineRoute = CldRoute.isOnlineRoute();
		boolean isSelect = CldRoute.isMulRouteSelected();
		int highLightMulRouteIndex = CldRoute.getHighLightMulRouteIndex();
		if (isOnLineRoute && !isSelect) {
			CldRoute.selectMulRoute(highLightMulRouteIndex);
		}
		HPGuidanceAPI guideApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
		int numOfLimit = guideApi.getRestrictCount();
		// With no restrictions, alternatives are re-cached and re-highlighted only when there is
		// more than one.
		if (numOfLimit <= 0) {
			if (isOnLineRoute && !isSelect) {
				if (CldRoute.getNumOfMulRoute() > 1) {
					CldRoute.mulRouteCachePlanSync();
					CldRoute.highlightMulRoute(highLightMulRouteIndex);
				}
			} 
		} else {
			// The count is capped at 256, and ret goes in holding 256; its value after the call
			// bounds the loop below.
			if (numOfLimit > 256) {
				numOfLimit = 256;
			}

			HPDefine.HPLongResult ret = new HPDefine.HPLongResult();
			ret.setData(256);
			int[] limitIndexs = new int[numOfLimit];
			// Queries restrictions across the whole route, from distance 0 to the total distance
			// in the guidance info.
			int errorCode = guideApi.getRestrictByDistRange(0,
					gdInfo.lTotalDistance, limitIndexs, ret);
			int timeLimitCount = 0;
			boolean isNeedToastTimeLimit = true;
			if ((errorCode == 0) && ret.getData() > 0) {
				HPRoutePlanAPI.HPRPSuggestRestrictInfo hpLimitInfo = null;
				// Type -1 is skipped, 5 is counted and 6 passes. Types 0 and 2 post the
				// size-overrun prompt, and any other type posts the traffic-rule prompt; both stop
				// the loop and suppress the time prompt. Example: types 5,5,6 give the prompt for
				// 2 time-period restrictions, while 5,0 gives only the size prompt.
				for (int i = 0; i < ret.getData(); i++) {
					hpLimitInfo = new HPRoutePlanAPI.HPRPSuggestRestrictInfo();
					errorCode = guideApi.getRestrictInfo(limitIndexs[i],
							hpLimitInfo);

					if ((errorCode == 0) && (hpLimitInfo != null)) {
						// 文案判断，取限行主类型
						int restrictInfo = CldLimitManager
								.getLimitMainType(hpLimitInfo);
						if (-1 != restrictInfo) {
							if (restrictInfo == 5) {
								timeLimitCount++;
							}
							if (restrictInfo == 2 || restrictInfo == 0) {
								isNeedToastTimeLimit = false;
								handler.post(new Runnable() {
									@Override
									public void run() {
										CldPromptDialog
												.createPromptDialog(
														HFModesManager.getContext(),
														null,
														"无法回避全部限行，部分路段因车辆尺寸超限，可能无法通过",
														"知道了", null, null);
									}
								});
								break;
							} else if (restrictInfo == 2 || restrictInfo == 0
									|| restrictInfo == 5 || restrictInfo == 6) {
								continue;
							} else {
								isNeedToastTimeLimit = false;
								handler.post(new Runnable() {
									@Override
									public void run() {
										CldPromptDialog.createPromptDialog(
												HFModesManager.getContext(), null,
												"无法回避全部限行，您可能会违反交规",
												"知道了", null, null);
									}
								});
								break;
							}
						}
					}
				}
				if (isNeedToastTimeLimit && timeLimitCount > 0) {
					// A final copy is needed so the posted Runnable can capture the count.
					final int count = timeLimitCount;
					handler.post(new Runnable() {
						@Override
						public void run() {
							CldPromptDialog.createPromptDialog(
									HFModesManager.getContext(), null, "路径上有"
											+ count + "个时段限行", "知道了", null,
									null);
						}
					});
				}
			}
			// Re-caches and re-highlights the alternatives after the restriction checks, whether
			// or not a prompt was posted.
			if (isOnLineRoute && !isSelect) {
				CldRoute.mulRouteCachePlanSync();
				CldRoute.highlightMulRoute(highLightMulRouteIndex);
			}

		}

	}


	/**
	 * Starts electronic-fence upload only for waybill routes whose enterprise parameters carry a
	 * non-empty corp id.
	 */
	public static void onHyRoutePlanSucess(RoutePlanParam routePlanParam) {
		if (CldRoute.routeType == RouteType.WAYBILL && routePlanParam != null
				&& routePlanParam.enterpriseParam != null
				&& !TextUtils.isEmpty(routePlanParam.enterpriseParam.corpid)) {

			CldElectfenceAPI.getInstance().startUploadElectFence(routePlanParam.enterpriseParam.corpid);
		}
	}

	/**
	 * Once drive distance exceeds 150, it resets the route start to the map centre under the
	 * no-result name; if an offline map covers that point, it asynchronously renames the start
	 * after the nearest name within 200. It then avoids roads according to the bean's source type.
	 */
	public static void avoidLimit(CldAvoidBean avoidBean, IAvoidRoadListner avoidRoadListener) {
		if (CldDriveAchievement.getInstance().getDriveDistance() > 150) {
			// add avoid road need rev start position
			HPDefine.HPWPoint mHPWPoint = CldMapApi.getNMapCenter();
			HPRoutePlanAPI.HPRPPosition hpStart = new HPRoutePlanAPI.HPRPPosition();
			hpStart.uiName = CldNaviUtil.getString(R.string.search_no_result);
			hpStart.setPoint(mHPWPoint);
			CldRoute.setStart(hpStart);
			CldLog.i("T1", "point x = " + mHPWPoint.x);
			CldLog.i("T1", "point y = " + mHPWPoint.y);
			boolean isExistPoi = CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null);
			if (isExistPoi) {
				CldLog.d("T1", ("has offline map"));
				HPPOISearchAPI pPOISearchApi = CldNvBaseEnv.getHpSysEnv().getPOISearchAPI();
				pPOISearchApi.asyncGetNearestName(mHPWPoint, 200, new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

					@Override
					public void OnGetNearestInfo(int arg0, int arg1, String name, int arg3) {
						String string = name;
						// An empty name falls back to the no-result string, so the start is
						// renamed only when the result is non-empty.
						if (TextUtils.isEmpty(name)) {
							string = CldNaviUtil.getString(R.string.search_no_result);
						}
						if (string != null && string.length() > 0) {
							HPRoutePlanAPI.HPRPPosition hpStart = new HPRoutePlanAPI.HPRPPosition();
							hpStart.uiName = string;
							hpStart.setPoint(mHPWPoint);
							CldRoute.setStart(hpStart);
						}
					}
				}, 0);
			}
		}

		// For restriction sources, only the first record's road ids are avoided, and a null list
		// reports failure code -1.
		if (avoidBean.getFromType() == CldHYAvoidBean.HYAvoidType.FROM_LIMIT) {
			ArrayList<CldLimitInfoBean> limit = ((CldHYAvoidBean) avoidBean).getLimit();
			if (limit != null) {
				ArrayList<HPRoutePlanAPI.HPRoadUID> needAvoidRoadUIDLst = limit.get(0).uids;
				CldRoute.avoidRoadByUIDs(needAvoidRoadUIDLst, avoidRoadListener);
			} else{
				avoidRoadListener.onAvoidFail(-1);
			}
				
		} else if (avoidBean.getFromType() == CldHYAvoidBean.HYAvoidType.FROM_ENTERPRISE_WARNING) {
			// A warning supplies a single road id built from its cell id and uid; a null warning
			// reports failure code -1.
			CldEnterpriseWarning enterpriseWarning = ((CldHYAvoidBean) avoidBean).enterpriseWarning;
			if (enterpriseWarning != null) {
				HPRoutePlanAPI.HPRoadUID roadId = new HPRoutePlanAPI.HPRoadUID();
				roadId.CellID = enterpriseWarning.cellid;
				roadId.UID = enterpriseWarning.uid;
				ArrayList<HPRoutePlanAPI.HPRoadUID> needAvoidRoadUIDLst = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
				needAvoidRoadUIDLst.add(roadId);
				CldRoute.avoidRoadByUIDs(needAvoidRoadUIDLst, avoidRoadListener);
			}else{
				avoidRoadListener.onAvoidFail(-1);
			}
		} else {
			// Any other source code, including the base type's route-detail code 1, throws.
			throw new IllegalArgumentException("unkonwn type CldLimitInfoBean!!!");
		}

	}
	
	/**
	 * Uses the same source dispatch as avoidLimit to cancel avoidance, but leaves the route start
	 * unchanged.
	 */
	public static void cancleAvoidLimit(CldAvoidBean avoidBean, ICancleAvoidRoadListner cancleAvoidRoadListner) {
		if (avoidBean.getFromType() == CldHYAvoidBean.HYAvoidType.FROM_LIMIT) {
			ArrayList<HPRoutePlanAPI.HPRoadUID> uidLst = ((CldHYAvoidBean) avoidBean).getLimit().get(0).uids;
			CldRoute.cancleAvoidInfoByUids(uidLst, cancleAvoidRoadListner);
		} else if (avoidBean.getFromType() == CldHYAvoidBean.HYAvoidType.FROM_ENTERPRISE_WARNING) {
			CldEnterpriseWarning enterpriseWarning = ((CldHYAvoidBean) avoidBean).enterpriseWarning;
			if(enterpriseWarning != null){
				HPRoutePlanAPI.HPRoadUID roadId = new HPRoutePlanAPI.HPRoadUID();
				roadId.CellID = enterpriseWarning.cellid;
				roadId.UID = enterpriseWarning.uid;
				ArrayList<HPRoutePlanAPI.HPRoadUID> needAvoidRoadUIDLst = new ArrayList<HPRoutePlanAPI.HPRoadUID>();
				needAvoidRoadUIDLst.add(roadId);
				CldRoute.cancleAvoidInfoByUids(needAvoidRoadUIDLst, cancleAvoidRoadListner);
			}else{
				cancleAvoidRoadListner.onCancleAvoidFail(-1);
			}
		} else {
			throw new IllegalArgumentException("unkonwn type CldLimitInfoBean!!!");
		}

	}
	
	/**
	 * Wraps a single restriction in a one-element list under the FROM_LIMIT source.
	 */
	public static CldAvoidBean createAvoidBeanbyLimit(CldLimitInfoBean limit) {
		CldHYAvoidBean limitBean = new CldHYAvoidBean();
		limitBean.setFromType(CldHYAvoidBean.HYAvoidType.FROM_LIMIT);
		ArrayList<CldLimitInfoBean> limitLst = new ArrayList<CldLimitInfoBean>();
		limitLst.add(limit);
		limitBean.setLimit(limitLst);
		return limitBean;
	}
	
	/**
	 * Stores the warning under the FROM_ENTERPRISE_WARNING source; no restriction list is created.
	 */
	public static CldAvoidBean createAvoidBeanbyEnterpriseWarning(CldEnterpriseWarning enterpriseWarning) {
		CldHYAvoidBean limitBean = new CldHYAvoidBean();
		limitBean.setFromType(CldHYAvoidBean.HYAvoidType.FROM_ENTERPRISE_WARNING);
		limitBean.enterpriseWarning = enterpriseWarning;
		return limitBean;
	}
	

	/**
	 * Builds an avoid bean for route-detail item index with source code 1 and copies that item's
	 * road ids into it. The avoid id is the concatenation of their UIDs, so UIDs 12 and 345 give
	 * "12345" and no ids give "". Every restriction whose reflectRdIndex equals index is attached.
	 */
	public static CldHYAvoidBean createHyAvoidBeanByRDItem(int index,List<CldHmiRDBean> rdLst) {

		CldHYAvoidBean mCldAvoidBean = new CldHYAvoidBean();
		List<HPRoutePlanAPI.HPRoadUID> mHPRoadUIDLst = mCldAvoidBean.getmHPRoadUIDLst();
		String avoidId = "";
		mCldAvoidBean.setFromType(1);
		List<HPRoutePlanAPI.HPRoadUID> itemUidLst = CldGuide.getRouteDetaiUIDs(index);
		
		for (HPRoutePlanAPI.HPRoadUID uid : itemUidLst) {
			CldLog.i("RP", ("行程列表项UID集 : needAvoidRoadUIDLst = " + "uid:" + uid.UID + "cellid" + uid.CellID));
		}

		if (itemUidLst.size() > 0) {
			mHPRoadUIDLst.addAll(itemUidLst);
			for (int i = 0; i < itemUidLst.size(); i++) {
				avoidId += itemUidLst.get(i).UID;
			}
		}

		mCldAvoidBean.setAvoidId(avoidId);
		
		// rdLst must contain index, or get throws.
		mCldAvoidBean.setmCldRoadInfo( rdLst.get(index));
		
		// 获取此路名对应的限行信息
		List<CldLimitInfoBean> limitList = CldLimitManager.getInstance()
				.getCldLimitInfo();
		for(CldLimitInfoBean limit: limitList){
			if(limit.reflectRdIndex == index){ // 已与此路名关联，则需添加显示此限行信息
				mCldAvoidBean.addLimit(limit);
			}
		}

		return mCldAvoidBean;
	}
	
	public static class CldRouteEventType{
		public static final int ROUTE_EVENT = 100; 
		public static final int ENTERPRISE_WARNING = 101; 
	}
	
	/**   
     *    
     * 路线事件列表（交通事件+企业排误）
     */
	public static class CldRouteEventEntity{
		
		public int distance;//距离
		
		public Object routeEvent;//事件
	}
	/**   
     * 整理交通事件 、企业排误列表 合成路线事件列表，按距离升序
     */
	public static List<CldRouteEventEntity> organizeEventInfos(CldEventInfo[] routeEvents,List<CldEnterpriseWarning> enterpriseEvents){
		ArrayList<CldRouteEventEntity> result = new ArrayList<CldHyRouteUtil.CldRouteEventEntity>();
		if(routeEvents != null){
			for(CldEventInfo event : routeEvents){
				CldRouteEventEntity entity = new CldRouteEventEntity();
				entity.distance = event.Distance;
				entity.routeEvent = event;
				result.add(entity);
			}
		}
		if(enterpriseEvents != null){
			for(CldEnterpriseWarning event : enterpriseEvents){
				CldRouteEventEntity entity = new CldRouteEventEntity();
				entity.distance = event.distance;
				entity.routeEvent = event;
				result.add(entity);
			}
		}
		
		Collections.sort(result, new Comparator<CldRouteEventEntity>() {
			@Override
			public int compare(CldRouteEventEntity lhs, CldRouteEventEntity rhs) {
				return (new Integer(lhs.distance)).compareTo(new Integer(rhs.distance));
			}
		});	
		return result;
	}

	 /**
	  * Shared route buffer pointer; the size constant that follows works out to 512 × 1024 =
	  * 524288.
	  */
	 static HPDefine.HPPointer routeBuffer = new HPDefine.HPPointer();
	 /** 路线缓冲区大小  */
	 public static final int NAVI_ROUTEBUFFER_SIZE = 512 * 1024;
	
	/**
	 * Created when the class is initialised and bound to that thread's looper; the restriction
	 * prompts are posted through it.
	 */
	static Handler handler = new Handler();
	
	
}
