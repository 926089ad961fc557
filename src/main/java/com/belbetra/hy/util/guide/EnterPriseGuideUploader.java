/*
 * Reports a navigation status for the currently planned enterprise route to the delivery service,
 * along with the current position and its road identifiers. When no enterprise route is planned,
 * nothing is sent. When the locator gives a zero cell or road id, both are replaced by the road
 * found near the extended current position with a search range of 100. The result code is only
 * logged, and any exception is printed and swallowed.
 */
package com.belbetra.hy.util.guide;

import com.belbetra.log.CldLog;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.packages.HPLocAPI;
import hmi.packages.HPRoutePlanAPI;

/**
 * 企业导航,上报导航状态
 *
 */
public class EnterPriseGuideUploader {

	/**
	 * 上报状态
	 * 
	 * @param status 导航状态
	 */
	public static void uploadGuideStaus(final int status){
		try {
			CldSapKDeliveryParam.CldCorpRouteInfo corpRouteInfo = CldWayBillRoute.getPlannedEnterpriseRoute();
			if(corpRouteInfo != null){
				HPLocAPI.HPLocCurrentPosition enterpositon = CldLocator.getCurrentPosition();
				if (enterpositon.lCellID == 0 || enterpositon.lUID == 0) {
					HPRoutePlanAPI.HPRoadUID routeUIDs = CldRoute.getRoadUIDByPoint(CldLocator.getCurrentPositionEx(), 100);
					enterpositon.lCellID = routeUIDs.CellID;
					enterpositon.lUID = routeUIDs.UID;
				}
				CldKDeliveryAPI.getInstance().uploadRoutePlanStatus(corpRouteInfo.corpid, corpRouteInfo.routeid, corpRouteInfo.naviid, 
						status, enterpositon.getPosition().x, 
						enterpositon.getPosition().y,
						enterpositon.lCellID, enterpositon.lUID, 
						new ICldResultListener() {
					@Override
					public void onGetResult(int errCode) {
						// The status value comes from the final method parameter captured by this
						// callback, so it is logged together with the result code.
						CldLog.i("GD", "uploadRoutePlanStatus："+ "status" + status);
						CldLog.i("GD", "uploadRoutePlanStatus："+ "onGetResult" + errCode);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
