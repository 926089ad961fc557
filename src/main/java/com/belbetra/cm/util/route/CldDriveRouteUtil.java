/*
 * Launches driving route planning through CldRoute, handles its start, success, failure and cancel
 * callbacks, builds route-detail rows from CldGuide, and manages road avoidance. Every calRoute
 * overload ends in the ten-argument version. That version cleans up names, caches the request in
 * the mL* statics, picks a planOption, checks whether offline or online planning is possible and
 * then calls CldRoute.planRoute with a listener that forwards to the static onRoutePlan* methods
 * and to an optional plugin listener. calRoute sets isRoutePlaning before planning; success,
 * failure and cancleRoutePlan clear it, and onRoutePlanSucess reads it to choose between messaging
 * the current mode and clearing routes. avoidBeanLst is shared state: it is cleared when planning
 * starts or succeeds, prepended to on avoidance success, scanned for duplicate TMC events and
 * indexed by cancleAvoidRoad.
 */
package com.belbetra.cm.util.route;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Toast;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.kclan.ktmc.CldRoadUID;
import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldDriveAchievement;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MapPolyLine;
import com.belbetra.nv.mapmgr.CldMapMgrUtil;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.EnterpriseRoutePlanParam;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IAvoidRoadListner;
import com.belbetra.nv.route.listener.ICancleAvoidRoadListner;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.device.CldKDeviceAPI;
import com.belbetra.setting.CldSetting;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPKintrAPI;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPVector2D;

import java.util.ArrayList;
import java.util.List;

public class CldDriveRouteUtil {
	
	/**
	 * Hot-spot group key under which drawSelectRoute registers the highlighted segment, so a
	 * redraw replaces the earlier group instead of adding another.
	 */
	public static final String SELECT_ROUTE = "drive_select_route";
    /**
     * Segment index passed to CldGuide.getShapePointsOfRoad by showSectionRoute and
     * drawSelectRoute; -1 means nothing is selected, and drawSelectRoute returns early on it.
     */
    private static int mCurentSelect = -1;
    /**
     * getWidthByScale uses the wider base line width only when this is 0; any other value,
     * including the initial -1, gets the narrower width.
     */
    private static int mCurentType = -1;
    public static final int EACH_PAGE_SIZE = 10;
    /* 缓存上次算路的参数 */
    public static  HPRoutePlanAPI.HPRPPosition mLStarted;
	public static  HPRoutePlanAPI. HPRPPosition mLDestination;
	public static  ArrayList<HPRoutePlanAPI. HPRPPosition> mLPassList;
	public static  ArrayList<HPRoutePlanAPI. HPRPPosition> mLAvoidList;
	public static  int                      mLPlanMode;
	public static  int                      mLPlanNetMode ; 
	public static  boolean                  isLRecoverLastRoute;
	public static boolean isLSinglePlan;
	/**
	 * mLCorpid and mLTaskid are overwritten only when both ids are supplied, so after an ordinary
	 * plan they still hold the values from the last enterprise request.
	 */
	public static String mLCorpid;
	public static String mLTaskid;
	public static boolean isWayBillRoute = false;                           //区分算路模式，普通/运单算路
	public static boolean isRoutePlaning = false;                           //是否正在算路
    public interface ICldLimitDriveListener
    {
    	void onLimitDrive();
    }
    
    public interface IAutoCalFailListener
    {
    	void onAutoCalFail(int errCode);
    }
    private static ICldLimitDriveListener limitDriveListener;
    /**
     * The field has the same name as the interface type; inside the setter below, the bare name
     * refers to this static field.
     */
    private static IAutoCalFailListener IAutoCalFailListener;
    /**
     * When set, each planRoute callback in calRoute forwards its event (start, success, failure,
     * cancel) to this listener together with that request's RoutePlanParam.
     */
    private static ICldRoutePlanPluginListener routePlanPluginListener;
    
    public static ICldRoutePlanPluginListener getRoutePlanPluginListener() {
		return routePlanPluginListener;
	}
    public static void setRoutePlanPluginListener(
			ICldRoutePlanPluginListener routePlanPluginListener) {
		CldDriveRouteUtil.routePlanPluginListener = routePlanPluginListener;
	}
    public static ICldLimitDriveListener getLimitDriveListener()
    {
    	return limitDriveListener;
    }
    
    public static void setLimitDriveListener(ICldLimitDriveListener listener)
    {
    	limitDriveListener = listener;
    }

	
	public static IAutoCalFailListener getIAutoCalFailListener() {
		return IAutoCalFailListener;
	}
	public static void setIAutoCalFailListener(
			IAutoCalFailListener iAutoCalFailListener) {
		IAutoCalFailListener = iAutoCalFailListener;
	}
	/**
     * 设置当前选中选路 idx
     * @param idx
     * @param type
     */
    public static void setCurentSelect(int idx, int type) {
        mCurentSelect = idx;
        mCurentType = type;
    }
    
    /**
     * Avoided-road entries with the newest first: avoidRoadByRDItem inserts at index 0 on success,
     * createAvoidBeanByTmc scans it for duplicate event IDs, and cancleAvoidRoad reads entries by
     * index.
     */
    private static List<CldAvoidBean> avoidBeanLst = new ArrayList<CldAvoidBean>();
    
    /**
     * Returns the list object itself, so changes made by callers change the shared state.
     */
    public static List<CldAvoidBean> getAvoidBeanLst()
    {
    	return avoidBeanLst;
    }
    
    public static void clearAvoidBeanLst()
    {
    	avoidBeanLst.clear();
    }
    
    /**
     * Plans from the car position to the destination with the stored preference, no pass or avoid
     * points and net mode 3, but only when location is usable; otherwise nothing happens and no
     * callback fires.
     */
    public static void calRoute(HPRoutePlanAPI.HPRPPosition mDestination){
    	if (CldLocationUtil.checkCanUseLoc()) {
			CldDriveRouteUtil.calRoute(CldModeUtils.getCarPosition(), mDestination, null, null, 
					CldRoutePreUtil.getPreference(), 3, false);
		}	
    }
    
    /**
     * Uses the stored preference and net mode 3, with no avoid list and with both route recovery
     * and single planning off.
     */
    public static void calRoute(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList) {
		calRoute(mStarted, mDestination, mPassList, null, 
				CldRoutePreUtil.getPreference(), 3, 
    			false, false);
	}
    /**
     * Same as the eight-argument form with isSinglePlan false.
     */
    public static void calRoute(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList, 
			ArrayList<HPRoutePlanAPI. HPRPPosition> mAvoidList,int mPlanMode,
			int mPlanNetMode, boolean isRecoverLastRoute) {
		calRoute(mStarted, mDestination, mPassList, mAvoidList, mPlanMode, 
				mPlanNetMode, isRecoverLastRoute, false);
		
	}
	/**
	 * 处理算路目的地名称
	 * @param dstName 目的地名称
	 * @return
	 */
	private static String dealDstName(String dstName){
	    // Null or empty names are replaced with the default destination label first, so the
	    // length() call below never sees null.
	    if(TextUtils.isEmpty(dstName)){
	        dstName = "目的地";
	    }
	    int len = dstName.length();
        // The current-location label is also replaced with the default label. Names longer than 19
        // characters go through CldModeUtils.getPoiName. Shorter names that contain '<' and end in
        // "..." are cut at the first '<'; for example "Station<x>..." becomes "Station".
        if ("我的位置".equals(dstName)) {
            dstName = "目的地";
        }else if (len > 19) {
            dstName = CldModeUtils.getPoiName(dstName);
        }else if (dstName.contains("<") && dstName.endsWith("...")){
            dstName = dstName.substring(0, dstName.indexOf("<"));
        }
	    return dstName;
	}
	public static void calRoute(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList, 
			ArrayList<HPRoutePlanAPI.HPRPPosition> mAvoidList,int mPlanMode,
			int mPlanNetMode, boolean isRecoverLastRoute, boolean isSinglePlan) {
	    // Passes no corpid or taskid, so the request is treated as a non-enterprise plan.
	    calRoute(mStarted, mDestination, mPassList, mAvoidList, mPlanMode, 
                mPlanNetMode, isRecoverLastRoute, isSinglePlan, null, null);
	}
    /**
     * Returns silently if the start or the destination is null. Otherwise it rewrites the names of
     * the destination and the pass points in place, caches every argument in the mL* fields,
     * builds a RoutePlanParam, and then either tells the user planning is impossible or hands the
     * request to CldRoute.planRoute with a listener.
     */
    public static void calRoute(HPRoutePlanAPI.HPRPPosition mStarted,
            HPRoutePlanAPI.HPRPPosition mDestination, ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList, 
            ArrayList<HPRoutePlanAPI.HPRPPosition> mAvoidList,int mPlanMode,
            int mPlanNetMode, boolean isRecoverLastRoute, boolean isSinglePlan, String corpid, String taskid) {
        if (mStarted == null || mDestination == null) {
            /*若起终点为空*/
            return;
        }
        // Runs before the feasibility checks, so it also runs for requests that are refused later
        // for lack of offline data and network.
        CldStatisticUtils.startNaviInit();
        String dstName = mDestination.uiName;
        dstName = dealDstName(dstName);
        // The cleaned name is written back into the caller's object, which is also the object
        // cached in mLDestination and sent to the planner.
        mDestination.uiName = dstName;
        if (null != mPassList){
            for (int i = 0; i < mPassList.size(); i++){
                HPRoutePlanAPI.HPRPPosition rp = mPassList.get(i);
                if (null != rp){
                    // Pass points carrying the current-location label are renamed in place to the
                    // map-point label; null entries are skipped and stay in the list.
                    if("我的位置".equals(rp.uiName)) {
                        mPassList.get(i).uiName = "地图上的点";
                    }
                }
            }
        }
    	// The cache is filled before any feasibility check, so a request refused for lack of data
    	// and network still becomes the last request.
    	mLStarted       = mStarted;
    	mLDestination   = mDestination;
    	mLPassList      = mPassList;
    	mLAvoidList     = mAvoidList;
    	mLPlanMode      = mPlanMode;
    	mLPlanNetMode   = mPlanNetMode;
    	isLRecoverLastRoute = isRecoverLastRoute;
    	isLSinglePlan = isSinglePlan;
    	
        final RoutePlanParam routePlanParam = new RoutePlanParam();
        routePlanParam.passLst        = mPassList;
        routePlanParam.destination    = mDestination;
        routePlanParam.planMode       = mPlanMode;
        routePlanParam.planNetMode    = mPlanNetMode;
        routePlanParam.isRecoverLastRoute      = isRecoverLastRoute;
        routePlanParam.start          = mStarted;
        routePlanParam.avoidLst       = mAvoidList;
        // A new error-info object is attached to each request; the failure callback reads the
        // planner's details back from routePlanParam.errInfo.
        routePlanParam.errInfo	      = new HPRoutePlanAPI.HPRPErrorInfo();
        
		// Enterprise planning needs both ids; if either is null, the enterprise flag in
		// CldRoutePreUtil is cleared and the request goes out as an ordinary one.
		if(null != corpid && null != taskid){
			//调用融合算路
			EnterpriseRoutePlanParam param = new EnterpriseRoutePlanParam();
			param.corpid = corpid;
			param.taskid = taskid;
			routePlanParam.enterpriseParam = param;
			mLCorpid = corpid;
			mLTaskid = taskid;
			CldRoutePreUtil.setEnterpriseRoute(true);
		} else {
			CldRoutePreUtil.setEnterpriseRoute(false);
		}
        
        // planOption is a fixed code chosen from three inputs: single planning, the avoid-busy
        // preference and whether mPlanMode is 1. Single planning ignores mPlanMode. For example,
        // multi-route planning with avoid-busy on gives 56 when mPlanMode is 1 and 48 for
        // mPlanMode 2.
        if (isSinglePlan) {
        	if (CldRoutePreUtil.getAvoidBusy()) {
        		routePlanParam.planOption = 48;
        		}
        		else {
        			routePlanParam.planOption = 32;
        		}
        } else {
           if (CldRoutePreUtil.getAvoidBusy()) {
				if (mPlanMode == 1) {
					routePlanParam.planOption = 56;
				} else {
					routePlanParam.planOption = 48;
				}
			} else {
				if (mPlanMode == 1) {
                    routePlanParam.planOption = 40;
                } else {
                    routePlanParam.planOption = 32;
				}
			}
        }
        
        CldLog.i("cldlog cp---", " mStarted.name="+ mStarted.uiName + ";start.x="+mStarted.getPoint().x+";start.y="+mStarted.getPoint().y);
        CldLog.i("cldlog cp---"," mDes ="+ mDestination.uiName + ";mDestination.x="+mDestination.getPoint().x + ";mDestination.y="+  mDestination.getPoint().y);
        CldLog.i("cldlog cp---", " mPlanMode = "+ mPlanMode +";routePlanParam.PlanOption="+routePlanParam.planOption);
        
        // First gate: if the request cannot be computed offline and there is no network, the
        // progress indicator is dismissed and the method returns; no listener callback fires and
        // isRoutePlaning stays as it was. Portrait screens get a dialog whose confirm button
        // retries the same request; landscape screens get only a toast.
        if(!CldRouteUtis.isCanOffLineCalc(routePlanParam) && !CldPhoneNet.isNetConnected()){
        	//离线算不了，联网也算不了
        	CldProgress.cancelProgress();
				if (CldModeUtils.isPortraitScreen()) {
					// Both branches need a mode context; when HFModesManager.getContext() is null
					// the user is shown nothing.
					if (HFModesManager.getContext() != null) {
						CldPromptDialog
								.createPromptDialog(HFModesManager.getContext(),
										null, CldDriveRouteUtil.getCalContent(routePlanParam),
										"联网规划", "知道了",
										new CldPromptDialog.PromptDialogListener() {

											@Override
											public void onSure() {
												Context mContext = HFModesManager
														.getCurrentContext();
												// The network is checked again when the button is
												// tapped. If it is back, the retry runs the full
												// calRoute with the original arguments captured by
												// the anonymous listener.
												if (CldPhoneNet.isNetConnected()) {
													// 检测到有网络，则直接进行算路
													CldDriveRouteUtil.calRoute(mStarted, mDestination,
															mPassList, mAvoidList, mPlanMode, mPlanNetMode,
															isRecoverLastRoute, isSinglePlan, corpid, taskid);
												} else {
													// 没有网络
													ToastDialog.showToast(mContext,
															mContext.getResources().getString(
																	R.string.common_network_abnormal));
												}
											}

											@Override
											public void onCancel() {
											}
										});
					}
				} else {
					if (HFModesManager.getContext() != null) {
						Toast.makeText(
								CldNvBaseEnv.getAppContext(),
								HFModesManager.getContext().getResources()
										.getString(
												R.string.common_network_abnormal),
								Toast.LENGTH_SHORT).show();
					}
				}
			return;
        	
        }
       
        // Second gate: if the request can be computed offline but there is no network, planOption
        // becomes 68 and planNetMode 0, replacing the values chosen above. mLPlanNetMode keeps the
        // caller's original net mode.
        if(CldRouteUtis.isCanOffLineCalc(routePlanParam) && (!CldPhoneNet.isNetConnected())){
        	// 能离线算路，但是不能联网算路,则默认离线，并设置离线算路方式 
        	routePlanParam.planOption = 68;	
        	routePlanParam.planNetMode = 0;
        }
        
        
        // The planner is told the current network state on every request, so a flag left by an
        // earlier request does not carry over.
        if(CldPhoneNet.isNetConnected()){
        	// 有网络
        	HPKintrAPI.setInvalidNetWork(0);
        }else{
        	// 没有网络
        	HPKintrAPI.setInvalidNetWork(1);
        }
        
        /* 开始算路 */
        isRoutePlaning = true;
        // A new listener is created for each request, so the timing fields below belong to this
        // request only.
        CldRoute.planRoute(routePlanParam, new IRoutePlanListener() {
        	// onRoutePlanStart sets these baselines and onRoutePlanSucess subtracts them to get
        	// elapsed milliseconds and network flow. For example, a start at 1000 ms and a success
        	// at 1850 ms records a Time of 850.
        	private long        mStartPlanMs    = 0;
        	private long        mStartPlanFl    = 0;
            @Override
            public void onRoutePlanSucess() {
            	CldLog.i("cldlog cp---", "onRoutePlanSucess");
            	CldNvStatistics.mRoute.Time = (int) (System.currentTimeMillis() - mStartPlanMs);  
            	CldNvStatistics.mRoute.Flow = (int) (CldStatistics.getInstanc().GetNet50Flow(10000, 10100) - mStartPlanFl);
            	CldNvStatistics.onEvent("eRouteClock_Event", CldNvStatistics.mRoute.Time+"");

            	// The plugin is notified before the shared success handling, so it sees the result
            	// before the mode gets its success message.
            	if (null != routePlanPluginListener) {
					routePlanPluginListener.onRoutePlanSucess(routePlanParam);
				}
            	CldDriveRouteUtil.onRoutePlanSucess();
            }
            
            @Override
            public void onRoutePlanStart() {
            	
            	// The plugin hears about the start before timing begins and before the shared
            	// start handling runs.
            	if (null != routePlanPluginListener) {
            		routePlanPluginListener.onRoutePlanStart(routePlanParam, isSinglePlan);
				}
            	CldLog.i("cldlog cp---", "onRoutePlanStart");
            	mStartPlanMs = System.currentTimeMillis();
            	mStartPlanFl = CldStatistics.getInstanc().GetNet50Flow(10000,10100);
            	CldNvStatistics.mRoute.TimeStamp = CldKDeviceAPI.getSvrTime();
            	
            	CldDriveRouteUtil.onRoutePlanStart();
            }
            
            @Override
            public void onRoutePlanFail(int arg0) {
            	CldLog.i("cldlog cp---", "onRoutePlanFail,arg0="+arg0);
            	// Failure handling order: the shared handler first, then two statistics events
            	// built from arg0 and lErrInfo.ret, then the plugin.
            	HPRoutePlanAPI.HPRPErrorInfo lErrInfo  = routePlanParam.errInfo;
            	CldDriveRouteUtil.onRoutePlanFail(arg0, lErrInfo);
            	CldNvStatistics.onEvent("eR1Route_Event", "err:"+arg0 + "(" + lErrInfo.ret+")");
            	CldNvStatistics.onEvent("eRouteError_Event", lErrInfo.ret+"");

            	if (null != routePlanPluginListener) {
            		routePlanPluginListener.onRoutePlanFail(arg0, lErrInfo, routePlanParam);
				}
            }
            
            @Override
            public void onRoutePlanCancle() {
            	// Cancellation only logs and notifies the plugin; isRoutePlaning is cleared by
            	// cancleRoutePlan, not here.
            	CldLog.i("cldlog cp---", "onRoutePlanCancle");
            	if (null != routePlanPluginListener) {
					routePlanPluginListener.onRoutePlanCancle(routePlanParam);
				}
            }
        });
    }

	/**
	 * 获取算路失败原因
	 * @param routePlanParam
	 * @return
	 */
	public static String getCalContent(RoutePlanParam routePlanParam) {
		// Picks the message by which endpoint has offline map data. If only the destination has
		// data, the text names the missing start city. If only the start has data, it names the
		// missing destination city. If both or neither have data, a general missing-data text is
		// used.
		boolean isHasStart = CldRouteUtis.isOffLineMapRPPoint(routePlanParam.start);
		boolean isHasEnd = CldRouteUtis.isOffLineMapRPPoint(routePlanParam.destination);
		String contennt;
		if(!isHasStart && isHasEnd){
			contennt = "路线规划失败,缺少起点城市离线数据,快试试联网规划吧";
		}else if(isHasStart && !isHasEnd){
			contennt = "路线规划失败,缺少目的地城市离线数据,快试试联网规划吧";
		}else{
			contennt = "路线规划失败,缺少离线数据,快试试联网规划吧";
		}
		return contennt;
	}


	/**
	 * Runs after each successful plan. It saves the destination to history, caches the start, the
	 * first pass point and the destination, clears any bus route and the avoid list, and then
	 * either messages the current mode or clears routes.
	 */
	public static void onRoutePlanSucess(){
    
    	new HPRoutePlanAPI.HPRPPosition();
    	CldRouteHistoryDB.saveDriveRoute(CldRoute.getDestination());
    	
    	CldGuide.setNaviRefreshType(1);
    	// Whether the overpass suggestion is shown follows navigation status here, while
    	// onRoutePlanStart turns it on without any condition.
    	CldMapApi.setSugRouteOverpassJVIsEnabled(CldGuide.isInNaviStatus());

    	//缓存最近算路的点集
    	CldRouteCacheUtil.saveRouteData(CldRoute.getStart(), CldDriveRouteUtil.getFramePassed(), CldRoute.getDestination());
    	
    	if (CldBusLine.getInstance().isPlannedRoute()) {
    		CldBusLine.getInstance().clearRoute();
    	}
    	CldDriveRouteUtil.clearAvoidBeanLst();
    	// While a calRoute request is pending, the current mode gets the success message. For any
    	// other success, all routes are cleared, but only when the current mode is one of the two
    	// named in the check.
    	if(isRoutePlaning) {
    		HFModeWidget mCurMode = HFModesManager.getCurrentMode();
    		if (mCurMode != null) {
    			mCurMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS);
    		}
		}
    	else {
    		if (CldModeUtils.isCurrentMode("A") || CldModeUtils.isCurrentMode("B1")){
    			CldRouteUtil.clearAllRoute();
    		}
    	}
    	//计算成功，重置标识
    	CldSetting.put("lalcaltype", 0);
    	isRoutePlaning = false;
    }
    
    /**
     * The avoid list, refresh type and overpass flag are reset even when no mode is current. The
     * start message is sent only when no progress indicator is showing; it is followed by a 200 ms
     * sleep on the calling thread.
     */
    public static void onRoutePlanStart(){
    	HFModeWidget mMode = HFModesManager.getCurrentMode();
    	CldDriveRouteUtil.clearAvoidBeanLst();
    	CldGuide.setNaviRefreshType(1);
    	CldMapApi.setSugRouteOverpassJVIsEnabled(true);
    	if (mMode == null) return;
    	/* 算路开始 */
    	if(!CldProgress.isShowProgress()){
    		mMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START);
        	try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
    	}
    }
    
    
    /**
     * True for -1300 and for the seven consecutive codes from -2147217151 to -2147217145
     * inclusive; for example, -2147217148 matches and -2147217144 does not.
     */
    public static boolean isHyCalRouteError(int errCode){
    	return errCode == -1300
				|| (errCode >= -2147217151 && errCode <= -2147217145);
    	
    }
    
    /**
     * Sends MSG_ID_ROUTE_PLAN_FAIL to the current mode, with the payload chosen in this order.
     * First, the missing-city ID list when errInfo reports missing cities with lRpRet 74. Next,
     * the Integer 100 when errorCode is 100, which then returns at once before the code below
     * runs. Next, errorCode itself when it lies in -2000..-1000. Otherwise, errInfo.lRpRet.
     */
    public static void onRoutePlanFail(final int errorCode, final HPRoutePlanAPI.HPRPErrorInfo errInfo){
    	final HFModeWidget mMode = HFModesManager.getCurrentMode();
    	if(mMode.getName().equals("A1")){
    	}
    	CldGuide.setNaviRefreshType(1);
    	CldMapApi.setSugRouteOverpassJVIsEnabled(CldGuide.isInNaviStatus());
    	if (errInfo != null && errInfo.numOfMissingCity > 0 && errInfo.lRpRet == 74) {
    		mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL, errInfo.getLpMissingCityIDs());
    	} 
             	else{
             		if(100 == errorCode) {
             			mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL, new Integer(100));
             			return ;
             		}
             		if(errorCode <= -1000 && errorCode >= -2000){
             			mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL, errorCode);
             		}
             		else{
             			mMode.sendMessage(CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL, new Integer(errInfo.lRpRet));
             		}
					// 提示先下载相关地区的离线地图数据
					if (15 == errInfo.lRpRet) {
						((BaseHFModeFragment) mMode).getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mMode.getContext(), "路线规划失败,请先下载" + errInfo.uiProvince + "相关地区的离线地图数据",
										Toast.LENGTH_LONG).show();
							}
						});
					}
             	}
    	
    	
    	// When CldNvBaseEnv.isEMode() is true, any non-zero lRpRet also produces a toast with the
    	// formatted errorCode and the raw lRpRet.
    	if (CldNvBaseEnv.isEMode() && errInfo != null && errInfo.lRpRet != 0) {
			((BaseHFModeFragment) mMode).getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							mMode.getContext(),
							CldRouteUtil.formateError(errorCode) + "HPRPErrorInfo:errInfo.getRpRet()"
									+ errInfo.lRpRet, Toast.LENGTH_LONG).show();
				}
			});
		}
    	
        isRoutePlaning = false;
    }
    


    /**
     * 获取已算路的第一个路过点
     * @return
     */
    public static HPRoutePlanAPI.HPRPPosition getFramePassed() {
    	HPRoutePlanAPI.HPRPPosition mPass = null;
    	// Returns null when the current route has no pass points; otherwise returns the pass point
    	// at index 0.
    	int count = CldRoute.getNumOfPass();
    	if (count > 0) {
    		mPass  = CldRoute.getPass(0);
    	}
		return mPass;
	}
    
    /**
     * 获取已算路的所有路过点
     * @return
     */
    public static ArrayList<HPRoutePlanAPI.HPRPPosition> getFramePassedList() {
    	// Never returns null: the list is empty when there are no pass points and otherwise holds
    	// them in CldRoute order.
    	ArrayList<HPRoutePlanAPI.HPRPPosition>  mPassList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
    	int count = CldRoute.getNumOfPass();
    	if (count > 0) {
    		for(int i = 0; i < count ; i++){
        		mPassList.add( CldRoute.getPass(i));
    		}
    		return mPassList;
    	}
    	else{
    		return mPassList;
    	}
	}
    /**
     * 获取行程列表
     * @param context
     * @return
     */
    public static List<CldHmiRDBean> getRDLst(Context context, boolean isShort){
    	List<CldHmiRDBean> cldRoadInfos = new ArrayList<CldHmiRDBean>();
    	int roadNums = CldGuide.getNumOfRouteDetailItem();
    	// Builds one bean per route-detail item. isShort true keeps guide order (row i is item i);
    	// false reverses it (row i is item roadNums-1-i). With 4 items, the reversed rows read
    	// items 3, 2, 1, 0, and in both orders the start-road text goes on the row for item 0.
    	for(int i=0; i<roadNums; i++){
    		CldHmiRDBean cldRoadInfo = new CldHmiRDBean();
    		int tmcCount = 0;
    		int hpRDItemindex;
    		if (isShort) {
    			hpRDItemindex = i;
			} else {
				hpRDItemindex = roadNums - i - 1;
			}
    		HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
    		rdInfo = CldGuide.getRouteDetailItem(hpRDItemindex); 
    		if (isShort) {
    			if (0 == i) {
        			cldRoadInfo.setStartedInfo(getRDStartedRoadName(context));//添加起点信息
        		}
    		}else {
    			if (i == roadNums-1) {
    				cldRoadInfo.setStartedInfo(getRDStartedRoadName(context));
    			}
    		}
    		
    		cldRoadInfo.setHpRDinfo(rdInfo);
    		cldRoadInfo.setIconType(getRDTurnIconImgId(rdInfo.eIconType));
    		cldRoadInfo.setTmcCount(tmcCount);
    		// The turn and distance helpers return empty text for the last item, and the name
    		// helper shows the destination name there instead.
    		cldRoadInfo.setTurnContent(getRDItemRoadTurn(context, roadNums,hpRDItemindex));
    		cldRoadInfo.setDistance(getRDItemRoadDistatce(context, roadNums,hpRDItemindex));
    		cldRoadInfo.setItemContent(getRDItemRoadName(context, roadNums, hpRDItemindex));
    		cldRoadInfos.add(cldRoadInfo);
    	}
    	return cldRoadInfos;
    }
    
/**
 * 获取行程起点信息
 * @param context
 * @return
 */
private static String getRDStartedRoadName(Context context) {
	HFModeWidget curMode = HFModesManager.getCurrentMode();
	if ((curMode == null) || (context == null)) {
			return "";
	}
	HPSysEnv hpSysEnv = curMode.getSysEnv();
	HPCommonAPI hpCommonApi = hpSysEnv.getCommonAPI();
	Resources res = context.getResources();
	StringBuilder builder = new StringBuilder();
	HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
	rdInfo = CldGuide.getRouteDetailItem(0);
	// Text is produced only when item 0 has icon type 2, which getRDItemRoadTurn also treats as
	// the start. The text is the road number joined with the name, or the my-location label when
	// the name is empty. Without a mode or context, or for any other icon type, the result is an
	// empty string.
	if (rdInfo.eIconType == 2) {
		builder.append((TextUtils.isEmpty(rdInfo.uiName)) ? CldNaviUtil
				.getString(R.string.mode_m1_label_lbl_mylocation) : hpCommonApi
				.roadNoAppendName(rdInfo.uiRoadNo, rdInfo.uiName));
	}
	return builder.toString();
}
    
    /**
     * 处理icontype 参数
     * @param iconType
     * @return
     */
    private static int getRDTurnIconImgId(int iconType){
		// Each listed guide icon type maps to a fixed image id; unlisted types, including 10,
		// return -1.
		int imgID=-1;
		switch (iconType) {
		case -1:
			imgID = 42860;
			break;
		case 0:
			imgID = 14280;
			break;
		case 1:
			imgID =	14270;
			break;
		case 2:
			imgID =	14260;
			break;
		case 3:
			imgID =	14290;
			break;
		case 4:
			imgID =	14310;
			break;
		case 5:
			imgID =	14350;
			break;
		case 6:
			imgID =	14330;
			break;
		case 7:
			imgID =	14320;
			break;
		case 8:
			imgID = 14340;
			break;
		case 9:
			imgID =	14300;
			break;
		case 11:
			imgID =	14380;
			break;
		case 12:
			imgID =	14360;
			break;
		case 13:
			imgID =	14370;
			break;
		case 14:
			imgID =	14400;
			break;
		case 15:
			imgID =	14410;
			break;
		case 16:
			imgID =	14390;
			break;
		default:
			break;
		}
		return imgID;
	}
    
	/**
	 * 行程项道路名称
	 * @param context
	 * @param index
	 * @return
	 */
	private static String getRDItemRoadName(Context context,int lNumofitem,int index){
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		if((curMode == null)||(context ==null)){
			return "";
		}
		HPSysEnv hpSysEnv = curMode.getSysEnv();
		HPCommonAPI hpCommonApi = hpSysEnv.getCommonAPI();
		HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
    	StringBuilder builder = new StringBuilder();
    	// For an item that is not last, icon type 2 yields empty text. Any other icon type shows
    	// the road number with the name, or the fork label when the name is empty, and adds a
    	// side-road suffix when ePulledOutRoadType is 1 and the icon type is not 0 or 1.
    	if(index < lNumofitem -1){                                                     //不是最后一项处理
    		int ornDistance = CldGuide.getRouteDetailItem(index+1).lLength;
    		rdInfo = CldGuide.getRouteDetailItem(index);                               //行程项下标，从上一路口长度，从0开始
    		int lDistance = ornDistance - rdInfo.lLength;
			if(rdInfo.eIconType != 2){
				builder.append((TextUtils.isEmpty(rdInfo.uiName))?"岔路口":hpCommonApi.roadNoAppendName(rdInfo.uiRoadNo, rdInfo.uiName));
				if(rdInfo.ePulledOutRoadType == 1
						&& rdInfo.eIconType != 0 
						&& rdInfo.eIconType != 1 
						&& rdInfo.eIconType != 2){
					builder.append("辅道");
				}
			}
    	}else{                                                                        //行程记录末尾行显示目的地
    		// The last item shows the destination name, with "..." added when the name has 19 or
    		// more characters, or the map-point label when the name is empty.
    		rdInfo = CldGuide.getRouteDetailItem(index);
    		if(TextUtils.isEmpty(rdInfo.uiName)){
    			builder.append("地图上的点");
    		}else{
    			if(19 <= rdInfo.uiName.length()){
        			builder.append((hpCommonApi.roadNoAppendName(rdInfo.uiRoadNo, rdInfo.uiName) + "..."));
        		}else{
        			builder.append(hpCommonApi.roadNoAppendName(rdInfo.uiRoadNo, rdInfo.uiName));
        		}
    		}
    		
    	}
    	return builder.toString();
 	}
	
	/**
	 * 行程项转向
	 * @param context
	 * @param index
	 * @return
	 */
	private static String getRDItemRoadTurn(Context context,int lNumofitem,int index){
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		if((curMode == null)||(context ==null)){
			return "";
		}
	    HPSysEnv hpSysEnv = curMode.getSysEnv();
	    Resources res = context.getResources();
	    HPGuidanceAPI.HPGDRDInfo rdInfo1;
	    HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
    	StringBuilder builder = new StringBuilder();
    	if(index < lNumofitem - 1){                                                  //不是最后一项处理
    		rdInfo1 = CldGuide.getRouteDetailItem(index + 1);
    		rdInfo = CldGuide.getRouteDetailItem(index);                             //行程项下标，从上一路口长度，从0开始
    		// Only items that are not last get turn text: icon type 2 gives the go-ahead string,
    		// and every other type goes through getRDTurnString.
    		if(rdInfo.eIconType == 2){                     //本起点或上一个请求点的道路信息,起点
    			builder.append(res.getString(R.string.rodeinfo_goahead));
    		}else{
    			builder.append(getRDTurnString(context, (rdInfo.eIconType)));
    		}
	    }else{
	    	return "";
	    }
    	return builder.toString();
 	}
	
	/**
	 * 距离
	 * @param context
	 * @param index
	 * @return
	 */
	private static String getRDItemRoadDistatce(Context context,int lNumofitem,int index){
		HFModeWidget curMode = HFModesManager.getCurrentMode();
		if((curMode == null)||(context ==null)){
			return "";
		}
		HPSysEnv hpSysEnv = curMode.getSysEnv();
    	HPCommonAPI hpCommonApi = hpSysEnv.getCommonAPI();
    	Resources res = context.getResources();
    	
		HPGuidanceAPI.HPGDRDInfo rdInfo = new HPGuidanceAPI.HPGDRDInfo();
    	StringBuilder builder = new StringBuilder();
    	// An item's distance is the next item's lLength minus its own, formatted by
    	// meterDis2String; for example, 1200 for this item and 3500 for the next gives 2300. The
    	// last item has no next item and returns empty text.
    	if(index < lNumofitem - 1){                                                                //不是最后一项处理
    		int ornDistance = CldGuide.getRouteDetailItem(index + 1).lLength;
    		rdInfo = CldGuide.getRouteDetailItem(index);                                           //行程项下标，从上一路口长度，从0开始
    		int lDistance = ornDistance - rdInfo.lLength ;
    		builder.append(CldDataFromat.meterDis2String(lDistance,1) );
    		
	    }else{
	    	return "";
	    }
               
    	return builder.toString();
 	}
	
	private static String getRDTurnString(Context context,int actionType){
		Resources res = context.getResources();
		// The go-straight string is the default; only action types 4 to 9 change it, so types such
		// as 3 or 11 also read as straight.
		String action = res.getString(R.string.rodeinfo_gostright);
	    switch(actionType)
		{
		case 4:
		    action = res.getString(R.string.rodeinfo_halfright);
		    break;
		case 5:
	        action = res.getString(R.string.rodeinfo_justright);
			break;
		case 6:
	        action = res.getString(R.string.rodeinfo_muchright);
			break;
		case 7:
	        action = res.getString(R.string.rodeinfo_uturn);
			break;
		case 8:
	        action = res.getString(R.string.rodeinfo_justleft);
			break;
		case 9:
	        action = res.getString(R.string.rodeinfo_halfleft);
			break;
	      
		default:
			break;
		}
		return action;
	 }

	/**
	 * Shows the selected segment mCurentSelect on the map. With shape points, it switches cursor
	 * mode to 1 if needed and fits the points to the widget's width and height. With none, it
	 * centres on rdItem's point, or keeps the current centre when rdItem is null or both
	 * coordinates of its point are zero or below. Every return path returns true.
	 */
	public static boolean showSectionRoute(HFModeFragment pobjMode,
			int hmi_gvp_position, CldBaseRDBean rdItem) {
		final HFMapWidget mMapWidget = pobjMode.getMapWidget();				
		ArrayList<HPDefine.HPWPoint> mList = CldGuide.getShapePointsOfRoad(mCurentSelect);		
		if (mList.size() == 0) {
			HPMapView mMapView = mMapWidget.getMapView();
			if (mMapWidget == null || mMapView == null) {
				mMapWidget.update(true);
				return true;
			}
			HPDefine.HPWPoint pt = new HPDefine.HPWPoint();
			if ((rdItem == null) || (rdItem.getHpRDinfo().getPoint().x <= 0 && rdItem.getHpRDinfo()
					.getPoint().y <= 0)) {
				// getCenter fills pt and setCenter below writes the same point back, so in this
				// case the view only refreshes.
				mMapWidget.getMapView().getCenter(1,pt);
				pt.x = (int) pt.x;
				pt.y = (int) pt.y;
			} else {
				pt.x = (int) rdItem.getHpRDinfo().getPoint().x;
				pt.y = (int) rdItem.getHpRDinfo().getPoint().y;
			}				
			mMapWidget.getMapView().setCenter(1,pt);
			mMapWidget.update(true);
			return true;
		}
		if (CldMapApi.getMapCursorMode() != 1) {
			CldMapApi.setMapCursorMode(1);
		}
		CldMapApi.zoomProperScal(mList, mMapWidget.getObject()
				.getWidth(), mMapWidget.getObject()
				.getHeight(), true, 8);
		mMapWidget.update(true);
		return true;
	}
	
	/**
	 * 地图上高亮显示路线
	 */
	public static void drawSelectRoute() {
		if (mCurentSelect == -1) {
			return;
		}
		// The selected segment's shape points become one polyline at z-index 10. Its fill uses
		// alpha 255*30/100 = 76 in integer arithmetic, and its opaque border uses the same blue.
		// An existing SELECT_ROUTE group is replaced; otherwise the group is added with 16.
		ArrayList<HPDefine.HPWPoint> mList = CldGuide.getShapePointsOfRoad(mCurentSelect);
		ArrayList<Overlay> mapBusLine = new ArrayList<Overlay>();
		MapPolyLine mpyLine = new MapPolyLine();
		mpyLine.mFillColor = Color.argb(255 *30 /100, 99, 141, 255);
		mpyLine.setCldWorldPoints(mList);
		mpyLine.setzIndex(10);
		mpyLine.mborderWidth = CldModeUtils.getScaleX(3);
		mpyLine.mborderColor = Color.rgb(99, 141, 255);
		mpyLine.mLineWidth = (int)getWidthByScale();
		mapBusLine.add(mpyLine);
		if (CldHotSpotManager.getInstatnce().isContainsHotspots(SELECT_ROUTE)) {
			CldHotSpotManager.getInstatnce().replaceHotSpotGroup(SELECT_ROUTE,
					mapBusLine);
		} else {
			CldHotSpotManager.getInstatnce().addHotSpotGroup(SELECT_ROUTE, 16,
					mapBusLine);
		}

	}
	
	public static double getWidthByScale() {
		double width;
		// The base width is getScaleX(65) for type 0 and getScaleX(45) otherwise, then multiplied
		// by 0.9 once for each zoom level above 1. At zoom 4 the loop runs for i = 1, 2, 3, giving
		// getScaleX(45) × 0.729 for a type other than 0. Zoom 0 or 1 leaves the base unchanged.
		if(mCurentType == 0){
			width = CldModeUtils.getScaleX(65);
		} else {
			width = CldModeUtils.getScaleX(45);
		}
		if(CldMapApi.getZoomLevel() != 0){
			for (int i = 1; i < CldMapApi.getZoomLevel(); i++) {
				width = width * 0.90;
			}
		} 
		return width;
	}
	
	/**
	 * Builds an avoid entry with from-type 0 whose road UIDs come from the TMC event. Type 10000
	 * stores the event ID and UIDNum directly as one UID/CellID pair. Type 3 copies each UID the
	 * KTMC engine returns. Types 0 and 1 keep only the last non-zero UID, paired with the event's
	 * CellID. Types 3, 0 and 1 need a UIDNum above zero; failing that, and for every other type,
	 * the result is null.
	 */
	public static CldAvoidBean createAvoidBeanByTmc(CldEventInfo eventInfo){
		CldAvoidBean mCldAvoidBean = new CldAvoidBean();
		mCldAvoidBean.setFromType(0);
		List<HPRoutePlanAPI.HPRoadUID> mHPRoadUIDBeanLst = mCldAvoidBean.getmHPRoadUIDLst();
		mCldAvoidBean.setCldEventInfo(eventInfo);
		int uidNum = eventInfo.UIDNum;
		long  tmcEventId = eventInfo.ID;
		int tmcEventType  = eventInfo.Type;

		if(10000 == tmcEventType){
			HPRoutePlanAPI.HPRoadUID mHPRoadUIDBean = new HPRoutePlanAPI.HPRoadUID();
			mHPRoadUIDBean.UID = (int)tmcEventId;
			mHPRoadUIDBean.CellID = uidNum;
			mHPRoadUIDBeanLst.add(mHPRoadUIDBean);
		}  else if(tmcEventType == 3 && uidNum > 0){
			CldKtmc cldKtmc = CldKtmc.getInstance();
			CldRoadUID CldRoadUIDs[] = new CldRoadUID[uidNum];
			Integer count = new Integer(0);
			for(int i=0; i<uidNum; i++){
				CldRoadUIDs[i] = new CldRoadUID();
			}
			cldKtmc.getEventUID(tmcEventId, CldRoadUIDs, count);
			for(int i=0; i<count ; i++){
				HPRoutePlanAPI.HPRoadUID mHPRoadUIDBean = new HPRoutePlanAPI.HPRoadUID();
				mHPRoadUIDBean.UID = (int)CldRoadUIDs[i].mUID;
				mHPRoadUIDBean.CellID = (int)CldRoadUIDs[i].mCellID;
				mHPRoadUIDBeanLst.add(mHPRoadUIDBean);
			}		
		} else if( (tmcEventType == 1 || tmcEventType == 0)  
				&& uidNum>0 ){
			CldKtmc cldKtmc = CldKtmc.getInstance();
			CldRoadUID CldRoadUIDs[] = new CldRoadUID[uidNum];
			Integer count = new Integer(0);
			for(int i=0; i<uidNum;i++){
				CldRoadUIDs[i] = new CldRoadUID();
			}
			cldKtmc.getEventUID(tmcEventId, CldRoadUIDs, count);
			HPRoutePlanAPI.HPRoadUID mHPRoadUIDBean = new HPRoutePlanAPI.HPRoadUID();
			int indexUseable = -1;
			// The scan runs to the end, so the last non-zero UID wins; for example, UIDs [5, 0, 9]
			// give index 2.
			for(int i=0;i<count;i++){                            //判断uid是否为有效值
				if(CldRoadUIDs[i].mUID != 0){
					indexUseable = i;
				}
			}
			if(-1 == indexUseable){                          //没有有效的uid
				return null;
			}
			mHPRoadUIDBean.UID= (int)CldRoadUIDs[indexUseable].mUID;
			mHPRoadUIDBean.CellID = eventInfo.CellID;   
			mHPRoadUIDBeanLst.add(mHPRoadUIDBean);
		} else{
			mCldAvoidBean = null;
		}
		
		// An event whose ID already appears in avoidBeanLst also yields null, so the same event is
		// not avoided twice.
		boolean isAvoidTmcExist = false;
		for(int i=0;i<getAvoidBeanLst().size();i++){
			CldAvoidBean avoidBean = getAvoidBeanLst().get(i);  
			if(avoidBean.getCldEventInfo().ID == tmcEventId){
				isAvoidTmcExist = true;
				break;
			}
		}
		if(isAvoidTmcExist){
			mCldAvoidBean = null;
		}
		return mCldAvoidBean;
	}
	/**
	 * For a null bean, it reports onAvoidFail(-1) and returns -1. Otherwise it issues avoidance by
	 * the bean's UID list and returns 0; the outcome arrives through avoidRoadListner. The bean is
	 * not added to avoidBeanLst here.
	 */
	public static int avoidRoadByTmc(CldAvoidBean mCldAvoidBean,
			final IAvoidRoadListner avoidRoadListner) {

		int errCode = -1;
		if (mCldAvoidBean == null) {
			if (avoidRoadListner != null) {
				avoidRoadListner.onAvoidFail(-1);
			}
		} else {

			// When the recorded drive distance exceeds 150, the route start is first moved to the
			// map centre under a placeholder name. If offline map data covers that point, a
			// nearest-name lookup within 200 renames the start when its callback runs.
			if (CldDriveAchievement.getInstance().getDriveDistance() > 150) {

				final HPDefine.HPWPoint mHPWPoint = CldMapApi.getNMapCenter();// 获取地图中心点
				HPRoutePlanAPI.HPRPPosition hpStart = new HPRoutePlanAPI.HPRPPosition();
				hpStart.uiName = CldNaviUtil.getString(R.string.search_no_result);
				hpStart.setPoint(mHPWPoint);
				CldRoute.setStart(hpStart);

				CldLog.i("T1", "point x = " + mHPWPoint.x);
				CldLog.i("T1", "point y = " + mHPWPoint.y);

				boolean isExistPoi = CldMapMgrUtil.isOfflineMapExist(mHPWPoint, null);

				if (isExistPoi) {
					CldLog.d("T1", "has offline map");

					HPPOISearchAPI pPOISearchApi = CldNvBaseEnv.getHpSysEnv()
							.getPOISearchAPI();
					pPOISearchApi.asyncGetNearestName(mHPWPoint, 200,
							new HPPOISearchAPI.HPPSGetNearestInfoInterface() {

								@Override
								public void OnGetNearestInfo(int status,
										int pPOI_ID, String pPOI_name, int pPOI_distance) {
									String poiName = pPOI_name;
									// An empty name falls back to the placeholder before the
									// length check, so the start is set again with the same point.
									if (TextUtils.isEmpty(poiName)) {
										poiName = CldNaviUtil.getString(R.string.search_no_result);
									}
									if (poiName != null && poiName.length() > 0) {
										HPRoutePlanAPI.HPRPPosition hpStart = new HPRoutePlanAPI.HPRPPosition();
										hpStart.uiName = poiName;
										hpStart.setPoint(mHPWPoint);
										CldRoute.setStart(hpStart);
									}
								}
							}, 0);
				}
			}

			// Logging reads element 0, so the bean's UID list must not be empty here.
			CldLog.i("T1", "uid list = "
					+ mCldAvoidBean.getmHPRoadUIDLst().get(0).UID);
			CldRoute.avoidRoadByUIDs(mCldAvoidBean.getmHPRoadUIDLst(),
					avoidRoadListner);
			CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_AVOID;
			errCode = 0;
		}

		return errCode;
	
	}

	/**
	 * 取消回避
	 * @param idx 回避项索引，-1 表示取消全部
	 * @param cancleAvoidRoadListner
	 */
	public static void cancleAvoidRoad(int idx,
			final ICancleAvoidRoadListner cancleAvoidRoadListner) {

		List<HPRoutePlanAPI.HPRoadUID> allAvoidRoadUIDLst = CldRoute.getAvoidRoadUIDs();
		CldLog.d("T3", "----------1");
		// Fails with -1 when the route holds no avoided UIDs, and idx -1 clears every avoidance
		// through CldRoute. Any other idx must be a valid position in avoidBeanLst, because
		// get(idx) is called without a bounds check.
		if (allAvoidRoadUIDLst == null || allAvoidRoadUIDLst.size() <= 0) {
			if (cancleAvoidRoadListner != null) {
				cancleAvoidRoadListner.onCancleAvoidFail(-1);
			}
			return;
		}
		CldLog.d("T3", "----------2");
		if (-1 == idx) {
			CldRoute.clearAvoidInfo(cancleAvoidRoadListner);
			return;
		}

		CldAvoidBean cldAvoidItem = avoidBeanLst.get(idx);

		if (cldAvoidItem != null) {
			List<HPRoutePlanAPI.HPRoadUID> uidLst = cldAvoidItem.getmHPRoadUIDLst();
			for (HPRoutePlanAPI.HPRoadUID rdUid : uidLst) {
				CldLog.i("RP", "cancleAvoidRoad:getUID:" + rdUid.UID
						+ "getCellID:" + rdUid.CellID);
			}
			// Only an entry with at least one UID issues a cancel request; the cast requires the
			// entry's list to be an ArrayList.
			if (uidLst.size() > 0) {
				CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_CANCELAVOID;
				CldRoute.cancleAvoidInfoByUids((ArrayList<HPRoutePlanAPI.HPRoadUID>) uidLst,
						cancleAvoidRoadListner);
			} else {
				if (cancleAvoidRoadListner != null) {
					cancleAvoidRoadListner.onCancleAvoidFail(-1);
				}
			}

		} else {
			if (cancleAvoidRoadListner != null) {
				cancleAvoidRoadListner.onCancleAvoidFail(-1);
			}
		}

	}
	/**
	 * 
	 * @param index :行程的索引
	 * @param mCldAvoidBean
	 */
	public static int avoidRoadByRDItem(final int index,
			final CldAvoidBean mCldAvoidBean) {
		// Shows the avoiding progress and returns index without waiting for the result. On
		// success, the given bean is inserted at the front of avoidBeanLst and the current mode
		// gets MSG_ID_TMC_AVOID_SUCCEED. On failure, errCode -2 maps to the avoid-limit message
		// and any other code to the failure message.
		CldProgress.showProgress("正在回避...");
		CldNvStatistics.mRoute.Reason = CldNvStatistics.ROUTECALCREASON_AVOID;
		CldRoute.avoidRoadByRoadDetailItem(index, new IAvoidRoadListner() {

					@Override
					public void onAvoidSucess() {
				
						avoidBeanLst.add(0, mCldAvoidBean);
						HFModeWidget mMode = HFModesManager.getCurrentMode();
						mMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED);	
						
					}

					@Override
					public void onAvoidFail(int errCode) {
						HFModeWidget mMode = HFModesManager.getCurrentMode();
						if (errCode == -2) {
							mMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT);
						} else {
							mMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED);
						}
					}
				});
		return index;
	}
	
	public static CldAvoidBean createAvoidBeanByRDItem(int index,List<CldHmiRDBean> rdLst){
		 // Builds an avoid entry with from-type 1 holding every UID of route-detail item index.
		 // The avoid ID joins the UIDs as decimal text: UIDs 12 and 345 give "12345", and an item
		 // without UIDs gets an empty ID. index must also be valid in rdLst, which supplies the
		 // attached display row.
		 CldAvoidBean mCldAvoidBean = new CldAvoidBean();
		 List<HPRoutePlanAPI.HPRoadUID> mHPRoadUIDLst = mCldAvoidBean.getmHPRoadUIDLst(); 
		 String avoidId_ = "";
		 mCldAvoidBean.setFromType(1);
		 List<HPRoutePlanAPI.HPRoadUID> itemUidLst = CldGuide.getRouteDetaiUIDs(index);
		 for(HPRoutePlanAPI.HPRoadUID uid : itemUidLst){
			 CldLog.i("RP", "行程列表项UID集 : needAvoidRoadUIDLst = uid:"+ uid.UID+"cellid"+uid.CellID);	 
		}
		 
		 if(itemUidLst.size() > 0){
			mHPRoadUIDLst.addAll(itemUidLst);
			for(int i=0;i<itemUidLst.size();i++){
				 avoidId_ += itemUidLst.get(i).UID;
			}
		}
		 mCldAvoidBean.setAvoidId(avoidId_);
		 mCldAvoidBean.setmCldRoadInfo(rdLst.get(index));
		 return mCldAvoidBean;
	 }
	
		public static String getPreferenceShow() {
			String mPreferenceString = "";
			// Preferences 16 and 2 map to labels; 1 and any other value give an empty string.
			int mPreference = CldRoutePreUtil.getPreference();
			if (mPreference == 1) {
				mPreferenceString = "";
			} else if (mPreference == 16) {
				mPreferenceString = "少走高速";
			} else if (mPreference == 2) {
				mPreferenceString = "高速优先";
			}
			CldLog.i("cldlog cp---", "mPreferenceString="+mPreferenceString);
			return mPreferenceString;
		}
		
	   public static boolean  cancleRoutePlan(){
		   
		    // The flag is cleared first, so a success that still arrives takes the non-calRoute
		    // branch in onRoutePlanSucess. The planner is asked to cancel only when it reports
		    // planning in progress, and the method returns true in both cases.
		    isRoutePlaning = false;
		   
			CldLog.i("cldlog cp---", "===cancleRoutePlan");
		   if (CldRoute.isPlanningRoute()) {
			   CldRoute.cancleRoutePlan();
		  }
		   
		   return true;
	   }
		

	   public static int getHistoryDrawableId(HPHistoryPositionAPI.HPHistoryPositionItem mHPHistoryPositionItem){
		   int id = 0;
		   // Source types 1 and 4 share the same drawable id; any other type gives 0.
		   switch (mHPHistoryPositionItem.eSourceType) {
			case 1:
				id = 44010;
				break;
			case 2:
				id = 44030;
				break;
			case 3:
				id = 44020;
				break;
			case 4:
				id = 44010;
				break;
			default:
				break;
			}
		   return id;
	   }
	   
	   public static boolean isClickRouteArea(HPVector2D pressPoint){
		   boolean isHit = true;
		   // With more than one alternative route, only an index above 0 from hitMultRouteTest
		   // counts as a hit. With one route, the press point is converted to world coordinates,
		   // and a road UID above 0 found within 10 counts as a hit.
		   if (CldRoute.getNumOfMulRoute() > 1) {
			   int idxCondition =  CldRoute.hitMultRouteTest(Math.round(pressPoint.x) , Math.round(pressPoint.y), 10, CldMapApi.getZoomLevel());
			   if (idxCondition > 0) {

				} else {
					isHit = false;
				}
		   } else {
			HPDefine.HPWPoint worldPoint = CldCoordUtil.screen2World(Math.round(pressPoint.x), Math.round(pressPoint.y));
			HPRoutePlanAPI.HPRoadUID uid = CldRoute.getRoadUIDByPoint(worldPoint, 10);
			if (uid.UID <= 0) {
				isHit = false;
			}
		}
		   return isHit;
	   }
	   /**
	    * 格式化时间
	    * @param disantce
	    * @return
	    */
	   public static Spannable formateString(int disantce) {
			// Trims formatTime_1's text and wraps it without any span, so both return paths give
			// plain text.
			String mTime = CldDataFromat.formatTime_1(disantce).trim();
			SpannableStringBuilder ssb = new SpannableStringBuilder(mTime);
			if (CldRouteUtil.isEmpty(mTime)) {
				return ssb;
			} 
			return ssb;
		}
	   /**
	    * 格式化距离
	    * @param disantce
	    * @return
	    */
	   public static Spannable formateTime(int disantce) {
			// Formats with formateDis. In landscape, the number before the first "公里" (km) or,
			// failing that, the first "米" (m) gets scaled text size 40; "12.5公里" gets the span
			// over indices 0 to 4. Empty text and portrait screens return unstyled text.
			String mTime = CldDataFromat.formateDis(disantce).trim();
			SpannableStringBuilder ssb = new SpannableStringBuilder(mTime);
			if (CldRouteUtil.isEmpty(mTime)) {
				return ssb;
			} else if (CldModeUtils.isPortraitScreen()) {
				return ssb;
			} else if (mTime.contains("公里")){
				int start = mTime.indexOf("公里");
				ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(40)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (mTime.contains("米")){
				int start = mTime.indexOf("米");
				ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(40)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} 
			return ssb;
		}
		/**
		 * 是否是停车场
		 * @param typeCode
		 */
		public static boolean IsDesPoiPark(int typeCode) {
			// Accepts exactly five type codes, 20040000 to 20040400 in steps of 100; any other
			// code is false.
			if ( typeCode == 20040000 ||
					typeCode == 20040100 ||
					typeCode == 20040200 ||
					typeCode == 20040300 ||
					typeCode == 20040400 ) {
				return true;
			}
			return false;
		}
		
		/**
		 * 在查找停车场结果中 判断目的地是否在其中
		 * @param markLst1
		 * @return
		 */
		public static boolean isDesPark(ArrayList<Overlay> markLst1) {
			// Compares each marker's POI coordinates with the current route destination for exact
			// equality. Each entry must be a MapMarker whose extra data is a CldPoiInfo, and the
			// loop keeps going after a match. Unlike the overload below, a null list is not
			// checked.
			HPRoutePlanAPI.HPRPPosition mDes = CldRoute.getDestination();
			HPDefine.HPWPoint mPoint = mDes.getPoint();
			boolean isDesPark = false;
			for (int i = 0; i < markLst1.size(); i++) {
				CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo)((MapMarker)markLst1.get(i)).getDataEx();
				if (poi.getX() == mPoint.x && poi.getY() == mPoint.y) {
					isDesPark = true;
				}
			}
			return isDesPark;
		}
		/**
		 * 在查找停车场结果中 判断目的地是否在其中
		 * @param markLst1
		 * @return
		 */
		public static boolean isDesPark(ArrayList<Overlay> markLst1,HPDefine.HPWPoint mHPPoint) {
			// Same exact-coordinate test against a point the caller supplies; a null list returns
			// false.
			if (null == markLst1) {
			    return false;
			}
			HPDefine.HPWPoint mPoint = mHPPoint;
			boolean isDesPark = false;
			for (int i = 0; i < markLst1.size(); i++) {
				CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo)((MapMarker)markLst1.get(i)).getDataEx();
				if (poi.getX() == mPoint.x && poi.getY() == mPoint.y) {
					isDesPark = true;
				}
			}
			return isDesPark;
		}
		/**
		 * 清除算路结果
		 */
		public static void clearDriveRoute(){
			// Clears the planned route in CldRoute; the cached mL* request and avoidBeanLst are
			// left as they are.
			CldRoute.clearRoute();
		}
}
