/*
 * Shows a spinning indicator while GPS location is pending. The constructor puts a dynamic
 * drawable on the given image widget and builds one rotation from 0 to 359 degrees about the
 * centre, taking 1200 ms and repeating forever at constant speed. start shows the common layer,
 * hides the next-distance and road-name labels, shows the GPS labels and starts the spin. cancle
 * only stops the spin; CldGuideDisplayer.updateGuideUI restores the labels. isWorking records
 * whether the spin was last started or stopped.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;

public class CldGuideGpsLocProgressBar {
	private HFImageWidget gpsLocBar;
	private  RotateAnimation gpsLocAni;
	
	private CldGuideDisplayer guideDisplayer;
	private BaseHFModeFragment pobjMode;
	private boolean isWorking = false;
	
	public CldGuideGpsLocProgressBar(CldGuideDisplayer guideDisplayer, HFImageWidget gpsLocBar){
		this.gpsLocBar = gpsLocBar;
		this.guideDisplayer = guideDisplayer;
		this.pobjMode = guideDisplayer.pobjMode;

		if(gpsLocAni == null){
			HFDynamicDrawable bar = new HFDynamicDrawable(gpsLocBar,
					9750, false, null);
			gpsLocBar.setImageDrawable(bar);
			
			gpsLocAni = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,  
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			gpsLocAni.setDuration(1200);
			gpsLocAni.setRepeatCount(Animation.INFINITE);   
			gpsLocAni.setRepeatMode(Animation.RESTART);
			gpsLocAni.setFillAfter(true);
			gpsLocAni.setInterpolator(new LinearInterpolator());
		}
		
	}
	
	public boolean isWorking(){
		return isWorking;
	}
	
	/**
	 * Clears any running animation before starting the rotation again, and does nothing when the
	 * widget is null.
	 */
	public void restart(){
		if(gpsLocBar != null){
			((ImageView)gpsLocBar.getObject()).clearAnimation();
			if(gpsLocAni != null){
				isWorking = true;
				((ImageView)gpsLocBar.getObject()).startAnimation(gpsLocAni);
			}
		}
	}
	
	public void start() {
		CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_C0MMON, true);
		CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DIS, false);
		CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAME, false);
		CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_GPS_OPEN, true);
		CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_GPS_TIP, true);
		CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_GPS_TIP, true);
		
		if(gpsLocAni != null && gpsLocBar != null){
			isWorking = true;
			((ImageView)gpsLocBar.getObject()).startAnimation(gpsLocAni);
		}
	}
	
	/**
	 * Leaves the GPS labels and the common layer as they are; drawGuide calls this on every A1
	 * draw after location finishes.
	 */
	public void cancle(){
		if(gpsLocAni != null) {
			isWorking = false;
			((ImageView)gpsLocBar.getObject()).clearAnimation();
		}
	}
	
	
}
