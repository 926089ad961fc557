/*
 * Handles presses of the my-location button on map screens: it decides whether the map must first
 * be moved back from the BMap center to the NMap center, then resets the cursor mode, may switch
 * the view angle, and either shows a position icon or starts a spinning waiting animation. The
 * static flag isShowLocingAni is shared by all of these paths. startLocAnimation sets it,
 * clearLocAnimation resets it, and setPositionDrawable clears the spinner whenever it sets an
 * icon, so the 5-second timeout only acts if no icon was set in the meantime. Other helpers report
 * why location is unavailable, reverse-geocode the map center and pass the POI list to the current
 * mode, and reset stored location state in unInit.
 */
package com.belbetra.cm.ui.navi.util;

import android.app.Activity;
import android.os.Handler;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Toast;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldAnimationUtils;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.anim.CldMapAnimation;
import com.belbetra.nv.anim.CldMapScaleAnimation;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateStatus;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;

import java.util.List;

public class CldLocationUtil {
    /** 是否正在定位中的动画 */
    public static boolean isShowLocingAni = false;

    /**
     * 按下定位事件
     */
    public static void dealClickMyLoc(final HFModeFragment pobjMode) {
        // When neither GPS nor network is available, no map change is made and only a hint toast
        // is shown.
        if (isLocValid()) {
            // In cursor mode 1 the cursor is reset to 0 before the icon is refreshed. If the two
            // centers already match, this happens at once; otherwise it happens only after the
            // smooth move ends.
            if (CldMapApi.getMapCursorMode() == 1) {
                if (checkNMapIsEqualBMap()) {
                    CldMapApi.setMapCursorMode(0);
                    // Only mode A5 also switches the view angle on this path.
                    if (pobjMode.getName().equals("A5")) {
                        changeMapViewMode(pobjMode);
                    }
                    if (CldLocator.isLocationValid()) {
                        updatePostionDrawable(pobjMode);
                    } else {
                        // This return also skips the drawScal call at the end of the method while
                        // a spinner is already running.
                        if (isShowLocingAni)
                            return;
                        startLocAnimation(pobjMode);
                    }
                } else {
                    // The move is asynchronous, so the cursor reset and icon update happen in
                    // onMoveEnd. drawScal at the end of this method runs right away, before the
                    // move finishes.
                    CldModeUtils.smoothMoveMap(pobjMode,
                            CldMapApi.getBMapCenter(), CldMapApi.getNMapCenter(),
                            true, new CldModeUtils.ISmoothMoveMapListener() {
                                @Override
                                public void onMoveEnd(
                                        HPDefine.HPWPoint targetPoint) {
                                    // Below zoom level 3 no zoom change is made. Otherwise mode A
                                    // animates the zoom from the current level to 3 and resets the
                                    // cursor when that animation ends, while other modes reset at
                                    // once without zooming.
                                    if (CldMapApi.getZoomLevel() < 3) {
                                        CldMapApi.setMapCursorMode(0);
                                        if (CldLocator.isLocationValid()) {
                                            CldLog.i("cldlog cp---", "点击定位  已经成功定位");
                                            updatePostionDrawable(pobjMode);
                                        } else {
                                            if (!isShowLocingAni){
                                                startLocAnimation(pobjMode);
                                            }
                                        }
                                    } else {
                                        if (pobjMode.getName().equals("A")) {
                                            CldMapScaleAnimation s = new CldMapScaleAnimation(
                                                    CldMapApi
                                                            .getZoomLevel(), 3);
                                            s.mListener = new CldMapAnimation.ICldMapAnimationListener() {
                                                @Override
                                                public void onAnimationStart(
                                                        CldMapAnimation animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(
                                                        CldMapAnimation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(
                                                        CldMapAnimation animation) {
                                                    // The scale is redrawn here because the zoom changed
                                                    // after the outer drawScal call had already run.
                                                    CldMapSurround.drawScal();
                                                    CldMapApi.setMapCursorMode(0);
                                                    if (CldLocator
                                                            .isLocationValid()) {
                                                        updatePostionDrawable(pobjMode);
                                                    } else {
                                                        if (!isShowLocingAni){
                                                            startLocAnimation(pobjMode);
                                                        }
                                                    }
                                                }
                                            };
                                            s.start(10);
                                        } else {
                                            CldMapApi.setMapCursorMode(0);
                                            if (CldLocator.isLocationValid()) {
                                                updatePostionDrawable(pobjMode);
                                            } else {
                                                if (!isShowLocingAni){
                                                    startLocAnimation(pobjMode);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }
            } else {
                // Outside cursor mode 1, a press with a valid fix switches the view angle on any
                // mode, unlike the A5-only switch above, and then refreshes the icon.
                if (CldLocator.isLocationValid()) {
                    changeMapViewMode(pobjMode);
                    updatePostionDrawable(pobjMode);
                } else {
                    if (isShowLocingAni)
                        return;
                    startLocAnimation(pobjMode);
                }
            }
            CldMapSurround.drawScal();
        } else {
            // The GPS hint takes priority; the network hint is shown only when GPS is on but the
            // network is down.
            if (!CldLocationManager.getInstance().isGpsEnabled()) {
                Toast.makeText(
                        pobjMode.getContext(),
                        pobjMode.getContext().getResources()
                                .getString(R.string.gps_open_tips),
                        Toast.LENGTH_LONG).show();
            } else {
                if (!CldPhoneNet.isNetConnected()) {
                    Toast.makeText(
                            pobjMode.getContext(),
                            pobjMode.getContext().getResources()
                                    .getString(R.string.gps_net_tips),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 获得 是否和BMapCenter相同
     */
    public static boolean checkNMapIsEqualBMap() {
        boolean ret = false;
        // Both coordinates are compared exactly. For example, centers (1000,2000) and (1000,2001)
        // count as different, and a smooth move is started.
        if (CldMapApi.getBMapCenter().x == CldMapApi.getNMapCenter().x
                && CldMapApi.getBMapCenter().y == CldMapApi.getNMapCenter().y)
            ret = true;
        return ret;
    }

    /**
     * 按照顺序切换地图视角
     */
    public static void changeMapViewMode(HFModeFragment pobjMode) {
        // Angles 0 and 3 go to 2, and angles 1 and 2 go to 0, so repeated presses alternate. Any
        // other value leaves the view unchanged and skips the map update. For example, two presses
        // starting from angle 3 give 2 and then 0.
        int currentViewMode = CldMapApi.getMapAngleView();
        if (currentViewMode == 0
                || currentViewMode == 3) {
            CldMapApi.setMapAngleView(2);
            updateBuildVisible();
            CldMapController.getInstatnce().updateMap(true);
        } else if (currentViewMode == 1
                || currentViewMode == 2) {
            CldMapApi.setMapAngleView(0);
            updateBuildVisible();
            CldMapController.getInstatnce().updateMap(true);
        }
    }

    /**
     * 点击汽车 按照顺序切换地图视角
     */
    public static void changeMapViewModeByClickCarIcon(HFModeFragment pobjMode) {
        // Unlike changeMapViewMode, cursor mode 1 always ends at angle 0. Otherwise 1 goes to 0
        // and 2 goes to 3, while 0 and 3 are left as they are. The icon is refreshed in every
        // case.
        int currentViewMode = CldMapApi.getMapAngleView();
        //重置CursorMode
        if (CldMapApi.getMapCursorMode() == 1) {
            CldMapApi.setMapCursorMode(0);
            CldMapApi.setMapAngleView(0);
            updateBuildVisible();
            CldMapController.getInstatnce().updateMap(true);
        } else {
            if (currentViewMode == 1) {
                CldMapApi.setMapAngleView(0);
                updateBuildVisible();
                CldMapController.getInstatnce().updateMap(true);
            } else if (currentViewMode == 2) {
                CldMapApi.setMapAngleView(3);
                updateBuildVisible();
                CldMapController.getInstatnce().updateMap(true);
            }
        }
        updatePostionDrawable(pobjMode);
    }

    /**
     * 刷新3d模型显示
     */
    public static void updateBuildVisible() {
        // 3D buildings are shown only while a route is planned and its plan mode is not 32. With
        // no planned route they are hidden.
        if (CldRoute.isPlannedRoute()
                && CldRoute.getRoutePlanMode() != 32) {
            CldModeUtils.updateBuildShow(true);
        } else {
            CldModeUtils.updateBuildShow(false);
        }
    }

    /**
     * 更新显示图标
     */
    public static void updatePostionDrawable(HFModeFragment pobjMode) {
        String pobJModeName = pobjMode.getName();
        int currentViewMode = CldMapApi.getMapAngleView();
        // Angles 0 and 3 select icon type 1, and angles 1 and 2 select type 2. In cursor mode 1,
        // type 0 is set first and is replaced only on mode A5 while simulation is paused. In
        // cursor mode 0 without a valid fix nothing is set, so a running spinner keeps going.
        if (CldMapApi.getMapCursorMode() == 1) {
            setPositionDrawable(pobjMode, 0); // 初始状态
            if (pobJModeName.equals("A5")
                    && CldSimulate.getInstance().getSimulateStatus() == SimulateStatus.PAUSE) {
                if (currentViewMode == 0
                        || currentViewMode == 3) {
                    setPositionDrawable(pobjMode, 1);
                } else if (currentViewMode == 1
                        || currentViewMode == 2) {
                    setPositionDrawable(pobjMode, 2);
                }
            }
        } else if (CldMapApi.getMapCursorMode() == 0
                && CldLocator.isLocationValid()) {
            if (currentViewMode == 0
                    || currentViewMode == 3) {
                setPositionDrawable(pobjMode, 1);
            } else if (currentViewMode == 1
                    || currentViewMode == 2) {
                setPositionDrawable(pobjMode, 2);
            }
        }
    }

    /**
     * 设置当前位置图标
     * 
     * @param pobjMode
     * @param type
     *            图标类型（0、1、2）
     */
    public static void setPositionDrawable(HFModeFragment pobjMode, int type) {
        // Both casts require pobjMode to be a BaseHFModeFragment, otherwise a ClassCastException
        // is thrown.
        HFButtonWidget btnPostion = ((BaseHFModeFragment) pobjMode)
                .getButton(R.id.btnPostion);
        HFImageListWidget imgPostion = ((BaseHFModeFragment) pobjMode)
                .getImageList(R.id.imgPostion);
        // Setting any icon stops the spinner and clears the flag, which also makes the pending
        // 5-second timeout in startLocAnimation do nothing.
        if (isShowLocingAni) {
            clearLocAnimation(pobjMode);
        }
        HFDynamicDrawable mode_loc;
        // Each type loads a different resource id into all four state slots, so the image is the
        // same in every state. Any other type value leaves the image untouched, but the button is
        // still invalidated.
        switch (type) {
        case 0:
            mode_loc = new HFDynamicDrawable(imgPostion, 40750,
                    false, null);
            imgPostion.resetStateListDrawable(mode_loc, mode_loc, mode_loc,
                    mode_loc);
            break;
        case 1:
            mode_loc = new HFDynamicDrawable(imgPostion, 40730,
                    false, null);
            imgPostion.resetStateListDrawable(mode_loc, mode_loc, mode_loc,
                    mode_loc);
            break;
        case 2:
            mode_loc = new HFDynamicDrawable(imgPostion, 40740,
                    false, null);
            imgPostion.resetStateListDrawable(mode_loc, mode_loc, mode_loc,
                    mode_loc);
            break;
        }
        // postInvalidate queues the redraw on the UI thread, so this can be reached from callbacks
        // such as animation or move listeners.
        btnPostion.getObject().postInvalidate();
    }

    /**
     * 启动定位动画
     */
    public static void startLocAnimation(final HFModeFragment pobjMode) {
        // Shows the separate turn button and rotates it from 0 to 360 degrees, while the position
        // image shows the waiting resource.
        HFButtonWidget btnPostion = ((BaseHFModeFragment) pobjMode)
                .getButton(R.id.btnPostion);
        HFButtonWidget btnPostionTurn = ((BaseHFModeFragment) pobjMode)
                .getButton(R.id.btnPostionTurn);
        HFImageListWidget imgPostion = ((BaseHFModeFragment) pobjMode)
                .getImageList(R.id.imgPostion);
        btnPostionTurn.setVisible(true);
        ((Button) btnPostion.getObject()).clearAnimation();
        HFDynamicDrawable mode_loc = new HFDynamicDrawable(imgPostion,
                41080, false, null);
        imgPostion.resetStateListDrawable(mode_loc, mode_loc, mode_loc, mode_loc);
        RotateAnimation blAnimation;
        blAnimation = CldAnimationUtils.loadRouteAlways(0, 360);
        if (btnPostion != null && btnPostionTurn != null) {
            ((Button) btnPostionTurn.getObject()).startAnimation(blAnimation);
            isShowLocingAni = true;
            CldLog.i("LOC", "isShowLocingAni");
        }

        // 5秒后提示并恢复图标
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms later, and does nothing if the spinner has already been cleared by
                // an icon update in the meantime. It is also skipped when no mode is current or
                // the current mode has no activity.
                HFModeWidget mMode = HFModesManager.getCurrentMode();
                if (mMode != null) {
                    final Activity mActivity = ((BaseHFModeFragment) mMode)
                            .getActivity();
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is read on the UI thread, where setPositionDrawable and
                                // clearLocAnimation change it, so this check sees their latest
                                // result.
                                if (!isShowLocingAni) {
                                    return;
                                }
                                // The toast and the icon reset target the fragment passed in,
                                // which need not be the current mode checked above.
                                Toast.makeText(
                                        pobjMode.getContext(),
                                        pobjMode.getContext().getResources()
                                                .getString(R.string.gps_net_tips),
                                        Toast.LENGTH_LONG).show();
                                // Type 0 goes through setPositionDrawable, which stops the spinner
                                // and resets the flag, ending this attempt.
                                setPositionDrawable(pobjMode, 0);
                            }
                        });
                    }
                }
            }
        }, 5000);
    }

    /**
     * 没有定位时的提示
     */
    public static void dealClickNoLoc() {
        // With GPS off, the user is prompted to open the GPS switch. With GPS on, a toast with the
        // network hint is shown instead.
        if (!CldLocationManager.getInstance().isGpsEnabled()) {
            CldModeUtils.promptOpenGpsSwitch();
        } else {
            ToastDialog.showToast(HFModesManager.getContext(), HFModesManager
                    .getContext().getResources()
                    .getString(R.string.gps_net_tips));
        }
    }

    /**
     * Returns false and shows the matching hint until the first location has succeeded. After that
     * it returns true with no side effect.
     */
    public static boolean checkCanUseLoc() {
        boolean isOk = true;
        if (!CldNaviCtx.isFirstLocSuccess()) {
            dealClickNoLoc();
            isOk = false;
        }
        return isOk;
    }

    /**
     * 是否可以定位（GPS关闭，网络关闭 不可用定位）
     */
    public static boolean isLocValid() {
        boolean isValid = true;
        // Valid when either source is available; for example, GPS off with the network connected
        // still counts as valid. Only the case where both are off is logged.
        if (CldLocationManager.getInstance().isGpsEnabled()
                || CldPhoneNet.isNetConnected()) {
        } else {
            isValid = false;
            CldLog.i("cldlog cp---", " 定位不可用 isGpsEnabled="
                    + CldLocationManager.getInstance().isGpsEnabled()
                    + ";isNetConnected=" + CldPhoneNet.isNetConnected());
        }
        return isValid;
    }

    /**
     * 清除定位动画
     */
    public static void clearLocAnimation(HFModeFragment pobjMode) {
        // The flag is reset even when the turn button is not found, so isShowLocingAni is false
        // after every call.
        HFButtonWidget btnPostionTurn = ((BaseHFModeFragment) pobjMode)
                .getButton(R.id.btnPostionTurn);
        if (btnPostionTurn != null) {
            ((Button) btnPostionTurn.getObject()).clearAnimation();
            btnPostionTurn.setVisible(false);
        }
        isShowLocingAni = false;
    }

    public static boolean getMyLocAndShowLayer(final HFModeFragment pobjMode) {
        // Returns true on every path, including when no valid fix exists and no lookup is made.
        // The fix only decides whether to query, because the point queried is the NMap center.
        if (!CldLocator.isLocationValid()
                || CldLocator.getLocationPosition() == null) {
            return true;
        }
        CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
        HPDefine.HPWPoint center = CldMapApi.getNMapCenter();
        // x of the map center is used as longitude and y as latitude.
        option.location.longitude = center.x;
        option.location.latitude = center.y;
        option.isFilter = false;
        option.isFullAddress = true;
        try {
            CldGeoCoder.getInstance().reverseGeoCode(option);
            CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(
                    new CldOnGetGeoCoderResultListener() {

                        @Override
                        public void onGetGeoCodeResult(
                                CldGeoCodeResult geoCodeResult) {
                        }

                        @Override
                        public void onGetReverseGeoCodeResult(
                                CldReverseGeoCodeResult result) {
                            // A null result or an empty POI list is only logged. Otherwise the
                            // list is sent to the current mode as message 2074, and a KClan event
                            // update is attempted.
                            if (result == null || result.getPoiInfos() == null
                                    || result.getPoiInfos().size() <= 0) {
                                CldLog.i("cldlog cp---", "正在获取 我的位置 详情 失败");
                            } else {
                                List<CldSearchSpec.CldPoiInfo> mList = result.getPoiInfos();
                                HFModesManager.getCurrentMode().sendMessage(
                                        2074, mList);

                                CldKclanUtil.tryToUpdateKClanEvent();
                            }
                        }
                    });
        } catch (IllegalSearchArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Restores start values: version code 0, first-location flag false, zoom 16, cursor mode 0,
     * isFirstInit true and moved flag false. After this, checkCanUseLoc returns false until a new
     * first location is reported.
     */
    public static void unInit() {
        CldSetting.put("version_code", 0);
        CldNaviCtx.setFirstLocSuccess(false);
        CldMapApi.setZoomLevel(16);
        CldMapApi.setMapCursorMode(0);
        CldSetting.put("isFirstInit", true);
        CldNaviCtx.setLocMoved(false);
    }
}
