package com.belbetra.cm.util.more;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth GPS base: whether the user switched it on (kept in the settings), and its link.
 * The base's own link library is not part of this build, so no base is ever reported connected
 * and location stays with the phone.
 */
public class CldPioneerBlueGPS {
    private static final String KEY_STATUS = "pioneer_blue_gps_status";
    private static CldPioneerBlueGPS mInstance;
    private Context mContext;
    private int mStatus;
    private boolean mLocating;
    private final List<GpsListener> mListeners = new ArrayList<GpsListener>();

    public static synchronized CldPioneerBlueGPS getInstance() {
        if (mInstance == null) {
            mInstance = new CldPioneerBlueGPS();
        }
        return mInstance;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    /** Reads the switch saved by SetPioneerBlueGPSStauts. */
    public void initPioneerBlueGPSStauts() {
        mStatus = CldSetting.getInt(KEY_STATUS, 0);
    }

    /** 1 when the base is switched on, else 0. */
    public int GetioneerBlueGPSStauts() {
        return mStatus;
    }

    public void SetPioneerBlueGPSStauts(int status) {
        mStatus = status;
        CldSetting.put(KEY_STATUS, status);
    }

    public void startLocation() {
        mLocating = true;
    }

    public void stopLocation() {
        mLocating = false;
    }

    public void registerLocationListener(GpsListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterLocationListener(GpsListener listener) {
        mListeners.remove(listener);
    }

    /** The linked base; null while none is linked. */
    public BluetoothDevice getConnectedDevice() {
        return null;
    }

    /** 3 while the linked base sends positions; 0 without a link. */
    public int getExtDeviceConnectionStatus() {
        return 0;
    }
}
