/*
 * Plain pair of a district id and its limit text, with no behaviour.
 */
package com.belbetra.nv.hy.limit;

/** 区域限行信息 */
public class CldDistrictLimitInfoBean {
    public int disTrictId;
    public String disLimitInfo;
}
