/*
 * Keeps a single shared service that tracks the device's serving and neighbouring cells, Wi-Fi
 * scan results, GPS fixes and the system network provider, and turns them into location requests.
 * Telephony, Wi-Fi broadcast and location listeners fill static lists and fields; these lists are
 * guarded by the lstCdma monitor. getLocation builds a cache key and a neighbour string from that
 * state and looks them up in Cache. On a miss or a forced refresh it builds a request with
 * getLocReq, passes it through the provider's encryption call and queries the provider; otherwise
 * it reuses the cached or GPS result. init must run before any other call, and destroy drops the
 * singleton so that the next getInstance starts fresh.
 */
package com.belbetra.locationex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.belbetra.location.CldLocationManager;
import com.belbetra.location.inner.CldLocationGps;
import com.belbetra.locationex.cell.Cdma;
import com.belbetra.locationex.cell.Gsm;
import com.belbetra.locationex.core.GCJProjection;
import com.belbetra.locationex.log.Log;
import com.belbetra.locationex.log.Storage;
import com.belbetra.locationex.protocol.CellInfoBean;
import com.belbetra.locationex.protocol.ClientInfo;
import com.belbetra.locationex.protocol.DataInfo;
import com.belbetra.locationex.protocol.LocationRequest;
import com.belbetra.locationex.protocol.WifiInfoBean;
import com.belbetra.locationex.provider.DefaultLocationProvider;
import com.belbetra.locationex.provider.ILocationProvider;
import com.belbetra.locationex.util.Des;
import com.belbetra.locationex.util.Utils;
import com.belbetra.log.CldLog;
import com.belbetra.net.CldNetUtil;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class LocationService implements ILocationService {

	/**
	 * Singleton instance; getInstance creates it on demand, and destroy sets it back to null so
	 * that a later getInstance call builds a new object that needs init again.
	 */
	private static LocationService locationService = null;
	private Context ctx = null;

	/**
	 * Static cell lists. In each list, index 0 is the serving cell and any later entries are
	 * neighbours; getReqCacheKey and getLocReq read index 0, and getReqNearBys skips it. All three
	 * lists are read and replaced under the lstCdma lock.
	 */
	private static List<Gsm> lstGsm = new ArrayList<Gsm>();
	private static List<Cdma> lstCdma = new ArrayList<Cdma>();
	/**
	 * Wi-Fi scan results, sorted strongest first by setWifiOrder. The broadcast receiver replaces
	 * this reference, and resetWifiData empties it.
	 */
	private static List<ScanResult> lstScanResult = new ArrayList<ScanResult>();
	// 1: gsm, 2: cdma, 9: unknown
	private int iCellType = 9;

	private ConnectivityManager cm = null;

	private WifiManager wifiManager = null;
	private TelephonyManager tm = null;
	private LocationManager lm = null;
	private LocationListener locListenerGps = null;
	private LocationListener locListenerNet = null;
	private GpsStatus.Listener gpsStatusListener = null;
	/**
	 * Sum of satellite SNR values from the last accepted satellite-status event; it is zeroed
	 * whenever GPS data is reset.
	 */
	private float fGpsSig = 0;
	/**
	 * Latest GPS fix. It is created in init and only reset, never nulled, because resetGpsData
	 * calls reset() on it.
	 */
	private Location locGps = null;
	private Location locNet = null;
	/**
	 * Time of the last GPS fix; 0 means no fix, and gpsLocExpired treats 0 as not expired.
	 */
	private long lGpsLocal = 0;

	private Des des = new Des();

	private PhoneStateListener psl = null;
	/**
	 * Last cell signal in dBm. -113 is the value restored when service is lost or the service is
	 * destroyed.
	 */
	private int iCellSig = -113;
	private MyBroadcastReceiver myBroadcastRece = new MyBroadcastReceiver();
	private WifiInfo wiAccess = null;

	/**
	 * Last request string sent to the network. Repeating an identical request returns
	 * locationInfoLast instead of querying again.
	 */
	private String strLastLocReq = null;
	/**
	 * Last accepted result; it is returned directly by the frequency and duplicate-request guards.
	 */
	private LocationInfo locationInfoLast = null;

	/**
	 * Time of the last getLocation return. 0 disables locNeedUpdate's forced refresh.
	 */
	private long lLastResp = 0;
	/**
	 * Set only from outside through setLastLocRequestTime; locNeedUpdate compares against it.
	 */
	private long lastLocRequestTime = 0;

	private long lLastLog = 0;

	/**
	 * Re-entry guard so that a setUseGps call already in progress is not repeated.
	 */
	private boolean bPendGps = false;

	/**
	 * Raised by cell and GPS location callbacks and cleared by needWriteLog, so a log is written
	 * at most once per change.
	 */
	private boolean bCellOrGpsLocChanged = false;
	private long lLastCellLocChange = 0;
	private long lastCellLocUpdateTime = 0;
	private long lLastGpsEvent = 0;
	private long lastWifiUpdateTime = 0;
	/**
	 * Decides whether getLocReq runs reqSystemNetLoc, which blocks for 2.5 seconds.
	 */
	private boolean bReqNet = true;
	/**
	 * Number of getLocation calls; once it passes 10, network-branch requests also query the
	 * system network provider.
	 */
	private int locCount = 0;
	/**
	 * Device MAC, cached the first time a non-empty value is read from the connected Wi-Fi info.
	 */
	private String strMac = null;
	private ILocationProvider locationProvider;

	private GpsStatus gpsStatus = null;

	/**
	 * Last projected GPS position written by getLocReq; these are the values that getLatitude and
	 * getLongtitude return.
	 */
	private double mLatitude = 22.540884;
	private double mLongtitude = 114.029828;// default is sz

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongtitude() {
		return mLongtitude;
	}

	private LocationService() {
	}

	/**
	 * Lazily creates the single instance; synchronized so that two threads cannot both create one.
	 */
	public static synchronized ILocationService getInstance() {

		if (locationService == null) {
			locationService = new LocationService();
		}
		return locationService;
	}

	/**
	 * Wires the service to the application context. cm is assigned inside initPhoneStateListener,
	 * so the provider must be built after that call or it would receive null.
	 */
	@Override
	public void init(Context ctx) {
		this.ctx = ctx.getApplicationContext();
		Utils.writeCat("version ", getVersion()); // 启动
		// Both Location objects must exist before any listener fires, since the reset paths call
		// reset() on them.
		locGps = new Location(LocationManager.GPS_PROVIDER);
		locNet = new Location(LocationManager.NETWORK_PROVIDER);

		initWifiListener();
		initPhoneStateListener();
		locationProvider = new DefaultLocationProvider(this, ctx, cm);
	}

	/**
	 * Turns GPS listening on or off and records the choice in the shared Const.bUseGps flag.
	 */
	@Override
	public void setUseGps(boolean bUseGps) {
		// Nothing happens when the requested state equals the current flag or another switch is
		// still running.
		if (bUseGps == Const.bUseGps || bPendGps) {
			return;
		}
		bPendGps = true;
		if (lm == null) {
			lm = (LocationManager) Utils.getService(this.ctx, Context.LOCATION_SERVICE);
		}
		Const.bUseGps = bUseGps;
		if (bUseGps) {
			initGpsLocListener();
			initGpsStatusListener();
			Utils.writeCat("use gps");
		} else {
			removeGpsLocListener();
			removeGpsStatusListener();
			Utils.writeCat("not use gps");
		}
		// The guard is cleared only on normal return. If the listener setup threw, later calls
		// would be ignored, but both init and remove methods catch their own exceptions.
		bPendGps = false;
	}

	@Override
	public void setUpZip(boolean bUp) {
		if (bUp) {
			Storage.upZip(ctx.getApplicationContext());
		} else {
			Storage.stopUpZip(ctx.getApplicationContext());
		}

	}

	@Override
	public void setUseCache(boolean bUseCache) {
		Const.bUseCache = bUseCache;
		if (Const.bUseCache) {
			Utils.writeCat("set use cache");
		} else {
			Utils.writeCat("set not use cache");
		}
	}

	/**
	 * Main entry point, synchronized on this. Cached, GPS or network results all end in
	 * locationInfoLast, which is stored in Cache under the current key and returned; the result
	 * can be null.
	 */
	@Override
	public synchronized LocationInfo getLocation() throws Exception {
		locCount++;
		LocationInfo li = null;

		// Calls less than 100 apart return the previous result unchanged and only move lLastResp
		// forward.
		if (locReqFreq(lLastResp) && locationInfoLast != null) {
			lLastResp = Utils.getTime();
			return locationInfoLast;
		}

		String strKey;
		// The key and neighbour string read the shared cell and Wi-Fi lists, so both are built
		// under the lstCdma lock.
		synchronized (lstCdma) {
			strKey = getReqCacheKey();
		}

		Utils.writeCat("postXml key:", strKey);
		// An empty key means there is no cell and no usable Wi-Fi data, so the method returns
		// null.
		if (strKey.equals("")) {
			Utils.writeCat("no postXml key, pass");
			return li;
		}

		// 查询缓存
		StringBuilder sbNb;
		synchronized (lstCdma) {
			sbNb = getReqNearBys();
		}
		li = Cache.getInstance().get(strKey, sbNb);
		if (li == null) {
			// getReqCacheKey puts "gps" into the key when coordInCN accepts locGps; in that case
			// the GPS fix is used instead of a network query.
			if (strKey.indexOf("#gps") != -1) {// gps 定位
				Utils.writeCat("get loc from gps");
				bReqNet = false;
				// The request is built only for its side effects: refreshing cell and Wi-Fi data
				// and possibly writing a log. The returned string is discarded.
				getEncryptLocReq(false);
				locationInfoLast = getGpsLoc(locGps);
			} else {// 网络定位
				// Example: on calls 1 to 10, bReqNet is false and no system network fix is
				// attempted; from call 11 on, every request waits for one.
				bReqNet = locCount > 10 ? true : false;
				String strLocReq = getEncryptLocReq(false);
				// If nothing changed since the last query and a result exists, that result is
				// returned instead of sending the same request again.
				if (strLocReq.equals(strLastLocReq) && locationInfoLast != null) {
					Utils.writeCat("block same postXml");
					lLastResp = Utils.getTime();
					return locationInfoLast;
				}
				strLastLocReq = strLocReq;

				Utils.writeCat("get loc from locationService");
				LocationInfo locationInfoNow = getNetworkLocation(strLocReq);
				// The new result replaces the old one only when Utils.distAccept accepts it
				// against the previous result.
				if (Utils.distAccept(locationInfoNow, locationInfoLast)) {
					locationInfoLast = locationInfoNow;
				}
			}
		} else {// 缓存中查到数据时,每5分钟强制请求一次
			// A cache hit still triggers a full network query once locNeedUpdate reports that
			// 300000 has passed since lastLocRequestTime.
			if (locNeedUpdate()) {// 强制更新
				Utils.writeCat("force loc");
				Utils.writeCat("get loc from locationService");
				bReqNet = true;
				String strLocReq = getEncryptLocReq(false);
				if (strLocReq.equals(strLastLocReq) && locationInfoLast != null) {
					Utils.writeCat("block same postXml");
					lLastResp = Utils.getTime();
					return locationInfoLast;
				}
				strLastLocReq = strLocReq;
				locationInfoLast = getNetworkLocation(strLocReq);
			} else {// 不更新
				if (Const.bDebug) {
					bReqNet = false;
				}

				// Cached result path: the request is still built to refresh data and logs, but it
				// is not sent.
				getEncryptLocReq(false);
				locationInfoLast = li;
			}
		}

		// The result is stored even if it is null, under the same key and neighbour string that
		// were used for the lookup.
		Cache.getInstance().add(strKey, locationInfoLast, sbNb);

		sbNb.delete(0, sbNb.length());

		lLastResp = Utils.getTime();

		return locationInfoLast;
	}

	/**
	 * Expects "src##license##clientid". For example, "a##b##c" sets the three Const fields, while
	 * "a##b" splits into two parts and is rejected.
	 */
	@Override
	public void setAuth(String auth) {
		if (auth == null || auth.indexOf("##") == -1) {
			Utils.writeCat("illegal auth, error 1");
			return;
		}
		
		String[] sa = auth.split("##"); //src##license##clientid
		if (sa.length != 3) {
			Utils.writeCat("illegal auth, error 2");
			return;
		}
		
		Const.strSrc = sa[0];
		Const.strLicense = sa[1];
		Const.strClientId = sa[2];
	}

	/**
	 * Unregisters every receiver and listener and clears all collected data. The listener-removal
	 * helpers still use lm, so they run before lm is nulled.
	 */
	@Override
	public void destroy() {
		Utils.writeCat("destroy locationService");

		try {
			// Unregistering can throw if the receiver was never registered; the receiver is
			// dropped either way.
			ctx.unregisterReceiver(myBroadcastRece);
		} catch (Exception e) {
			Utils.writeCat("unregister broadcast rece fail");
		} finally {
			myBroadcastRece = null;
		}

		removeGpsLocListener();
		removeNetLocListener();
		removeGpsStatusListener();

		try {
			tm.listen(psl, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			Utils.printE(e);
		}

		Cache.getInstance().resetCache();

		bPendGps = false;
		lLastResp = 0;

		// Static lists outlive the instance, so they are cleared here explicitly.
		lstGsm.clear();
		lstCdma.clear();
		iCellSig = -113;
		resetWifiData();

		strLastLocReq = null;
		locationInfoLast = null;

		resetGpsData();
		gpsStatus = null;

		ctx = null;
		tm = null;
		lm = null;
		locListenerGps = null;
		gpsStatusListener = null;
		// After this, getInstance returns a new object that needs init again.
		locationService = null;// 对当前静态单例对象置空

		System.gc();
	}

	@Override
	public String getVersion() {
		return "1.0.0.20151225";
	}

	/**
	 * Starts a first scan right away and subscribes to scan results, Wi-Fi state changes and
	 * screen-on events; MyBroadcastReceiver handles all three.
	 */
	private void initWifiListener() {
		wifiManager = (WifiManager) Utils.getService(ctx, Context.WIFI_SERVICE);
		updateWifi();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		ctx.registerReceiver(myBroadcastRece, intentFilter);
	}

	/**
	 * Assigns cm, asks for a fresh cell location, and registers one listener for cell location,
	 * signal strength and service state.
	 */
	private void initPhoneStateListener() {
		cm = (ConnectivityManager) Utils.getService(ctx, Context.CONNECTIVITY_SERVICE);

		try {
			CellLocation.requestLocationUpdate();
		} catch (Exception e) {
		}
		// Sets lastCellLocUpdateTime to a non-zero value, which cellLocNeedUpdate requires before
		// it will ever force an update.
		lastCellLocUpdateTime = Utils.getTime();
		tm = (TelephonyManager) Utils.getService(ctx, Context.TELEPHONY_SERVICE);
		psl = new PhoneStateListener() {
			public void onCellLocationChanged(CellLocation loc) {
				Utils.writeCat("cell loc changed");
				bCellOrGpsLocChanged = true;
				// Changes less than 8000 (logged as ms) after the previous handled change are
				// ignored, but they still mark the state as changed for logging.
				if (cellLocChangeFast()) {
					Utils.writeCat("cell loc change too fast, ignore");
				} else {
					try {
						handleCellLocChange(loc);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The timestamp moves only for handled changes, so a run of fast changes is
					// measured from the last one accepted.
					lLastCellLocChange = Utils.getTime();
				}
			}

			private boolean cellLocChangeFast() {
				boolean bFast = false;
				if (lLastCellLocChange != 0) {
					long ll = Utils.getTime() - lLastCellLocChange;
					Utils.writeCat("cell loc change time#", ll, "ms");
					if (ll < 8000) {
						bFast = true;
					}
				}

				return bFast;
			}

			@Override
			public void onSignalStrengthsChanged(SignalStrength sigStren) {
				Utils.writeCat("cell sig stren changed");
				handleCellSigStrenChange(sigStren);
			}

			@Override
			public void onServiceStateChanged(ServiceState servState) {
				int iState = servState.getState();
				switch (iState) {
				// Losing service drops all cell data, so later keys fall back to Wi-Fi only.
				case ServiceState.STATE_OUT_OF_SERVICE:
					synchronized (lstCdma) {
						lstGsm.clear();
						lstCdma.clear();
					}
					iCellSig = -113;
					break;
				}
			}
		};

		try {
			tm.listen(psl, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
					| PhoneStateListener.LISTEN_SERVICE_STATE);
		} catch (Exception e) {
		}
	}

	/**
	 * Registers a satellite-status listener only when a GPS provider exists, removing any earlier
	 * listener first so that at most one is active.
	 */
	private void initGpsStatusListener() {
		if (Utils.hasGPSProvider(lm)) {
			removeGpsStatusListener();

			gpsStatusListener = new GpsStatus.Listener() {

				public void onGpsStatusChanged(int iEvent) {
					try {
						handleGpsStatusChange(iEvent);
					} catch (Exception e) {
					}
				}
			};

			try {
				lm.addGpsStatusListener(gpsStatusListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorts the new cell location into the GSM or CDMA handler by the type Utils.getCellType
	 * reports; any other type leaves the lists unchanged.
	 */
	private void handleCellLocChange(CellLocation loc) {
		synchronized (lstCdma) {
			int iCellLocType = Utils.getCellType(loc, ctx);
			switch (iCellLocType) {
			case 1:
				Utils.writeCat("cell loc type is gsm");
				if (loc != null && tm != null) {
					handleGsmLocChange(loc);
				}
				break;
			case 2:
				Utils.writeCat("cell loc type is cdma");
				if (loc != null) {
					handleCdmaLocChange(loc);
				}
				break;
			default:
				Utils.writeCat("cell loc type is ", iCellLocType);
				break;
			}
		}
	}

	/**
	 * The parameter shadows the field. Returns true when less than 100 has passed since the given
	 * time.
	 */
	private boolean locReqFreq(long lLastResp) {
		boolean bFreq = false;
		if (Utils.getTime() - lLastResp < 100) {
			Utils.writeCat("block frequent postXml");
			bFreq = true;
		}
		return bFreq;
	}

	/**
	 * A log is due only after a cell or GPS change and at least 5000 after the last log; the
	 * change flag is cleared on every call.
	 */
	private boolean needWriteLog() {
		boolean bNeedWriteLog = false;
		long l = Utils.getTime() - lLastLog;
		if (bCellOrGpsLocChanged) {
			Utils.writeCat("cell or gps loc changed, write log");
			bNeedWriteLog = true;
		}
		if (l < 5000) {
			Utils.writeCat("block frequent write log");
			bNeedWriteLog = false;
		}

		bCellOrGpsLocChanged = false;
		return bNeedWriteLog;
	}

	/**
	 * Builds the cache key from the serving cell. For example, GSM cell mcc 460, mnc 00, lac 1234,
	 * cid 5678 with no fix accepted by coordInCN and no Wi-Fi gives
	 * "460#00#1234#5678#network#cell". With scans or a usable connection, the ending becomes
	 * "cellwifi"; CDMA keys have five id fields.
	 */
	private String getReqCacheKey() {
		// In airplane mode the cell type becomes unknown and cell data is dropped, so only Wi-Fi
		// can produce a key.
		if (Utils.airPlaneModeOn(ctx)) {
			Utils.writeCat("air plane mode on");
			iCellType = 9;
			lstGsm.clear();
			lstCdma.clear();
		}

		String strKey = "";
		String strCacheType;

		if (Utils.coordInCN(locGps) == false) {
			strCacheType = "network";
		} else {
			strCacheType = "gps";
		}

		// Refreshes the connected access point when Wi-Fi is on; otherwise all Wi-Fi data is
		// cleared.
		if (wifiManager.isWifiEnabled()) {
			wiAccess = wifiManager.getConnectionInfo();
		} else {
			resetWifiData();
		}

		int iSize;
		String strSigType;
		switch (iCellType) {
		case 1:
			iSize = lstGsm.size();
			if (iSize > 0) {
				Gsm gTmp = lstGsm.get(0);
				strKey = String.format("%s#%s#%s#%s#%s#", gTmp.getMcc(), gTmp.getMnc(), gTmp.getLac(), 
						gTmp.getCid(), strCacheType);
				if (lstScanResult.size() <= 0 && wifiUseful(wiAccess) == false) {
					strSigType = "cell";
				} else {
					strSigType = "cellwifi";
				}
				strKey += strSigType;
			}
			break;
		case 2:
			iSize = lstCdma.size();
			if (iSize > 0) {
				Cdma cTmp = lstCdma.get(0);
				strKey = String.format("%s#%s#%s#%s#%s#%s#", cTmp.getMcc(), cTmp.getMnc(), cTmp.getSid(), 
						cTmp.getNid(), cTmp.getBid(), strCacheType);

				if (lstScanResult.size() <= 0 && wifiUseful(wiAccess) == false) {
					strSigType = "cell";
				} else {
					strSigType = "cellwifi";
				}
				strKey += strSigType;

			}
			break;
		case 9:

			// Without cell data, the key is "#wifi" when any Wi-Fi is known and empty otherwise;
			// getLocation treats an empty key as no location.
			if (lstScanResult.size() > 0 || wifiUseful(wiAccess) == true) {
				strKey += "#wifi";
			}
			Utils.writeCat("cell type unknown");
			break;
		default:
			break;
		}

		return strKey;
	}

	/**
	 * A connection counts as usable only when it has a BSSID that is not the all-zero BSSID.
	 */
	private boolean wifiUseful(WifiInfo wi) { // 判断当前的wifi信息是否有效
		boolean bUseful = true;
		if (wi == null || wi.getBSSID() == null) {
			bUseful = false;
		} else {
			if (wi.getBSSID().equals("00:00:00:00:00:00")) {
				bUseful = false;
			}
		}
		return bUseful;
	}

	/**
	 * Builds the neighbour part of the cache lookup: "mnc|lac|cid" for each GSM neighbour, then
	 * "bssid,nb" or "bssid,access" for each scan, joined with '#'. For example, one neighbour (00,
	 * 1, 2) and one scan "x" gives "00|1|2#x,nb".
	 */
	private StringBuilder getReqNearBys() {
		if (Utils.airPlaneModeOn(ctx)) {
			iCellType = 9;
			lstGsm.clear();
			lstCdma.clear();
		}

		StringBuilder stri = new StringBuilder(700);

		switch (iCellType) {
		case 1:
			for (int i = 0; i < lstGsm.size(); i++) {
				if (i == 0) {
					continue;
				}
				Gsm gTmp = lstGsm.get(i);
				stri.append("#").append(gTmp.getMnc());
				stri.append("|").append(gTmp.getLac());
				stri.append("|").append(gTmp.getCid());
			}
			break;
		default:
			break;
		}

		// wifi
		if (strMac == null || strMac.length() < 1) {// MAC
			if (wiAccess != null) {
				strMac = wiAccess.getMacAddress();
				if (strMac == null || strMac.length() < 1) {
					strMac = null;
				}
			}
		}

		if (wifiManager.isWifiEnabled()) {
			String strAccessBssid = "";

			if (wifiUseful(wiAccess)) {
				strAccessBssid = wiAccess.getBSSID();
			}

			boolean bAccessInNb = false;
			String strType;
			for (int i = 0; i < lstScanResult.size(); i++) {
				String strBssid = lstScanResult.get(i).BSSID;
				strType = "nb";
				if (strAccessBssid.equals(strBssid)) {
					strType = "access";
					bAccessInNb = true;
				}
				stri.append(String.format("#%s,%s", strBssid, strType));
			}

			// When the connected access point is missing from the scan list, it is appended as its
			// own "access" entry.
			if (!bAccessInNb && strAccessBssid.length() > 0) {
				stri.append("#").append(strAccessBssid);
				stri.append(",access");
			}
		} else {
			resetWifiData();
		}

		// Every entry starts with '#', so removing the first character leaves a '#'-separated
		// list.
		if (stri.length() > 0) {
			stri.deleteCharAt(0);
		}
		return stri;
	}

	// bBrief 简要报文：不含设备声明信息 里面仍含有0
	private synchronized String getLocReq(Log log, boolean bBrief, double longtitude, double latitude, String src) {
		// Builds the JSON request: hi holds the device, GPS and supplied network position, and di
		// holds cells, neighbours and Wi-Fi. bBrief leaves out license, client id, device ids,
		// network type, connected access point, version and rgeo. A positive longtitude is used as
		// the caller's network fix together with src; otherwise the system network fix is used.
		String strIsCdma = "0";
		String strHasGps = "0";
		String strGpsLon = "0";
		String strGpsLat = "0";
		String strAccu = "0";
		String strNetLat = "0";
		String strNetLon = "0";

		// The device ids are set to placeholders on every call, so the tm branch below reads them
		// from the device each time.
		Const.strImei = "888888888888888";
		Const.strImsi = "888888888888888";
		Const.strPhnum = "";

		String strNettype = "";
		String strInftype = "";

		if (iCellType == 2) {// cell type
			strIsCdma = "1";
		}

		// GPS data is used only while the last fix is less than 20000 old and the provider is on;
		// otherwise the GPS state is reset.
		if (!gpsLocExpired()) {
			if (log != null) {
				log.setGps(locGps, fGpsSig);// log写入Gps信息.locGps,float fGpsSig
			}

			// The reported coordinates come from CldLocationGps, not locGps. They are projected
			// with GCJProjection, shifted by fixed offsets, and also stored in mLongtitude and
			// mLatitude.
			if (CldLocationManager.getInstance().isGpsValid()) {
				strHasGps = "1";

				double lon = CldLocationGps.getLongtitude();
				double lat = CldLocationGps.getLatitude();

				double[] offSetLoc = new double[2];
				GCJProjection.project(lon, lat, offSetLoc);
				lon = offSetLoc[0] + 0.092695;
				lat = offSetLoc[1] + 0.065917;
				mLongtitude = lon;
				mLatitude = lat;
				strGpsLon = Log.fmatStr(lon, "#.000000");
				strGpsLat = Log.fmatStr(lat, "#.000000");
				strAccu = Log.fmatStr(CldLocationGps.getAccuracy(), "#.0"); // gps
																							// 精度accuracy
			}
		} else {// gps expired
			Utils.writeCat("gps loc expired, reset it");
			resetGpsData();
		}

		// This can block for 2.5 seconds inside reqSystemNetLoc while waiting for a system network
		// fix.
		if (bReqNet) {// 决定是否需要调用系统的网络定位
			reqSystemNetLoc();
		}

		// Without a supplied position, the system fix's coordinates are used; they stay 0.0 when
		// no fix arrived during the wait.
		if (longtitude > 0) {
			strNetLon = Log.fmatStr(longtitude, "#.000000");
			strNetLat = Log.fmatStr(latitude, "#.000000");
		} else {
			strNetLon = String.valueOf(locNet.getLongitude()); // 系统网络定位的经度
			strNetLat = String.valueOf(locNet.getLatitude());
		}

		if (tm != null) {

			if (Const.strImei == null || Const.strImei.equals("") || Const.strImei.equals("888888888888888")) {
				Const.strImei = tm.getDeviceId();// 获取设备的IMEI
			}
			if (Const.strImei == null) {
				Const.strImei = "";
			}

			if (Const.strImsi == null || Const.strImsi.equals("") || Const.strImsi.equals("888888888888888")) {
				Const.strImsi = tm.getSubscriberId();// 获取IMSI
			}
			if (Const.strImsi == null) {
				Const.strImsi = "";
			}

			if (Const.strPhnum == null || Const.strPhnum.equals("")) {// 获取设备的电话号码
				Const.strPhnum = tm.getLine1Number();
			}
			if (Const.strPhnum == null) {
				Const.strPhnum = "";
			}
		}

		// inftype is "2" when connected to a usable access point, "1" when Wi-Fi is on without
		// one, and empty when Wi-Fi is off or there is no connectivity.
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (CldNetUtil.getNetworkType(ni) != -1) { // connectivity
			strNettype = CldNetUtil.getNetType(tm); // 网络类型
			if (wifiManager.isWifiEnabled()) {
				if (wifiUseful(wiAccess) == true) {
					strInftype = "2";
				} else {
					strInftype = "1";
				}
			} else {
				resetWifiData();
			}
		} else {// 无网络链接
			wiAccess = null;
		}

		// Device ids written to the log are stored through des.encrypt, not as plain values.
		if (log != null) {
			log.imei = des.encrypt(Const.strImei);
			log.imsi = des.encrypt(Const.strImsi);
			log.mac = des.encrypt(strMac);
		}

		ClientInfo clientInfo = new ClientInfo();
		clientInfo.setCdma(CldNumber.parseInt(strIsCdma));

		// GPS fields and network fields are mutually exclusive: the network position is sent only
		// when GPS is not valid and a position was supplied.
		if (CldLocationManager.getInstance().isGpsValid()) {
			clientInfo.setGps(strHasGps);
			clientInfo.setGlng(strGpsLon);
			clientInfo.setGlat(strGpsLat);
			clientInfo.setPrecision(strAccu);
		} else {
			if (longtitude > 0) {
				clientInfo.setNlng(strNetLon);
				clientInfo.setNlat(strNetLat);
				clientInfo.setSrc(src);
			}
		}

		if (!bBrief) {
			clientInfo.setLicense(Const.strLicense);
			clientInfo.setClientid(Const.strClientId);
			clientInfo.setImei(Const.strImei);
			clientInfo.setImsi(Const.strImsi);
			clientInfo.setMac(strMac);
		}

		DataInfo dataInfo = new DataInfo();

		if (!bBrief) {
			dataInfo.setNettype(strNettype);
			dataInfo.setInftype(strInftype);
		}

		CellInfoBean cell = new CellInfoBean();
		List<CellInfoBean> nbs = new ArrayList<CellInfoBean>();

		WifiInfoBean mmac = new WifiInfoBean();
		List<WifiInfoBean> macs = new ArrayList<WifiInfoBean>();

		// Cell and Wi-Fi lists are read under the shared lock so that callbacks cannot replace
		// them mid-build.
		synchronized (lstCdma) {
		if (lstGsm.size() > 0 || lstCdma.size() > 0) {
			switch (iCellType) {
			case 1:
				if (log != null) {
					log.setGsm(lstGsm);
				}
				// For GSM, index 0 becomes the main cell; mcc or mnc values that cannot be parsed
				// become -1, and those pairs are removed from the JSON later.
				Gsm gTmp = lstGsm.get(0);
				cell.setMcc(Utils.getShort(gTmp.getMcc(), (short) -1));
				cell.setMnc(Utils.getShort(gTmp.getMnc(), (short) -1));
				cell.setLac(gTmp.getLac());
				cell.setCellid(gTmp.getCid());
				cell.setSignal((short) gTmp.getSig());

				// Neighbour entries carry only lac, cell id and signal; index 0 is skipped because
				// it is the serving cell.
				for (int i = 0; i < lstGsm.size(); i++) {
					if (i == 0) {
						continue;
					}

					Gsm gTmp1 = lstGsm.get(i);

					CellInfoBean nb = new CellInfoBean();
					nb.setLac(gTmp1.getLac());
					nb.setCellid(gTmp1.getCid());
					nb.setSignal((short) gTmp1.getSig());
					nbs.add(nb);
				}

				break;
			case 2:
				if (log != null) {
					log.setCdma(lstCdma);
				}

				// CDMA maps sid to mnc, nid to lac and bid to cellid; base station coordinates are
				// sent only when both are positive.
				Cdma cTmp = lstCdma.get(0);
				cell.setMcc(CldNumber.parseShort(cTmp.getMcc()));
				cell.setMnc((short) cTmp.getSid());
				cell.setLac(cTmp.getNid());
				cell.setCellid(cTmp.getBid());
				cell.setSignal((short) cTmp.getSig());
				if (cTmp.getLon() > 0 && cTmp.getLat() > 0) {
					cell.setLng(cTmp.getLon());
					cell.setLat(cTmp.getLat());
				}
				break;
			default:
				break;
			}
		}

		if (wifiManager.isWifiEnabled()) {

			if (log != null) {
				log.setWifi(lstScanResult);
			}

			if (wifiUseful(wiAccess) == true) {
				mmac.setMac(wiAccess.getBSSID());
				mmac.setSignal((short) wiAccess.getRssi());
				mmac.setName(wiAccess.getSSID());
			}

			for (int i = 0; i < lstScanResult.size(); i++) {
				ScanResult scanResult = lstScanResult.get(i);
				WifiInfoBean wifi = new WifiInfoBean();
				wifi.setMac(scanResult.BSSID);
				wifi.setSignal((short) scanResult.level);
				// The connected access point is kept out of macs because it is already sent as
				// mmac.
				if (!wifi.getMac().equals((mmac.getMac()))) {
					macs.add(wifi);
				}
			}
		} else {
			resetWifiData();
		}
		}

		dataInfo.setCell(cell);
		dataInfo.setNbs(nbs);
		if (!bBrief) {
			dataInfo.setMmac(mmac);
		}
		dataInfo.setMacs(macs);

		LocationRequest locRequest = new LocationRequest();
		locRequest.setDi(dataInfo);
		locRequest.setHi(clientInfo);
		if (!bBrief) {
			locRequest.setVer("1.0");
			locRequest.setRgeo(true);
		}

		// The provider serialises the request, and the replacements below strip fields that hold
		// defaults. For example, an empty neighbour list removes ",\"nbs\":[]", and a hi block
		// holding only cdma 0 is removed completely.
		String sbReq = locationProvider.getRequest(locRequest);

		// 去掉一些不必要的字段
		sbReq = sbReq.replace(",\"rgeo\":false", "");
		sbReq = sbReq.replace(",\"macs\":[]", "");
		sbReq = sbReq.replace(",\"nbs\":[]", "");
		sbReq = sbReq.replace("\"lat\":0.0,\"lng\":0.0,", "");
		sbReq = sbReq.replace("\"mcc\":-1,\"mnc\":-1,", "");
		sbReq = sbReq.replace("\"mcc\":0,\"mnc\":0,", "");
		sbReq = sbReq.replace(",\"hi\":{\"cdma\":0}", "");
		
		return sbReq;
	}

	/**
	 * Filters and sorts scan results in place. Only results passing wifiSigFine are kept, and they
	 * are keyed by signal level, so results with equal levels collapse to the last one seen. For
	 * example, levels -50, -70 and -50 give two entries: the second -50 scan followed by the -70
	 * scan.
	 */
	@SuppressLint("UseSparseArrays")
	private void setWifiOrder(List<ScanResult> lstScanResult2) { // 重新排序wifi接入点
		if (lstScanResult2 == null || lstScanResult2.size() < 1) {
			return;
		}
		Utils.writeCat("set wifi order");

		HashMap<Integer, ScanResult> hashMap = new HashMap<Integer, ScanResult>();
		for (int i = 0; i < lstScanResult2.size(); i++) {
			ScanResult scanResult = lstScanResult2.get(i);
			if (wifiSigFine(scanResult.level)) {
				if (scanResult.SSID != null) {
					scanResult.SSID = scanResult.SSID.replace("*", ".");
				} else {
					scanResult.SSID = "null";
				}
				// The loop stops after adding an entry whose index is above 29.
				hashMap.put(scanResult.level, scanResult);
				if (i > 29) {
					break;
				}
			}
		}

		// Reverse order puts higher, that is stronger, dBm values first.
		TreeMap<Integer, ScanResult> t = new TreeMap<Integer, ScanResult>(Collections.reverseOrder());
		t.putAll(hashMap); // 按信号强度去重，同一强度只保留一个
		lstScanResult2.clear();
		for (Iterator<Integer> it = t.keySet().iterator(); it.hasNext();) {
			Integer key = it.next();
			lstScanResult2.add(t.get(key));
		}

		hashMap.clear();
		t.clear();
		return;
	}

	/**
	 * Maps the level onto 20 buckets and rejects only the lowest bucket.
	 */
	private boolean wifiSigFine(int iLev) {
		int innSigLev = WifiManager.calculateSignalLevel(iLev, 20);
		return innSigLev >= 1;
	}

	/**
	 * Refreshes cell and Wi-Fi data if due, builds the request (writing a log when needWriteLog
	 * allows it), and returns it after passing it through the provider's encryption call.
	 */
	private synchronized String getEncryptLocReq(boolean bBrief) {
		updateCellWifi();

		String locReq = "";

		if (needWriteLog()) {
			Utils.writeCat("write log");
			Log log = new Log();
			locReq = getLocReq(log, bBrief, 0, 0, null);
			Storage.getInstance().writeLog(log, ctx); // 写日志
			log.destroy();
			lLastLog = Utils.getTime();
		} else {
			Utils.writeCat("not write log");
			locReq = getLocReq(null, bBrief, 0, 0, null);
		}

		Utils.writeCat("pre locationService postXml:", locReq.toString());

		return locationProvider.getEncrptRequest(locReq);
	}

	/**
	 * Forces a cell location update at most every 60000 and a Wi-Fi scan at most every 20000. Scan
	 * results arrive later through the broadcast receiver, not during this call.
	 */
	private synchronized void updateCellWifi() {
		if (cellLocNeedUpdate()) {
			try {
				CellLocation.requestLocationUpdate();
			} catch (Exception e) {
			}

			lastCellLocUpdateTime = Utils.getTime();
			Utils.writeCat("force update cell loc");
		}

		if (wifiNeedUpdate()) {
			updateWifi();
		}
	}

	/**
	 * Builds a brief request from a caller-supplied position without waiting for the system
	 * network provider. bReqNet is switched off only for this call and then restored. The result
	 * is not passed through the provider's encryption call; encript does that separately.
	 */
	public synchronized String getOneLocReq(double longtitude, double latitude, String src) {
		boolean bNet = bReqNet;
		bReqNet = false;
		updateCellWifi();
		String ret = getLocReq(null, true, longtitude, latitude, src);
		bReqNet = bNet;
		return ret;
	}

	public synchronized String encript(String msg) {
		return locationProvider.getEncrptRequest(msg);
	}

	/**
	 * Returns false in airplane mode, before the first request, or within 60000 of the last one.
	 */
	private boolean cellLocNeedUpdate() {
		boolean bUpdate = true;
		if (Utils.airPlaneModeOn(ctx)) {
			bUpdate = false;
		} else if (lastCellLocUpdateTime == 0) {
			bUpdate = false;
		} else if (Utils.getTime() - lastCellLocUpdateTime < 60000) {
			bUpdate = false;
		}

		return bUpdate;
	}

	/**
	 * Returns false when Wi-Fi is off, before the first scan, or within 20000 of the last scan.
	 */
	private boolean wifiNeedUpdate() {
		boolean bUpdate = true;
		if (wifiManager.isWifiEnabled() == false) {
			bUpdate = false;
		} else if (lastWifiUpdateTime == 0) {
			bUpdate = false;
		} else if (Utils.getTime() - lastWifiUpdateTime < 20000) {
			bUpdate = false;
		}

		return bUpdate;
	}

	/**
	 * Copies locGps into a LocationInfo rounded to 6 decimals for coordinates and 1 decimal for
	 * accuracy, speed and bearing. Returns null when isLocCorrect rejects it.
	 */
	private LocationInfo getGpsLoc(Location locGps) {
		LocationInfo locationInfo = new LocationInfo();
		locationInfo.setProvider(LocationManager.GPS_PROVIDER);

		double dLon = locGps.getLongitude();
		locationInfo.setLon(Double.valueOf(Log.fmatStr(Double.valueOf(dLon), "#.000000")));

		double dLat = locGps.getLatitude();
		locationInfo.setLat(Double.valueOf(Log.fmatStr(Double.valueOf(dLat), "#.000000")));

		float fAccu = locGps.getAccuracy();
		locationInfo.setAccuracy(Float.valueOf(Log.fmatStr(Float.valueOf(fAccu), "#.0")));

		locationInfo.setSpeed(Float.valueOf(Log.fmatStr(Float.valueOf(locGps.getSpeed()), "#.0")));
		locationInfo.setBearing(Float.valueOf(Log.fmatStr(Float.valueOf(locGps.getBearing()), "#.0")));
		locationInfo.setTime(Utils.getTime());

		if (isLocCorrect(locationInfo) == false) {
			Utils.writeCat("gps loc not correct");
			locationInfo = null;
		}

		return locationInfo;
	}

	/**
	 * Delegates the query to the provider; any result isLocCorrect rejects becomes null.
	 */
	private LocationInfo getNetworkLocation(String req) throws Exception {
		LocationInfo locationInfo = locationProvider.getNetworkLocation(req);
		if (isLocCorrect(locationInfo) == false) {
			locationInfo = null;
		}

		return locationInfo;
	}

	/**
	 * Rejects null results, result types "5" and "6", and longitudes below 1. GPS results are also
	 * rejected above 500 accuracy while Wi-Fi scans are available.
	 */
	public boolean isLocCorrect(LocationInfo locationInfo) {
		boolean bCorrect = true;
		if (locationInfo == null) {
			bCorrect = false;
		} else if (locationInfo.getRetype().equals("5")) {
			bCorrect = false;
		} else if (locationInfo.getRetype().equals("6")) {
			bCorrect = false;
		} else if (locationInfo.getLon() < 1) {
			bCorrect = false;
		} else if (locationInfo.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			if (locationInfo.getAccuracy() > 500 && wifiManager.isWifiEnabled() && lstScanResult.size() > 0) {
				Utils.writeCat("gps accu is too low");
				bCorrect = false;
			}
		}

		return bCorrect;
	}

	/**
	 * A fix recorded at lGpsLocal expires when the location manager is missing, the GPS provider
	 * is off, or more than 20000 has passed.
	 */
	private boolean gpsLocExpired() {
		boolean bExpired = false;

		long l = Utils.getTime() - lGpsLocal;

		if (lGpsLocal != 0) {

			if (lm == null) {
				bExpired = true;
			} else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
				bExpired = true;
			} else if (l > 20000) {
				bExpired = true;
			}
		}

		return bExpired;
	}

	/**
	 * Forces a refresh once a response has been given and more than 300000 has passed since
	 * lastLocRequestTime.
	 */
	private boolean locNeedUpdate() {
		if (lLastResp != 0 && Utils.getTime() - lastLocRequestTime > 300000) { // 多长时间重新定位一次
			return true;
		}
		return false;
	}

	/**
	 * Converts the reported GSM strength from asu to dBm and stores it on the serving cell of
	 * whichever list is active.
	 */
	private void handleCellSigStrenChange(SignalStrength sigStren) {
		int iAsu = sigStren.getGsmSignalStrength();
		iCellSig = Utils.asu2Dbm(iAsu); // 信号强度

		synchronized (lstCdma) {
		switch (iCellType) {
		case 1:
			if (lstGsm.size() > 0) {
				lstGsm.get(0).setSig(iCellSig);
			}
			break;
		case 2:
			if (lstCdma.size() > 0) {
				Cdma c = lstCdma.get(0);
				c.setSig(iCellSig);
			}
			break;
		}
		}
	}

	/**
	 * Registers for GPS fixes every 400 with no minimum distance on the main looper; each fix
	 * replaces locGps and stamps lGpsLocal. The catch block swallows any failure, and no listener
	 * is added when there is no GPS provider.
	 */
	private void initGpsLocListener() {
		try {
			if (!Utils.hasGPSProvider(lm)) {
				Utils.writeCat("no gps provider");
				return;
			}

			removeGpsLocListener();

			locListenerGps = new LocationListener() {

				public void onStatusChanged(String strProvider, int iStatus, Bundle bundle) {
					switch (iStatus) {
					case LocationProvider.AVAILABLE:
						Utils.writeCat("gps available");
						break;
					case LocationProvider.OUT_OF_SERVICE:
						Utils.writeCat("gps out of serv");
						resetGpsData();
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						Utils.writeCat("gps tmp unavailable");
						resetGpsData();
						break;
					}
				}

				public void onProviderEnabled(String strProvider) {
					Utils.writeCat("gps provider enabled");
				}

				public void onProviderDisabled(String strProvider) {
					Utils.writeCat("gps provider disabled");
					resetGpsData();
				}

				public void onLocationChanged(Location location) {
					Utils.writeCat("gps loc changed");
					bCellOrGpsLocChanged = true;

					locGps = location;
					lGpsLocal = Utils.getTime();
				}
			};

			// Sends an extra command to the GPS provider before requesting updates.
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 400, 0, locListenerGps, Looper.getMainLooper());
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the GPS state before unregistering, so no stale fix stays after GPS is turned off.
	 */
	private void removeGpsLocListener() {
		resetGpsData();

		try {

			if (locListenerGps != null) {
				lm.removeUpdates(locListenerGps);
			}
		} catch (Exception e) {
			Utils.printE(e);
		} finally {
			locListenerGps = null;
		}
	}

	/**
	 * A fresh empty Location replaces the old network fix before the listener is removed.
	 */
	private void removeNetLocListener() {
		locNet = new Location(LocationManager.NETWORK_PROVIDER);

		try {
			if (locListenerNet != null) {
				lm.removeUpdates(locListenerNet);
			}
		} catch (Exception e) {
			Utils.printE(e);
		} finally {
			locListenerNet = null;
		}
	}

	/**
	 * Zeroes the summed SNR and unregisters; the listener field is nulled even if removal throws.
	 */
	private void removeGpsStatusListener() {
		fGpsSig = 0;
		try {
			if (gpsStatusListener != null) {
				lm.removeGpsStatusListener(gpsStatusListener);
			}
		} catch (Exception e) {
			Utils.printE(e);
		} finally {
			gpsStatusListener = null;
		}
	}

	/**
	 * Ignores events while GPS is unavailable. A stop event clears the GPS state; a
	 * satellite-status event, at most every 3000, recomputes fGpsSig as the sum of satellite SNR
	 * values.
	 */
	private void handleGpsStatusChange(int iEvent) {
		if (lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
			return;
		}

		switch (iEvent) {
		case GpsStatus.GPS_EVENT_STOPPED:
			Utils.writeCat("gps event stopped");
			resetGpsData();
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

			if (gpsEventFreq()) {
				Utils.writeCat("gps event fren, block");
				break;
			}

			lLastGpsEvent = Utils.getTime();
			Utils.writeCat("gps event satellite status");
			fGpsSig = 0;
			gpsStatus = lm.getGpsStatus(null);
			int iMaxSatellite = gpsStatus.getMaxSatellites();

			Iterator<GpsSatellite> iter = gpsStatus.getSatellites().iterator();
			int iCount = 0;
			// The loop stops once the count passes getMaxSatellites.
			while (iter.hasNext() && iCount <= iMaxSatellite) {
				iCount++;
				fGpsSig += iter.next().getSnr();
			}

			Utils.writeCat(iCount, "/", iMaxSatellite, " satellites");
			Utils.writeCat("gps signal ", fGpsSig);
			break;
		}
	}

	private boolean gpsEventFreq() {
		if (lLastGpsEvent != 0 && Utils.getTime() - lLastGpsEvent < 3000) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the serving-cell entry; mcc and mnc come from the telephony operator, and the signal
	 * is the last value stored in iCellSig.
	 */
	private Gsm getGsm(CellLocation loc) {
		GsmCellLocation gsmLoc = (GsmCellLocation) loc;
		String mnc = "";
		String mcc = "";
		String[] sa = Utils.getMccMnc(tm);
		mcc = sa[0];
		mnc = sa[1];

		Gsm g = new Gsm();
		g.setMcc(mcc);
		g.setMnc(mnc);
		g.setLac(gsmLoc.getLac());
		g.setCid(gsmLoc.getCid());
		g.setSig(iCellSig);

		return g;
	}

	/**
	 * Neighbour entries use the same operator mcc and mnc as the serving cell, with RSSI converted
	 * from asu to dBm.
	 */
	private Gsm getGsm(NeighboringCellInfo nb) {
		String mnc = "";
		String mcc = "";
		String[] sa = Utils.getMccMnc(tm);
		mcc = sa[0];
		mnc = sa[1];

		Gsm g = new Gsm();
		g.setMcc(mcc);
		g.setMnc(mnc);
		g.setLac(nb.getLac());
		g.setCid(nb.getCid());
		int iRssi = nb.getRssi();
		iRssi = Utils.asu2Dbm(iRssi);
		g.setSig(iRssi);

		return g;
	}

	/**
	 * Rebuilds the GSM list with the serving cell first, followed by neighbours whose cell id is
	 * not negative.
	 */
	private void handleGsmLocChange(CellLocation loc) {
		List<NeighboringCellInfo> lstNb = null;
		GsmCellLocation gsmLoc = (GsmCellLocation) loc;
		// A lac of 0 is ignored completely, so the previous list and cell type stay in place.
		if (gsmLoc.getLac() != 0) {
			try {
				lstNb = tm.getNeighboringCellInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}

			iCellType = 1;

			lstGsm.clear();
			lstGsm.add(getGsm(loc));

			if (lstNb != null) {
				for (NeighboringCellInfo nb : lstNb) {
					if (nb.getCid() < 0) {
						continue;
					}
					lstGsm.add(getGsm(nb));
				}
			}
		}
	}

	/**
	 * Replaces the CDMA list with only the serving base station; no neighbours are collected for
	 * CDMA.
	 */
	private void handleCdmaLocChange(CellLocation loc) {
		CdmaCellLocation cdmaLoc = (CdmaCellLocation) loc;

		iCellType = 2;
		lstCdma.clear();

		String sMnc = "";
		String sMcc = "";

		String[] sa = Utils.getMccMnc(tm);
		sMcc = sa[0];
		sMnc = sa[1];

		Cdma c = new Cdma();
		c.setMcc(sMcc);
		c.setMnc(sMnc);
		c.setSid(cdmaLoc.getSystemId());
		c.setNid(cdmaLoc.getNetworkId());
		c.setBid(cdmaLoc.getBaseStationId());
		c.setSig(iCellSig);
		c.setLat(cdmaLoc.getBaseStationLatitude());
		c.setLon(cdmaLoc.getBaseStationLongitude());

		lstCdma.add(c);
	}

	/**
	 * Takes the shared lock because the list is also read during key and request building.
	 */
	private void resetWifiData() {
		synchronized (lstCdma) {
			lstScanResult.clear();
		}
		wiAccess = null;
	}

	private void resetGpsData() {
		locGps.reset();
		fGpsSig = 0;
		lGpsLocal = 0;
	}

	/**
	 * Starts a scan only when Wi-Fi is on; results are delivered later as a broadcast.
	 */
	private void updateWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.startScan();
			lastWifiUpdateTime = Utils.getTime();
			CldLog.d("scan wifis ..");
		}
	}

	/**
	 * Starts from an empty network fix, listens for network updates on the main looper, blocks the
	 * caller for 2500, then unregisters. Whatever fix arrived in that window stays in locNet;
	 * without one, the coordinates stay 0.
	 */
	private void reqSystemNetLoc() {
		locNet = new Location(LocationManager.NETWORK_PROVIDER);

		if (lm == null) {
			lm = (LocationManager) Utils.getService(ctx, Context.LOCATION_SERVICE);
		}

		if (Utils.hasNetworkProvider(lm) == false) {
			Utils.writeCat("no net provider found");
		} else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false) {
			Utils.writeCat("net provider disabled");
		} else {
			// This check only logs; the request continues either way.
			if (wifiManager.isWifiEnabled() == false || lstScanResult.size() == 0) {
				Utils.writeCat("sys net loc only in wifis mode");
			}

			Utils.writeCat("get sys net loc");

			// The listener is created once and reused; each call registers and removes it again.
			if (locListenerNet == null) {
				locListenerNet = new LocationListener() {

					public void onProviderEnabled(String strProvider) {
						Utils.writeCat("net provider enabled");
					}

					public void onStatusChanged(String strProvider, int iStatus, Bundle bundle) {
						switch (iStatus) {
						case LocationProvider.AVAILABLE:
							Utils.writeCat("net available");
							break;
						case LocationProvider.OUT_OF_SERVICE:
							Utils.writeCat("net out of serv");
							locNet.reset();
							break;
						case LocationProvider.TEMPORARILY_UNAVAILABLE:
							Utils.writeCat("net tmp unavailable");
							locNet.reset();
							break;
						}
					}

					public void onProviderDisabled(String strProvider) {
						Utils.writeCat("net provider disabled");
						locNet.reset();
					}

					public void onLocationChanged(Location location) {
						Utils.writeCat("net loc changed");
						locNet = location;
					}
				};
			}

			try {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locListenerNet,
						Looper.getMainLooper());
			} catch (Exception e) {
			}

			CldTask.sleep(2500);
			if (lm != null) {
				lm.removeUpdates(locListenerNet);
			}
		}
	}

	public long getLastLocRequestTime() {
		return lastLocRequestTime;
	}

	public void setLastLocRequestTime(long lastLocRequestTime) {
		this.lastLocRequestTime = lastLocRequestTime;
	}

	/**
	 * True when any cell or Wi-Fi data has been collected, which means getReqCacheKey can return a
	 * non-empty key.
	 */
	public static boolean isReady() {
		return ((lstGsm != null && lstGsm.size() > 0) || (lstCdma != null && lstCdma.size() > 0) || (lstScanResult != null && lstScanResult
				.size() > 0));
	}

	/**
	 * Handles scan results, Wi-Fi state changes and screen-on events registered in
	 * initWifiListener.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(final Context ctx, Intent intent) {
			if (wifiManager == null || intent == null) {
				return;
			}

			String strAction = intent.getAction();
			if (TextUtils.isEmpty(strAction)) {
				return;
			}

			if (strAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// The scan list reference is swapped under the shared lock so that readers never
				// see an unsorted or null list.
				synchronized (lstCdma) {
				try {
					lstScanResult = wifiManager.getScanResults();
				} catch (Exception e) {

				}
				if (lstScanResult != null) {
					CldLog.d("scan wifis end! size: " + lstScanResult.size());
				}
				// A null from getScanResults is replaced by an empty list so that later size()
				// calls work.
				if (lstScanResult == null) {
					lstScanResult = new ArrayList<ScanResult>();
				}
				setWifiOrder(lstScanResult);
				}
				Utils.writeCat("found ", lstScanResult.size(), " wifis");
			} else if (strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int iState = wifiManager.getWifiState();
				switch (iState) {
				// Disabling, disabled and unknown states all clear Wi-Fi data; enabling and
				// enabled wait for scan results instead.
				case WifiManager.WIFI_STATE_DISABLING:
					resetWifiData();
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					resetWifiData();
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					resetWifiData();
					break;
				default:
					break;
				}
			} else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
				// Turning the screen on refreshes both the cell location and the Wi-Fi scan.
				try {
					CellLocation.requestLocationUpdate();
				} catch (Exception e) {
				}
				updateWifi();
				Utils.writeCat("screen on");
			}
		}
	}
}
