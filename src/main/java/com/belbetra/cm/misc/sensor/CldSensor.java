/*
 * Turns orientation-sensor readings into a map rotation while the device has no valid GPS fix or
 * is moving below speed 5, and no route is planned. getInstance creates one shared instance on
 * first use. onInit registers the listener at game rate and unInit removes it. Each reading is
 * negated and shifted by normalizeDegree, then stored in mTargetDirection. It is only passed on to
 * setDirection when it differs from the last passed value by more than 10 degrees; setDirection
 * writes it into the map view's user settings.
 */
package com.belbetra.cm.misc.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.nv.anim.CldMapAnimationPresenter;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;

public class CldSensor {
	
	private static CldSensor cldSensor;
	
	
	public float getmTargetDirection() {
		return mTargetDirection;
	}

	/**
	 * Created on the first call and returned on every later call.
	 */
	public static CldSensor getInstance() {
		if (cldSensor == null) {
			cldSensor = new CldSensor();
		}
		return cldSensor;
	}

    private SensorManager mSensorManager;

    private Sensor mOrientationSensor;

    private float mTargetDirection;
    
    // 记录上一次方向，如果变化大于10，才设置方向
    private float lastDegree = 0.0f;

	// 方向传感器改变事件监听
    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
                return;
            }
            // Worked value: an azimuth of 30 becomes -30 here and 420 after normalizeDegree, since
            // (-30 + 720) % 360 = 330 and 330 + 90 = 420.
            float direction = event.values[0] * -1.0f;
            mTargetDirection = normalizeDegree(direction);
            // lastDegree changes only when setDirection runs, so slow drift adds up. From 100,
            // readings of 105 and 109 are dropped, and 111 is applied.
            if (Math.abs(lastDegree - mTargetDirection) > 10) {
      			setDirection();
			} else {
				return;
			}
            lastDegree = mTargetDirection;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * If the device has no orientation sensor, nothing is registered and no direction updates ever
     * arrive.
     */
    public void onInit() {
        mSensorManager = (SensorManager) CldNaviCtx.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Does nothing when no sensor was found or onInit never ran, because mOrientationSensor is
     * still null.
     */
    public void unInit() {
        if (mOrientationSensor != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
    }

    private void setDirection(){
    	HPMapView mapView = CldNvBaseEnv.getHpSysEnv().getMapView();
		// Rotation is left alone while a route is planned.
		if (mapView != null && !CldRoute.isPlannedRoute()) { 
			CldLocator.GPSInfo gpsInfo = CldLocator.getGpsInfo();
			// If GPS is valid but gpsInfo is null, the map is not rotated.
			if (!CldLocator.isGpsValid() || 
					(gpsInfo != null && gpsInfo.dSpeed < 5)) {
				if (!CldMapAnimationPresenter.isMapAnimationWorking()) {
					// Reads the current settings first so that only the direction changes, then
					// writes them back; the short cast drops the fraction, e.g. 420.7 becomes 420.
					HPMapAPI.HPMapUserSettings userSetting = new HPMapAPI.HPMapUserSettings();
					mapView.getUserSettings(userSetting);
					userSetting.b9Direction = (short)getmTargetDirection();
					mapView.setUserSettings(userSetting);
					cnv.hf.widgets.HFModeWidget sCurrentMode = HFModesManager.getCurrentMode();
					// The redraw is only requested in map mode; in other modes the new direction
					// stays stored in the settings.
					if (CldModeUtils.isMapMode(sCurrentMode)) {
						CldMapController.getInstatnce().updateMap(true);
					}
				}
			}
		}
    }
    
    // 角度转换
    private float normalizeDegree(float degree) {
        // For inputs from -360 to 0 the result lies from 90 up to, but not including, 450.
        return (degree + 720) % 360 + 90;
    }

}
