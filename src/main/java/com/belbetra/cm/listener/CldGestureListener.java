/*
 * Translates map gestures into mode-manager messages and map changes; gestures it does not
 * override get the base listener's default handling. A single tap is resolved in a fixed order
 * across road-condition spots, custom marks, hotspots, the car icon and collections. A two-finger
 * drag in which both fingers move the same way, mostly vertically, tilts the map instead of being
 * passed on. mIsSetOverLook, which is reset when a pinch begins, then keeps the rest of that
 * gesture from reaching the base handler.
 */
package com.belbetra.cm.listener;

import android.os.Handler;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.hotspots.CldSpotManager;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.search.util.CldCollectUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.anim.CldPanningAnimation;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;

import hmi.packages.HPGestureRecognizer;
import hmi.packages.HPVector2D;

public class CldGestureListener extends HPGestureRecognizer.HPOnGestureRecognizeListener {
	
	/**
	 * Finger positions from the previous multi-finger drag event; cleared when a pinch ends.
	 */
	private HPVector2D mLastDownPoint1, mLastDownPoint2;
	
	/**
	 * -1 means the maximum look-down angle has not yet been fetched from CldMapApi.
	 */
	private int mMaxOverlookAngle = -1;
	/**
	 * True once a tilt has been applied during the current pinch.
	 */
	private boolean mIsSetOverLook = false;
	
	/**
	 * Posts the scale redraw after a double tap; the no-argument Handler binds to the looper of
	 * the thread that constructs this listener.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			CldMapSurround.drawScal();
		}
	};
	
	@Override
	public boolean onSingleFingerDown(HPVector2D pos) {
		CldLog.d(CldGestureListener.class.getSimpleName(), "onSingleFingerDown");
		 HFModesManager.sendMessage( null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SingleFingerDown,pos, null); 
		return  super.onSingleFingerDown(pos);
	}
	
	@Override
	public boolean onSingleFingerSingleTap(HPVector2D hpVector2D) {
		CldLog.d(CldGestureListener.class.getSimpleName(), "onSingleFingerSingleTap");
		
		CldSpotManager.clear();
		// Cleared before notifyClickRC so that the test further down sees only what happens during
		// this tap.
		CldKclanUtil.isClickNvHotSpot = false;
		int nSize = 0;
		nSize = CldKclanUtil.notifyClickRC(hpVector2D.x, hpVector2D.y);
		CldLog.d("rc", nSize+"1");
		boolean isClick = false;
		CldCustomMarkManager cldCustomMarkManager = CldCustomMarkManager.getInstatnce();
		isClick = cldCustomMarkManager.notifyClickCustomMarkList(hpVector2D.x, hpVector2D.y);
		// Precedence runs custom mark, then hotspot, then road-condition hits (nSize > 0) unless
		// the flag was set, then car icon, then collection. A plain single press is sent only when
		// none of these matched.
		if(isClick){
			CldLog.d("rc", "2");
		}else{
			isClick = CldHotSpotManager.getInstatnce().notifyClickHotSpotList(hpVector2D.x,hpVector2D.y);
			if(isClick){
				CldLog.d("rc", "4");
			}else{
				if ( CldKclanUtil.isClickNvHotSpot == false && nSize > 0) {
					CldKclanUtil.isClickNvHotSpot = false;
					CldSpotManager.sendUpdateMsg();
					CldLog.d("rc", "5");
				}else if(CldMapSurround.isClickCarIcon(hpVector2D.x,hpVector2D.y)){
					HFModesManager.sendMessage( null, CldModeUtils.CLDMessageId.MSG_ID_CARICON_CLICK, null, null); 
				}else if (CldCollectUtil.isClickCollect(hpVector2D)) {
					HFModesManager.sendMessage( null, CldModeUtils.CLDMessageId.MSG_ID_COLLECTION_CLICK, hpVector2D, null); 
				}else{
					CldLog.d("rc", "6");
					HFModesManager.sendMessage( null, CldModeUtils.CLDMessageId.MSG_ID_MAP_SINGLE_PRESS,hpVector2D, null); 
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean onMultiFingersSingleTap(HPVector2D hpVector2D,
			HPVector2D hpVector2D1) {
		CldLog.d(CldGestureListener.class.getSimpleName(), "onMultiFingersSingleTap");
		return super.onMultiFingersSingleTap(hpVector2D, hpVector2D1);
	}

	@Override
	public boolean onSingleFingerDoubleTap(HPVector2D hpVector2D1,
			HPVector2D hpVector2D2) {
		boolean ret = super.onSingleFingerDoubleTap(hpVector2D1, hpVector2D2);
		CldLog.d(CldGestureListener.class.getSimpleName(), "onSingleFingerDoubleTap");
		// The scale is redrawn 150 ms after the base handler has processed the double tap.
		handler.postDelayed(runnable, 150);
		return ret;
	}

	@Override
	public boolean onLongPress(HPVector2D pressPoint) {
		CldLog.d(CldGestureListener.class.getSimpleName(), "onLongPress");
		HFModesManager.sendMessage( null, CldModeUtils.CLDMessageId.MSG_ID_MAP_LONG_PRESS,pressPoint, null); 
		return true;
	}

	@Override
	public boolean onPanEvent(HPVector2D hpVector2D1, HPVector2D hpVector2D2) {
		CldLog.d(CldGestureListener.class.getSimpleName(), "onPanEvent");
		HFModesManager.sendMessage( null, CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING, null, null); 
		boolean ret = super.onPanEvent(hpVector2D1, hpVector2D2);
		CldPanningAnimation.onMapPanned();
		return ret;
	}

	@Override
	public boolean onPinchEventBegin(HPVector2D hpVector2D1,
			HPVector2D hpVector2D2) {
		CldLog.d(CldGestureListener.class.getSimpleName(), "onPinchEventBegin");
		mIsSetOverLook = false;
		
		return super.onPinchEventBegin(hpVector2D1, hpVector2D2);
	}

	@Override
	public boolean onPinchEventEnd() {
		mLastDownPoint1 =mLastDownPoint2 = null;
		HFModesManager.sendMessage( null, CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVE_END, null, null); 
		CldKclanUtil.tryToUpdateKClanEvent();
		CldLog.d(CldGestureListener.class.getSimpleName(), "onPinchEventEnd");
		// After a tilt the base pinch-end handling is skipped, but the move-end message and the
		// KClan update are still sent.
		if(mIsSetOverLook)
			return true;
		return super.onPinchEventEnd();
	}

	@Override
	public boolean onFlingEvent(HPVector2D hpVector2D) {
		CldKclanUtil.tryToUpdateKClanEvent();
		CldPanningAnimation.onMapPanEnd();
		CldLog.d(CldGestureListener.class.getSimpleName(), "onFlingEvent");
		return super.onFlingEvent(hpVector2D);
	}

	@Override
	public boolean onMultiFingerDrag(HPVector2D point1, HPVector2D point2) {
		CldLog.d(CldGestureListener.class.getSimpleName(), "onMultiFingerDrag");
		// In navigation this method only records the points and never computes a tilt. The base
		// handler gets the drag only when no tilt happened in this gesture and the angle view is
		// neither 0 nor 3; otherwise the event is consumed.
		if(CldGuide.isInNaviStatus()){
			mLastDownPoint1 = point1;
			mLastDownPoint2 = point2;
			if(mIsSetOverLook)
				return true;
			
			if(CldMapApi.getMapAngleView() !=0  && CldMapApi.getMapAngleView() !=3 ) {
				return super.onMultiFingerDrag(point1, point2);				
			}
			return true;
		}else{
			// The first event of a drag has no previous points to compare against, so it only
			// records them.
			if(mLastDownPoint1 == null || mLastDownPoint2 == null || point1 == null || point2 == null){
				mLastDownPoint1 = point1;
				mLastDownPoint2 = point2;
				if(mIsSetOverLook)
					return true;
				
				if(CldMapApi.getMapAngleView() !=0  && CldMapApi.getMapAngleView() !=3 ) {
					return super.onMultiFingerDrag(point1, point2);				
				}
				return true;
			}
			int overlookAngle = CldMapApi.getMapLookDownAngle();
			// Fetched once, on the first drag that reaches this point.
			if(mMaxOverlookAngle == -1)
				mMaxOverlookAngle = CldMapApi.getMaxLookdownAngle();
			float disXFirst = point1.x - mLastDownPoint1.x;
			float disXSecond = point2.x - mLastDownPoint2.x;
			float disYFirst = point1.y - mLastDownPoint1.y;
			float disYSecond = point2.y - mLastDownPoint2.y;
			
			CldLog.i("disYFirst:" + disYFirst + ",disYSecond:" + disYSecond + ",disXFirst:" + disXFirst + ",disXSecond:" + disXSecond);
			
			// A tilt needs both fingers to move the same way vertically and the same way
			// horizontally, with |dx/dy| below 0.8 for each finger. For example, finger one moves
			// (+1, +5) and finger two (+2, +6): the ratios are 0.2 and 0.33 and the signs agree,
			// so the map tilts. A purely vertical move with dx 0 on both fingers fails the
			// horizontal-direction check and falls back to the base handling.
			if(disYFirst == 0 || disYSecond == 0 || Math.abs(disXFirst/disYFirst) >= 0.8 || 
				Math.abs(disXSecond/disYSecond) >=0.8 || 
					(!(disXFirst<0 && disXSecond<0) && !(disXFirst>0 && disXSecond>0)) || 
					(!(disYFirst<0 && disYSecond<0) && !(disYFirst>0 && disYSecond>0))
					){
				mLastDownPoint1 = point1;
				mLastDownPoint2 = point2;
				if(mIsSetOverLook)
					return true;
				
				if(CldMapApi.getMapAngleView() !=0  && CldMapApi.getMapAngleView() !=3 ) {
					return super.onMultiFingerDrag(point1, point2);				
				}
				return true;
			}
			
			int mapMode = CldMapApi.getMapAngleView();
			// A positive y change adds 4 to the look-down angle and switches angle view 0 to 3 or
			// 1 to 2; any other change subtracts 4.
			if(disYFirst>0){
				overlookAngle += 4;
				if(mapMode == 0) CldMapApi.setMapAngleView(3);
				else if(mapMode == 1) CldMapApi.setMapAngleView(2);
			}else{
				overlookAngle -= 4;
			}
			// The angle is clamped to the range 0 to mMaxOverlookAngle; for example, 58 + 4 with a
			// maximum of 60 gives 60.
			if(overlookAngle > mMaxOverlookAngle)
				overlookAngle = mMaxOverlookAngle;
			if(overlookAngle < 0)
				overlookAngle = 0;
			
			// Reaching 0 switches angle view 3 back to 0 and 2 back to 1, using the mode read
			// before this event's change.
			if(overlookAngle == 0) {
				if(mapMode == 3) CldMapApi.setMapAngleView(0);
				else if(mapMode == 2) CldMapApi.setMapAngleView(1);
			}
			
			CldLog.e("overlookAngle:" + overlookAngle);
			CldMapApi.setMapLookDownAngle(overlookAngle);
			
			CldMapController.getInstatnce().updateMap(true);
			CldLocationUtil.updateBuildVisible();
			
			// Later drag events in this pinch are then consumed instead of being passed to the
			// base handler, and onPinchEventEnd skips its base call.
			mIsSetOverLook = true;
						
			mLastDownPoint1 = point1;
			mLastDownPoint2 = point2;
			return true;
		}
		
	}
	
}
