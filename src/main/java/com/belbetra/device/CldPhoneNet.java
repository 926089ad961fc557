/*
 * Reports the device's network state (connection type, Wi-Fi SSID and signal, MAC and Bluetooth
 * addresses, proxy) through static methods that read system services cached by init(). init() must
 * run first. Until it has, the connectivity checks return false or NET_TYPE_UNKNOWN, and the Wi-Fi
 * readers fall back to their defaults because their exceptions are caught. Each getter catches
 * platform exceptions and returns a fixed default instead of throwing. getNetworkType also asks
 * the telephony manager obtained from CldPhoneManager for the mobile radio type.
 */
package com.belbetra.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belbetra.base.CldBase;

public class CldPhoneNet {
    /**
     * Network kinds are distinct powers of two so they can be tested as bits of a mask;
     * getNetworkType ORs one mobile flag into NET_TYPE_UNKNOWN (0), or returns NET_TYPE_WIFI
     * directly.
     */
    public static final int NET_TYPE_UNKNOWN = 0;
    public static final int NET_TYPE_ETHERNET = 1;
    public static final int NET_TYPE_WIFI = 2;
    public static final int NET_TYPE_3G = 4;
    public static final int NET_TYPE_2G = 8;
    public static final int NET_TYPE_WAP = 16;
    public static final int NET_TYPE_4G = 32;
    public static final int NET_TYPE_5G = 64;

    /**
     * Shared by all methods; set once by init() from the application context supplied by CldBase,
     * and null until then.
     */
    private static WifiManager mWifiManager = null;
    private static ConnectivityManager mConnectivityManager = null;
    
    public static void init() {
    	// The null check makes repeated calls no-ops, so only the first call fetches the services.
    	if (mConnectivityManager == null) {
            Context ctx = CldBase.getAppContext();
    		mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    		mWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    		try {
				// Only touches the default adapter; the result is discarded and any exception
				// ignored.
				BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
			}
    	}
    }

    public static String getWifiSsid(){

        String ssid = "UNKNOWN";
        try {
            WifiInfo info = mWifiManager.getConnectionInfo();
            // The SSID is read only when the connection info carries a BSSID; otherwise, or on any
            // exception, the literal UNKNOWN is returned.
            if (info != null && info.getBSSID() != null) {
                ssid = info.getSSID();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;

    }
    public static String getMacAddress() {
        // Stays as the all-zero placeholder when there is no connection info or the platform
        // reports no address.
        String macAddr = "00:00:00:00:00:00";
        try {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info != null) {
                String addr = info.getMacAddress();
                if (addr != null) {
                    macAddr = addr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddr;
    }

    public static String getBluetoothAddress() {
		String btAddr = "00:00:00:00:00:00";
		try {
			BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
			// The address is read only when an adapter exists and is enabled; an absent or
			// disabled adapter, a null address or any exception all yield the all-zero
			// placeholder.
			if (bAdapt != null && bAdapt.isEnabled()) {
				String addr = bAdapt.getAddress();
				if (addr != null) {
					btAddr = addr;
				}
			}
		} catch (Exception e) {

		}
		return btAddr;
	}

    /**
     * Wi-Fi signal strength as a percentage: -100 dBm or below is 0, -45 dBm or above is 100.
     */
    public static int getWifiRssi() {
        int result = 0;
        try {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (mWifiManager.isWifiEnabled() && info != null) {
                int rssi = info.getRssi();
                // Linear scale over the 55 dB span above -100 with integer division, e.g. -70 dBm
                // gives (30*100)/55 = 54; Wi-Fi off, no info, or -100 and below leave 0.
                if (rssi > -100) {
                    if (rssi >= -45) {
                        result = 100;
                    } else {
                        result = ((rssi + 100) * 100) / 55;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the system default proxy as host:port, e.g. host h with port 8080 gives h:8080;
     * returns null when the host is null or empty or the port is -1.
     */
    public static String getProxy() {
        String ret = null;
        String ip = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        if (ip != null && !ip.equals("") && (port != -1)) {
            ret = ip + ":" + port;
        }
        return ret;
    }
    
    public static boolean isNetConnected() {
        boolean bConnected = false;
        try {
            if (mConnectivityManager != null) {
                NetworkInfo networkInfo = mConnectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Uses isAvailable rather than isConnected on the active network, so this
                    // reports that a network is usable, not that it is fully connected; no active
                    // network gives false.
                    bConnected = networkInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bConnected;
    }

    public static boolean isWifiConnected() {
        boolean bConnected = false;
        // Returns false without querying when init() has not run or Wi-Fi is switched off.
        if (null == mWifiManager || null == mConnectivityManager) {
            return bConnected;
        }
        if (!mWifiManager.isWifiEnabled()) {
            return bConnected;
        }
        try {
            NetworkInfo[] infos = mConnectivityManager.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    // Compares type names case-insensitively across every network and stops at the
                    // first connected Wi-Fi entry.
                    if (ni.getTypeName().equalsIgnoreCase("WIFI")
                            && ni.isConnected()) {
                        bConnected = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bConnected;
    }

    public static int getNetworkType() {
        int result = NET_TYPE_UNKNOWN;
        try {
            if (mConnectivityManager != null) {
                NetworkInfo networkInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Wi-Fi is checked first, so a device on both Wi-Fi and mobile data reports
                // NET_TYPE_WIFI only.
                if (((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED))) {
                    return NET_TYPE_WIFI;
                }

                networkInfo = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if ((networkInfo != null)
                        && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    // The mobile radio type selects one generation flag; for example
                    // NETWORK_TYPE_HSPAP gives NET_TYPE_3G (4) and NETWORK_TYPE_LTE gives
                    // NET_TYPE_4G (32).
                    int ntype = CldPhoneManager.getTm().getNetworkType();
                    switch (ntype) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            result |= NET_TYPE_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            result |= NET_TYPE_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            result |= NET_TYPE_4G;
                            break;
                        // Unknown or unlisted radio types add no flag, so the result stays
                        // NET_TYPE_UNKNOWN even while mobile data is connected.
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void toNetWorkSetting(Context context) {
        // From API level 14 the general settings screen is opened, on older releases the wireless
        // settings screen; the given context starts the activity directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            context.startActivity(new Intent(
                    Settings.ACTION_WIRELESS_SETTINGS));
        }

    }

}
