/*
 * Places the truck speed-limit layer and the region speed-limit layer on the guide screen so that
 * they stack below the highway-service panel and, when they overlap it horizontally, below the
 * lane panel. initlayers must run before drawGuide: it looks up the four layers into static fields
 * and records, once per orientation, the starting top of the two speed layers. drawGuide then
 * draws the limit icon and recomputes both tops from those starting values on every call, so
 * repeated calls never pile up offsets.
 */
package com.belbetra.hy.ui.navi.displayer;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.displayer.CldGuideDisplayer;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.util.CldHyModeUtils;

import hmi.packages.HPGuidanceAPI;

public class CldHyGuideCommon {

	/** 限速位置布局对象。 */
	private static HFLayerWidget limitLay;

	/** 区间限速位置布局对象。 */
	private static HFLayerWidget rangeSpeedLay;

	/** 车道信息位置布局对象。 */
	private static HFLayerWidget laneLay;

	/** 高速服务区位置布局对象。 */
	private static HFLayerWidget highwayServiceLay;

	/** 车道信息布局的位置范围。 */
	private static HFWidgetBound bLane;

	/** 竖屏下限速位置布局的初始位置top。 */
	private static int limitPortraitInitTop = 0;

	/** 横屏下限速位置布局的初始位置top。 */
	private static int limitLandscapeInitTop = 0;

	/** 竖屏下区间限速位置布局的初始位置top。 */
	private static int rangeSpeedPortraitInitTop = 0;

	/** 横屏下区间限速位置布局的初始位置top。 */
	private static int rangeSpeedLandscapeInitTop = 0;
	
	/**
	 * Set on the first initlayers call in portrait, so the portrait starting tops are captured
	 * only once, before updateLimitPos has moved the layers; later calls would otherwise record
	 * shifted positions as the baseline.
	 */
	private static boolean naviPortraitEnter = false;
	
	/**
	 * Landscape counterpart of naviPortraitEnter, guarding limitLandscapeInitTop and
	 * rangeSpeedLandscapeInitTop.
	 */
	private static boolean naviLanscapeEnter = false;

	
	public static void updateGuideUI(CldGuideDisplayer displayer) {

	}
	
	// 初始化各层
	public static void initlayers(CldGuideDisplayer displayer) {
		BaseHFModeFragment pobjMode = displayer.pobjMode;
		// Sets up the layLimit layer, with false as the last argument, before it is looked up on
		// the next line.
		CldModeUtils.initLayer(CldHyModeUtils.CldHyCommLayerId.COMMON_LAY_ID_LIMIT, pobjMode, "layLimit", false);
		
		limitLay = CldModeUtils.findLayerById(pobjMode, CldHyModeUtils.CldHyCommLayerId.COMMON_LAY_ID_LIMIT);
		rangeSpeedLay = CldModeUtils.findLayerById(pobjMode,
				CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_REGIONSPEEDLIMIT);
		highwayServiceLay = CldModeUtils.findLayerById(pobjMode,
				CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HIGHWAY_SERVICE);
		laneLay = CldModeUtils.findLayerById(pobjMode,
				CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_LANE);
		// The lane bound is saved once here and reused by updateLimitPos, which compares against
		// this saved left edge and height rather than a fresh bound.
		bLane = laneLay.getBound();
		if (CldModeUtils.isPortraitScreen()) {
			if (!naviPortraitEnter) {
				naviPortraitEnter = true;
				limitPortraitInitTop = limitLay.getBound().getTop();
				rangeSpeedPortraitInitTop = rangeSpeedLay.getBound().getTop();
			}
		} else {
			if (!naviLanscapeEnter) {
				naviLanscapeEnter = true;
				limitLandscapeInitTop = limitLay.getBound().getTop();
				rangeSpeedLandscapeInitTop = rangeSpeedLay.getBound().getTop();
			}
		}
	}

	// 初始化控件
	public static void initControls(CldGuideDisplayer displayer) {
		BaseHFModeFragment pobjMode = displayer.pobjMode;
		CldModeUtils.initControl(CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_IMG_LIMIT,
				pobjMode, "imgLimit1",displayer.listener);		
		CldModeUtils.initControl(CldHyModeUtils.CldHyCommCtrlId.COMMON_WIDGET_ID_LBL_LIMIT_DIS,
				pobjMode, "lblMeter",null);
	}

	// 绘制导航信息
	public static void drawGuide(CldGuideDisplayer displayer) {
		BaseHFModeFragment pobjMode = displayer.pobjMode;
		// The limit is drawn first because drawing sets the limit layer's visibility, which
		// updateLimitPos then reads to decide the stacking.
		CldHyGuideDrawer.drawLimit(pobjMode, displayer.gdInfo);
		updateLimitPos(displayer.gdInfo);
	}
	
	// 根据服务区和车道信息的显示情况调整限速及区间限速布局的位置
	private static void updateLimitPos(HPGuidanceAPI.HPGDInfo gdInfo) {
		// Returns without moving anything until initlayers has filled all four layer fields.
		if (limitLay==null||rangeSpeedLay==null||highwayServiceLay==null||laneLay==null)
			return;
		int limitTop = 0;
		int rangeSpeedTop = 0;
		if (CldModeUtils.isPortraitScreen()) {				
			limitTop = limitPortraitInitTop;
			rangeSpeedTop = rangeSpeedPortraitInitTop;
		}else{					
			limitTop = limitLandscapeInitTop;
			rangeSpeedTop = rangeSpeedLandscapeInitTop;
		}
		HFWidgetBound bLimit = limitLay.getBound();
		HFWidgetBound bRangeSpeed = rangeSpeedLay.getBound();
		if (highwayServiceLay.getVisible()) {
			limitTop += highwayServiceLay.getHeight();
		} 
		if (laneLay.getVisible()) {
			// The lane panel pushes the limit down only when the limit layer's right edge (left
			// plus width) passes the lane panel's left edge, that is, when the two would overlap
			// horizontally.
			if (bLimit.getLeft()+bLimit.getWidth()>bLane.getLeft()) {
				limitTop += bLane.getHeight();
			}
		} 
		// The region speed limit takes the shifted top; for example, a starting top of 100, a
		// visible service panel 60 high and an overlapping lane panel 80 high give 240.
		bRangeSpeed.setTop(limitTop);		
		rangeSpeedLay.setBound(bRangeSpeed);
		// When both are shown, the limit icon goes under the region limit: with the 240 above and
		// a region layer 90 high, it lands at 330 plus getScaleY(20).
		if (rangeSpeedLay.getVisible()&&limitLay.getVisible()) {
			limitTop+=bRangeSpeed.getHeight();	
			limitTop+=CldModeUtils.getScaleY(20);
		}
		bLimit.setTop(limitTop);			
		limitLay.setBound(bLimit);
	}


}
