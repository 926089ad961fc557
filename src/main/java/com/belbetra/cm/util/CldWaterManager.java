/*
 * Wraps the static CldMapWater API to show and animate a droplet marker on the map. init creates
 * the instance, sets its image and hides it at the default map centre, so init must run before the
 * other calls. setWaterPos and startDropAni move the marker and animate it. Hiding it also redraws
 * the map, and destroy hides it before releasing the instance.
 */
package com.belbetra.cm.util;

import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapWater;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.CldMapOptions;

import hmi.packages.HPDefine;

/**
 * @description 水滴图片显示与动画辅助类
 */
public class CldWaterManager {
    private final static int WATER_IMG_ID = 14940;

	public static void init(){
		CldMapWater.newInstance();
		CldMapWater.setWaterPic(WATER_IMG_ID);
		CldMapWater.setvisible(false);
		CldMapWater.setWaterPosition(new CldMapOptions().mapCenter);
		
	}
	
	public static void setWaterPos(HPDefine.HPWPoint worldPos, CldMapAnimation.ICldMapAnimationListener animationListener) {
		CldMapWater.setWaterPosition(worldPos);
		// Scales from 0.4 to 1.0 over 400, and shows the marker if it is hidden.
		CldMapWater.startScalAnimation(0.4f, 1.0f, 400,animationListener);
		if (!isVisible())
			setVisible(true);
	}
	
	public static void startDropAni(float x, float y, CldMapAnimation.ICldMapAnimationListener animationListener) {
		// Screen coordinates are rounded and converted to a world point for the position. The
		// animation itself receives the rounded screen x and y narrowed to short.
		HPDefine.HPWPoint pos = CldCoordUtil.screen2World(Math.round(x), Math.round(y));
		CldMapWater.setWaterPosition(pos);
		CldMapWater.startDropAnimation((short) Math.round(x), (short) 0, (short) Math.round(y), 400, 20, 15, 0, animationListener);
	}
	
	public static HPDefine.HPWPoint getWaterPos() {
		HPDefine.HPWPoint pos = CldMapWater.getWaterPositon();
		return pos;
	}
	
	public static void setVisible(boolean visible){
		if(visible)	
			CldMapWater.setvisible(true);
		else{
			// Hiding forces a map update so the marker disappears at once; showing does no redraw.
			CldMapWater.setvisible(false);
			CldMapController.getInstatnce().updateMap(true);
		}
	}
	
	public static boolean isVisible(){
		return CldMapWater.getVisible();
	}
	
	public static void destroy(){
		setVisible(false);
		CldMapWater.destroyInstance();
	}
}
