/*
 * Mutable input to CldRoute.planRoute, filled by callers or rebuilt by replan from kernel state.
 */
package com.belbetra.nv.route.entity;

import hmi.packages.HPOSALDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

/**
 * 算路参数；errInfo 在失败时填写内核的错误信息
 */
public class RoutePlanParam {
    public HPRoutePlanAPI.HPRPPosition start;
    public HPRoutePlanAPI.HPRPPosition destination;
    /**
     * Null means no pass points.
     */
    public ArrayList<HPRoutePlanAPI.HPRPPosition> passLst;
    /**
     * Null means no avoided positions.
     */
    public ArrayList<HPRoutePlanAPI.HPRPPosition> avoidLst;
    public int planMode;
    public int planOption;
    /** 0 离线，其它为联网算路 */
    public int planNetMode;
    public boolean isRecoverLastRoute;
    public HPRoutePlanAPI.HPRPErrorInfo errInfo;
    /**
     * Non-null binds the planned route to a waybill; null drops any binding.
     */
    public EnterpriseRoutePlanParam enterpriseParam;
    public HPOSALDefine.HPTruckSetting truckSetting;
    /** 货车按载重规划 */
    public boolean truckWeightFlag;
}
