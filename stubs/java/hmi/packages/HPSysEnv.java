// Stand-in for the map engine's environment: holds one instance of each engine API.
package hmi.packages;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.mapctrls.HPGlobalVars;
import hmi.mapctrls.HPMapView;

public class HPSysEnv {
    /** Result of init when the engine's authorisation refuses (as CldNaviManager.initCheck reads it). */
    public static final int ERR_AUTH_REFUSED = 250;

    /** Engine messages posted to the listener (message id, two values). */
    public static final int MSG_ALONG_ROUTE_SEARCH_DONE = 1037;

    public interface HPOnMessageInterface {
        void OnMessage(int msgId, int param1, int param2);
    }

    private final HPMathAPI mMathAPI = new HPMathAPI();
    private final HPMapView mMapView = new HPMapView(this);
    private final HPGlobalVars mGlobalVars = new HPGlobalVars(this);
    private final HPLocAPI mLocAPI = new HPLocAPI(this);
    private final HPRoutePlanAPI mRoutePlanAPI = new HPRoutePlanAPI(this);
    private final HPGuidanceAPI mGuidanceAPI = new HPGuidanceAPI(this);
    private final HPEmuAPI mEmuAPI = new HPEmuAPI(this);
    private final HPPOISearchAPI mPOISearchAPI = new HPPOISearchAPI(this);
    private final HPCommonAPI mCommonAPI = new HPCommonAPI(this);
    private final HPVoiceAPI mVoiceAPI = new HPVoiceAPI(this);
    private final HPGraphicAPI mGraphicAPI = new HPGraphicAPI();
    private final HPOSEXAPI mOSEXAPI = new HPOSEXAPI();
    private final HPAddressBookAPI mAddrBookAPI = new HPAddressBookAPI();
    private HWPicresAPI mPicresAPI;
    private HWDrawableLauncher mDrawableLauncher;
    private HPOnMessageInterface mMessageListener;
    private int mDrawingMode;
    private String mNaviPath;

    /**
     * Starts the engine over the data in naviPath with the given key: it opens its data there (the
     * route planner finds the route it saved, the online map cache its files). The stand-in holds
     * no key and accepts none: the authorisation always refuses.
     */
    public int init(String naviPath, String authCode) {
        mNaviPath = naviPath;
        mCommonAPI.openMapBuffer(naviPath);
        HPKintrAPI.setInvalidNetWork(0);
        mRoutePlanAPI.load(naviPath);
        return ERR_AUTH_REFUSED;
    }

    /** The data folder the engine was started over (its offline maps are in mapdata/ there). */
    String getNaviPath() {
        return mNaviPath;
    }

    public void setOnMessageListener(HPOnMessageInterface listener) {
        mMessageListener = listener;
    }

    void postMessage(int msgId, int param1, int param2) {
        HPOnMessageInterface l = mMessageListener;
        if (l != null) {
            l.OnMessage(msgId, param1, param2);
        }
    }

    public int getDrawingMode() {
        return mDrawingMode;
    }

    public void setDrawingMode(int mode) {
        mDrawingMode = mode;
    }

    public HPMathAPI getMathAPI() {
        return mMathAPI;
    }

    public HPMapView getMapView() {
        return mMapView;
    }

    public HPGlobalVars getGlobalVars() {
        return mGlobalVars;
    }

    public HPLocAPI getLocAPI() {
        return mLocAPI;
    }

    public HPRoutePlanAPI getRoutePlanAPI() {
        return mRoutePlanAPI;
    }

    public HPGuidanceAPI getGuidanceAPI() {
        return mGuidanceAPI;
    }

    public HPEmuAPI getEmuAPI() {
        return mEmuAPI;
    }

    public HPPOISearchAPI getPOISearchAPI() {
        return mPOISearchAPI;
    }

    public HPCommonAPI getCommonAPI() {
        return mCommonAPI;
    }

    public HPVoiceAPI getVoiceAPI() {
        return mVoiceAPI;
    }

    public HPGraphicAPI getGraphicAPI() {
        return mGraphicAPI;
    }

    public HPOSEXAPI getOSEXAPI() {
        return mOSEXAPI;
    }

    public HPAddressBookAPI getAddrBookAPI() {
        return mAddrBookAPI;
    }

    public synchronized Object getPicresAPI() {
        if (mPicresAPI == null) {
            mPicresAPI = new HWPicresAPI();
        }
        return mPicresAPI;
    }

    public synchronized Object getDrawableLauncher() {
        if (mDrawableLauncher == null) {
            mDrawableLauncher = new HWDrawableLauncher((HWPicresAPI) getPicresAPI());
        }
        return mDrawableLauncher;
    }
}
