/*
 * Company and task ids that bind a planned route to a waybill.
 */
package com.belbetra.nv.route.entity;

/** 企业融合算路参数 */
public class EnterpriseRoutePlanParam {
    public String corpid;
    public String taskid;
}
