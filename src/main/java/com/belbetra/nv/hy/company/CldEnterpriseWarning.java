/*
 * Plain holder of public mutable fields, with no methods or validation.
 */
package com.belbetra.nv.hy.company;

/** 企业沿途告警：所在道路、距起点的距离和播报内容 */
public class CldEnterpriseWarning {
    public int cellid;
    public int uid;
    public int distance;
    public String roadName;
    public String voiceContent;
}
