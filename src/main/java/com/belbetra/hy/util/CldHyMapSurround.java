/*
 * Draws a route restriction marker at a given screen point, and only during real or simulated
 * navigation. First a base image is drawn at the point, then the icon for the restriction's main
 * type, offset by 32 right and 23 up, both scaled by the global baseScal. The map view's drawing
 * scale is set before these draws and reset to (0, 0, 1, 1) afterwards.
 */
package com.belbetra.hy.util;

import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

public class CldHyMapSurround {	
	
	public static void drawRouteLimit(HPRoutePlanAPI.HPRPSuggestRestrictInfo limit ,HPDefine.HPPoint screenPoint, short hVSN){
		
		if ( (CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus())) {
			float limitIconScal = CldBaseGlobalvas.getInstance().baseScal;
			if(screenPoint!=null){
				HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
				HPMapView pMapView = sysEnv.getMapView();
				pMapView.sameMapToDraw(-2, -2, limitIconScal, limitIconScal);
				int x=screenPoint.x;
				int y= screenPoint.y;

				int imagId = CldLimitUtils.getRouteLimitIcon(CldLimitManager.getLimitMainType(limit));
				// An icon id of 0 or less draws nothing, not even the base image.
				if(imagId>0){
					CldMapApi.drawPng(sysEnv, 835000,x, y, 256, hVSN, limitIconScal, limitIconScal);
					// With baseScal 1.5, the icon is shifted 48 px right and 34 px up, because
					// 34.5 is truncated by the int cast.
					x+=(int) (32*limitIconScal);
					y-=(int) (23*limitIconScal);
					CldMapApi.drawPng(sysEnv, imagId*100,x, y, 256, hVSN, limitIconScal, limitIconScal);
				}
				pMapView.sameMapToDraw(0, 0, 1, 1);
			}

		}
		
	}

	
}
