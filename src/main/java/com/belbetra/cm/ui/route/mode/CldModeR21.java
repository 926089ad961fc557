/*
 * Shows a metro map for one city as a tiled image drawn on a GL surface, and handles the title and
 * navigation buttons around it. onInit binds the widgets and calls hasCach, which takes the city
 * from the intent or from saved settings and asks CldKMetroAPI for the map. The API callbacks
 * store the tile list and grid size, and on failure fall back to the last map this process loaded.
 * They then post to mHandler, which builds the surface in setMetroMap. Static fields carry the
 * last map, grid size and one-shot hint flags across instances of this screen.
 */
package com.belbetra.cm.ui.route.mode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.route.util.CldSubWayUtil;
import com.belbetra.cm.ui.route.util.HVScrollView;
import com.belbetra.cm.ui.route.view.SubWayGLSurfaceView;
import com.belbetra.cm.ui.route.view.SubWayLocate;
import com.belbetra.cm.ui.route.view.SubWayRender;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.metro.CldKMetroAPI;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;
import com.belbetra.setting.CldSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁
 * 
 * 
 */
public class CldModeR21 extends BaseHFModeActivity {
    private final String TAG = "CldModeR21";

    private SubWayGLSurfaceView surfaceView;

    private CldSubWayUtil mCldSubWayUtil;
    
    /**
     * Widget ids used by the bind calls and matched in the click listener's switch.
     */
    private final int WIDGET_ID_LAYER_MAP = 1;
    private final int WIDGET_ID_LAYER_POPUP = 2;
    private final int WIDGET_ID_LAYER_ROUTE = 3;
    private final int WIDGET_ID_LAYER_POI = 4;
    private final int WIDGET_ID_LBL_NAME = 5;
    private final int WIDGET_ID_BTN_RIGHT = 6;
    private final int WIDGET_ID_LBL_POINAME = 7;
    private final int WIDGET_ID_LBL_POIAREA = 8;
    private final int WIDGET_ID_BTN_POIDETAILS = 9;
    private final int WIDGET_ID_BTN_LEFT = 10;
    private final int WIDGET_ID_BTN_CITY = 11;
    private final int WIDGET_ID_BTN_POSITIONING = 12;

    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();

    private HFLayerWidget layMap;
    private HFLayerWidget layPopUp;
    private HFLayerWidget layPoi;

    private HFExpandableListWidget mListWidget;

    private ImageView mPopUpImg;
   
    /**
     * City id, city name and the city-picker flag, all read from the launching intent in hasCach.
     */
    private int districtId;
    private String districtName;
    private boolean selectCtiy;

    /**
     * Tiles for the map this instance is about to draw. It is replaced by a fresh result or by the
     * static listPng fallback.
     */
    private List<CldMetroMapPNGDataDB> mListPng;
    
    /**
     * Tile grid size, 3 columns by 2 rows until a map result overwrites it. The fields are static,
     * so the last loaded map's size carries over to the next instance, and setMetroMap passes them
     * to SubWayRender.
     */
    public static int column = 3;
    public static int row = 2;

    /**
     * Static, so the loading dialog in the non-picker path of hasCach appears only the first time
     * in the process.
     */
    private static boolean initCity;
    /**
     * Tile list from the last successful initMetroMap in this process. loadLastMetroMap reuses it
     * when a request fails. It stays null until one succeeds.
     */
    private static List<CldMetroMapPNGDataDB> listPng;

    /**
     * Message codes posted to mHandler. MESSAGE_GET_CITYLIST has no case there and falls to
     * default.
     */
    public final static int MESSAGE_GET_FILE = 17;
    public final static int MESSAGE_GET_SCHEME = 18;
    public final static int MESSAGE_GET_CITYLIST = 19;
    public final static int MESSAGE_UPDATE_CITYLIST = 20;
    private final String addCity = "addCity";
    private final String updateCity = "updateCity";

    /**
     * Static, so the new-city toast is shown at most once per process.
     */
    private static boolean isHintNewCity;

    private List<CldMetroSupportCity> metroSupportCityList;
    private View mView;
    private RelativeLayout mRelative;
    private String addCityMetroMap;
    private HVScrollView mScroolView;
    /**
     * Set from the initMetroMap callback. True means the API reported an update, and drawing waits
     * for updateMetroMap.
     */
    private boolean isUpdateMetroMap = false;
    /**
     * Plain white view stacked over the GL surface, hidden later through hideCoverView.
     */
    private View mViewCover;
    private boolean isVisibility;
    
    private final int cityId = 10000;

    @Override
    protected String getModeName() {
        return "R21.lay";
    }

    @Override
    protected boolean onInit() {
        CldLog.i(TAG, "onInit");

        // Layers and controls are bound first because hasCach writes lblTitle and later callbacks
        // add views to layMap.
        initLayers();

        initControls();
        
        mCldSubWayUtil = new CldSubWayUtil();
        mListPng = new ArrayList<CldMetroMapPNGDataDB>();
        hasCach();
        return super.onInit();
    }

    private void hasCach() {
        // The intent's cityName sets the title; an empty name falls back to the saved
        // "districtName".
        Intent intent = getIntent();
        if (intent != null) {
            districtId = intent.getIntExtra("cityId", 0);
            districtName = intent.getStringExtra("cityName");
            if(!TextUtils.isEmpty(districtName)){
                getLabel("lblTitle").setText(districtName);
            }else{
                getLabel("lblTitle").setText(CldSetting.getString("districtName"));
            }
            
            selectCtiy = intent.getBooleanExtra("selectCtiy", false);
            CldLog.i("=hascach=" + districtId);
            // Arriving from the city picker loads the chosen city directly. The new-city check is
            // skipped when the callback has already flagged an update. "item" is saved as -1.
            if (selectCtiy) {
                initMetroMap(districtId, districtName);
                if (!isUpdateMetroMap) {
                    getNewAddCity(addCity);
                }
                CldSetting.put("item", -1);
            } else {

                if (!initCity) {
                    showProgress(getResources().getString(R.string.loading));
                    initCity = true;
                }

                // An id of 10 or 0 is replaced by the saved "districtId". For example, cityId 0
                // with a saved id of 75 loads city 75.
                if ((districtId == 10) || (districtId == 0)) {
                    districtId = CldSetting.getInt("districtId");
                }
                
                if(TextUtils.isEmpty(districtName)){
                    districtName = CldSetting.getString("districtName");
                }
                
                initMetroMap(districtId, districtName);
            }
        }
        // With a known city and nothing cached by the API, a loading dialog is shown, except when
        // coming from the picker. setMetroMap closes it.
        if (districtId != 0) {

            boolean hasCach = CldKMetroAPI.getInstance().hasCach(districtId);
            if (!hasCach) {
                CldLog.i(TAG, "hascach=" + selectCtiy);
                if (!selectCtiy) {
                    showProgress(getResources().getString(R.string.loading));
                }
            }
        }
    }

    /**
     * 是否有新开的城市地铁图，有就要提示
     * 
     * @param state
     *            addCity 或 updateCity
     */
    public String getNewAddCity(String state) {
        // Asks the API for newly added cities and returns the name of the last one, or "" if none.
        // Only the addCity state can show a toast.
        List<CldMetroSupportCity> lstOfAdd = CldKMetroAPI.getInstance().getNewAddCity();
        if ((lstOfAdd.size() > 0)&&(lstOfAdd!=null)) {
            // Each pass overwrites the name, so only the last city's name is kept.
            for (int i = 0; i < lstOfAdd.size(); i++) {
                addCityMetroMap = lstOfAdd.get(i).cityName;
            }
        } else {
            addCityMetroMap = "";
        }
        if (((lstOfAdd != null) && (lstOfAdd.size() > 0)) && state.equals(addCity)) {
            // The first time any new city is seen, it only records "isNewAddCity" and shows no
            // toast. Later calls may show one.
            if (!CldSetting.getBoolean("isNewAddCity")) {
                CldSetting.put("isNewAddCity", true);
            } else {
                if (!isHintNewCity) {
                    // Three new cities give "已增加3个城市地铁图"; a single city gives its name followed by
                    // "市地铁图".
                    if (lstOfAdd.size() > 1) {
                        CldModeUtils.showToast("已增加" + lstOfAdd.size() + "个城市地铁图");
                    } else {
                        if (!TextUtils.isEmpty(addCityMetroMap)) {
                            CldModeUtils.showToast("已增加" + addCityMetroMap + "市地铁图");
                        }
                    }
                    isHintNewCity = true;
                }

            }
        }
        return addCityMetroMap;

    }
    
    /**
     * 设置地铁图
     */
    private void setMetroMap(String addOrUpdate) {
        // Runs on mHandler's thread. It inflates the layout, caches the screen size and adds the
        // map surface to layMap.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.r21_layout, null);
        mRelative = (RelativeLayout) mView.findViewById(R.id.rel_layout);
        mScroolView = (HVScrollView) mView.findViewById(R.id.web_layout);
        mScroolView.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size is stored in SubWayLocate's static fields only while they are still 0,
        // so the first measured value is kept.
        if (SubWayLocate.screenWidth == 0) {
            SubWayLocate.screenWidth = dm.widthPixels;
        }
        if (SubWayLocate.screenHeight == 0) {
            SubWayLocate.screenHeight = dm.heightPixels;
        }

        // A null or empty tile list skips the surface entirely. The progress dialog is closed
        // either way.
        CldProgress.cancelProgress();
        if ((mListPng != null) && (mListPng.size() > 0)) {


            // Row and column come from the static grid fields, which must match mListPng. For
            // example, 6 tiles go with 3 columns and 2 rows.
            SubWayRender render = new SubWayRender(mListPng, row, column, this);
            surfaceView = new SubWayGLSurfaceView(this, render);
            layMap.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            // The cover is added after the surface, so it is drawn on top until hideCoverView
            // hides it.
            mViewCover = new View(this);
            mViewCover.setBackgroundColor(Color.WHITE);
            layMap.addView(mViewCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }


    /**
     * Receives the map callbacks' results as messages, so title changes and view building run on
     * the thread that created this handler.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_GET_FILE: // 初始化地铁图文件
                setMetroMap(addCity);
                break;
            case MESSAGE_GET_SCHEME:
                getLabel("lblTitle").setText(CldSetting.getString("districtName"));
                break;
            case MESSAGE_UPDATE_CITYLIST:
                // arg1 carries updateMetroMap's errCode; the "updated" toast appears only when it
                // is 0.
                if (msg.arg1 == 0) {
                    CldModeUtils.showToast("已更新地铁图");
                }
                // With updateCity this only refreshes addCityMetroMap; no toast can be shown.
                getNewAddCity(updateCity);
                setMetroMap(updateCity);
                break;
            default:
                break;
            }
        };
    };

    protected boolean initLayers() {
        bindLayer(WIDGET_ID_LAYER_MAP, "layMap1", true);
        bindLayer(WIDGET_ID_LAYER_POPUP, "layPopUp", false);
        bindLayer(WIDGET_ID_LAYER_POI, "layPOI", false);

        layMap = getLayer(WIDGET_ID_LAYER_MAP);
        layPopUp = getLayer(WIDGET_ID_LAYER_POPUP);
        layPoi = getLayer(WIDGET_ID_LAYER_POI);

        return true;
    }

    /**
     * btnCity is bound twice, and the second call passes two extra flags. The desktop button is
     * hidden and the shadow image shown.
     */
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_CITY, "btnCity", mClickListener);
        bindControl(WIDGET_ID_LBL_NAME, "lblName");
        bindControl(WIDGET_ID_LBL_POINAME, "lblPoiName");
        bindControl(WIDGET_ID_LBL_POIAREA, "lblPoiArea");
        bindControl(WIDGET_ID_BTN_POIDETAILS, "btnPoiDetails", mClickListener);
        bindControl(WIDGET_ID_BTN_CITY, "btnCity", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_POSITIONING, "btnPositioning", mClickListener, false, false);
        getButton("btnDesktop").setVisible(false);
        getImage("imgShadow").setVisible(true);

        return true;
    }

    /**
     * 获取地铁图
     * 
     * @param districtId
     *            城市ID
     * @param districtName
     *            城市名
     */
    private void initMetroMap(final int districtId, final String districtName) {
        // Requests the city's map. A result marked as an update goes to updateMetroMap; every
        // other result ends by posting MESSAGE_GET_FILE.
        CldKMetroAPI.getInstance().initMetroMap(districtId, new CldKMetroAPI.ICldMetroCityMapListener() {
            @Override
            public void onGetMetroMapResult(int errCode, List<CldMetroMapPNGDataDB> lstPng, int width, int height, boolean isUpdate) {
                CldLog.i(TAG, "-isUpdate-" + isUpdate + "-districtId-" + districtId + "-errCode-" + errCode);
                isUpdateMetroMap = isUpdate;
                // No MESSAGE_GET_FILE is posted on this branch. updateMetroMap posts
                // MESSAGE_UPDATE_CITYLIST, and that message builds the map instead.
                if (isUpdate) {
                    showProgress(getResources().getString(R.string.loading));
                    updateMetroMap(districtId);
                } else {
                    if(errCode == 0){   
                        // 搜索到有数据
                        if ((lstPng != null) && (lstPng.size() > 0)) {
                            // A good result is stored in the static fallback and in the settings.
                            // Width becomes the column count and height the row count, so the next
                            // launch can restore the same city and grid.
                            listPng = lstPng;
                            column = width;
                            row = height;
                            mListPng = lstPng;
                            CldSetting.put("districtId", districtId);
                            CldSetting.put("districtName", districtName);
                            CldSetting.put("column", width);
                            CldSetting.put("row", height);
                        } else {
                            loadLastMetroMap();
                        }
                    }else{
                        // 10001 shows the network-abnormal text, while 10002 and 10003 both show
                        // the timeout text. Any other nonzero code shows the generic error. Each
                        // path closes the dialog and falls back to the last map.
                        if (errCode == 10001) {
                            CldProgress.cancelProgress();
                            CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                            loadLastMetroMap();
                        }else if(errCode==10003){
                            CldProgress.cancelProgress();
                            CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                            loadLastMetroMap();
                        }else if(errCode==10002){
                            CldProgress.cancelProgress();
                            CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                            loadLastMetroMap();
                        }else{
                            CldProgress.cancelProgress();
                            CldModeUtils.showToast(getString(R.string.subWay_NET_ERROR));
                            loadLastMetroMap();
                        }
                    }
                    // The surface is built through the handler rather than inside this callback.
                    mHandler.sendEmptyMessage(MESSAGE_GET_FILE);
                }

            }
        });
    }

    private void loadLastMetroMap() {
        // Falls back to the last good map. It resets the title to the saved city name and restores
        // the saved grid size. If no map loaded earlier in this process, mListPng becomes null and
        // setMetroMap adds no surface.
        mHandler.sendEmptyMessage(MESSAGE_GET_SCHEME);
        column = CldSetting.getInt("column");
        row = CldSetting.getInt("row");
        mListPng = listPng;
        
    }
   
    /**
     * 更新地铁图
     * 
     * @param districtId
     *            城市ID
     */
    private void updateMetroMap(int districtId) {
        // Fetches the updated map. Unlike initMetroMap, a good result here is neither saved to
        // settings nor stored in the static listPng.
        CldKMetroAPI.getInstance().updateMetroMap(districtId, new CldKMetroAPI.ICldMetroCityMapListener() {

            @Override
            public void onGetMetroMapResult(int errCode, List<CldMetroMapPNGDataDB> lstPng, int width, int height, boolean isUpdate) {
                CldLog.i(TAG, "-isUpdate-" + "errCode" + errCode);
                if(errCode == 0){
                    if ((lstPng != null) && (lstPng.size() > 0)) {
                        column = width;
                        row = height;
                        mListPng = lstPng;
                    } else {
                        loadLastMetroMap();
                    }
                }else{
                    if(errCode == 10001){
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.common_network_abnormal));
                        loadLastMetroMap();
                    }else if(errCode==10003){
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                        loadLastMetroMap();
                    }else if(errCode==10002){
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.subWay_NET_TIMEOUT));
                        loadLastMetroMap();
                    }else{
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(getString(R.string.subWay_NET_ERROR));
                        loadLastMetroMap();
                    }
                }
                // The error code travels as arg1, so the handler can tell a success from a
                // fallback.
                mHandler.obtainMessage(MESSAGE_UPDATE_CITYLIST, errCode, 0).sendToTarget();
            }
        });

    }

    private void showProgress(String msg) {
        // The cancel callback is empty, so cancelling the dialog only closes it.
        CldProgress.showProgress(msg, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {                                
            }
        });
    }


    public void hideCoverView() {
        CldLog.i("-hideCoverView-");
        // Expects setMetroMap to have created the cover, which happens only when it had tiles to
        // draw.
        mViewCover.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);      
    }    

    @Override
    public void onDestroy() {
        CldLog.i("==map==destroy");
        // Releases the util's images before the base class tears the activity down.
        mCldSubWayUtil.recycleImg();
        mCldSubWayUtil.releaseImageViewResouce(mPopUpImg);
        super.onDestroy();
    }

    /**
     * 控件事件监听：管理控件的点击动作；
     *
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            // The right button hides the popup layer, the POI details button opens CldModeR22, and
            // the left button returns to the previous mode.
            switch (widget.getId()) {
            case WIDGET_ID_BTN_RIGHT:
                layPopUp.setVisible(false);
                break;
            case WIDGET_ID_BTN_POIDETAILS:
                HFModesManager.createMode(CldModeR22.class);
                break;
            case WIDGET_ID_BTN_LEFT:
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_CITY:
                // Opens CldModeS41 without a transition animation and finishes this screen.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(CldModeR21.this, CldModeS41.class);
                CldModeR21.this.startActivity(intent);
                CldModeR21.this.finish();
                break;
            }
        }
    }
}
