package com.belbetra.cm.util.route;

import com.belbetra.nv.route.entity.RoutePlanParam;

import hmi.packages.HPRoutePlanAPI;

/**
 * Project hooks into drive route planning, called after the common handling.
 */
public interface ICldRoutePlanPluginListener {
    void onRoutePlanStart(RoutePlanParam routePlanParam, boolean singlePlan);

    void onRoutePlanSucess(RoutePlanParam routePlanParam);

    void onRoutePlanFail(int errCode, HPRoutePlanAPI.HPRPErrorInfo rpRetError,
            RoutePlanParam routePlanParam);

    void onRoutePlanCancle(RoutePlanParam routePlanParam);
}
