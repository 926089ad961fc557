/*
 * Offers to resume a route that is still planned, and keeps the destination name and two flags in
 * one shared instance between calls. showLastDstTips asks checkContinueLastNavi whether the
 * planned route has a named destination; that check also centres the map on the route start. If
 * there is one, a prompt opens whose confirm button redraws the route and enters navigation and
 * whose cancel button clears every route. Otherwise only the isShow flag is raised.
 * cancleContinueNavi is a separate path that clears and saves the route plan and refreshes the
 * current mode's map.
 */
package com.belbetra.cm.ui.navi.util;

import android.text.TextUtils;

import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.assist.RouteType;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPSysEnv;

/**
 * 显示继续导航的提示
 */
public class CldContinueLastNaviTips {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static CldContinueLastNaviTips tips = null;
    /**
     * 是否显示上次的目的地提示对话框
     */
    private boolean showLastDstDlg = false;
    private String lastDstName;
    private boolean isShow = false; // 是否显示上次位置提示
    
    public boolean isShowLastDstDlg() {
        return showLastDstDlg;
    }

    public String getLastDstName() {
        return this.lastDstName;
    }

    public static CldContinueLastNaviTips getInstance() {
        if (tips == null) {
            tips = new CldContinueLastNaviTips();
        }
        return tips;
    }
    
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }


    public void cancleContinueNavi() {
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
        // The route is cleared before saveParams, so the saved parameters hold the emptied plan.
        routePlanAPI.clearRoute();
        routePlanAPI.saveParams();

        // The cast throws ClassCastException if the current mode is not an HFModeFragment. A
        // missing map widget only skips the redraw, and the flag is still reset.
        HFModeFragment currFragment = (HFModeFragment)HFModesManager.getCurrentMode();
        HFMapWidget mMapWidget = currFragment.getMapWidget();
        if(mMapWidget != null){
            mMapWidget.update(true);    
        }
        showLastDstDlg = false;
    }

    private void showContinueNaviDlg() {
        HFModesManager.getCurrentMode();
        CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                "是否继续导航到" + getLastDstName() + "?", "继续导航", "取消", new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
                        HPRoutePlanAPI routePlanAPI = sysEnv.getRoutePlanAPI();
                        // The selected condition is read before the road UIDs are reset and is
                        // then passed to display, so the redrawn route keeps the same condition.
                        int condition = routePlanAPI.getCurSelectedCondition();
                        routePlanAPI.setARoadUIDs(null, (short)0, (short)0);
                        // 设置客户端的导航路线类型
                        if ( 2 == CldNvBaseEnv.getProjectType() ) {
                            CldRoute.routeType = RouteType.FREIGHT;
                        } else {
                            CldRoute.routeType = RouteType.CAR;
                        }
                        routePlanAPI.display(condition);
                        CldModeUtils.enterNaviGationMode(1);
                    }

                    @Override
                    public void onCancel() {
                        CldLog.i("RP", "CldRoute.isPlannedRoute():" + CldRoute.isPlannedRoute());
                        // 返回业务层 删除线路
                        CldRouteUtil.clearAllRoute();    
                        CldMapController.getInstatnce().updateMap(true);
                    }
                });
        // This is set as soon as the dialog is created, not when it is answered; only
        // cancleContinueNavi resets it.
        showLastDstDlg = true;
    }
    
    /**
     * 获取上次导航到的是否有目的地
     */
    private boolean checkContinueLastNavi() {
        boolean isHaveLastDst = false;
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        HPMapView mMapView = sysEnv.getMapView();

        CldLog.i("CN", "CldRoute.isPlannedRoute()" + CldRoute.isPlannedRoute());
        // With no planned route the method returns false and the map centre is left unchanged.
        if (CldRoute.isPlannedRoute()) {
            HPRoutePlanAPI.HPRPPosition outStart = new HPRoutePlanAPI.HPRPPosition();
            HPRoutePlanAPI.HPRPPosition outDestination = new HPRoutePlanAPI.HPRPPosition();

            outStart = CldRoute.getStart();
            outDestination = CldRoute.getDestination();

            // 设置地图中心点为起点
            mMapView.setCenter(0, outStart.getPoint());
            // A name counts only if it is non-empty and not the literal text null. For example, a
            // uiName of "null" returns false and keeps any earlier lastDstName.
            if (!TextUtils.isEmpty(outDestination.uiName)) {
                if (!outDestination.uiName.equals("null")) {
                    lastDstName = outDestination.uiName;
                    CldLog.i("CN", "lastDstName" + lastDstName);
                    isHaveLastDst = true;
                }
            }
        }
        return isHaveLastDst;
    }
    
    public void showLastDstTips(){
        HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
        sysEnv.getRoutePlanAPI();
        if (checkContinueLastNavi()) {
            showContinueNaviDlg();
        } else {
            // isShow becomes true only on this branch; the dialog branch leaves it as it was.
            setShow(true);
        }
    }

}
