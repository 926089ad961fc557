/*
 * Holds one route restriction: distances from route start and from the car, matched route-detail
 * index and road name, road UIDs, origin, and parallel type and description arrays.
 */
package com.belbetra.nv.hy.limit;

import android.os.Bundle;

import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

public class CldLimitInfoBean {
    public int disToStart=0;
    public int disToCar=0;
    public int reflectRdIndex=-1;
    public ArrayList<HPRoutePlanAPI.HPRoadUID> uids;
    public String roadName;
    public Bundle data;            //额外信息
    public CldLimitOrigin origin = CldLimitOrigin.CLDENGIN;    //默认来自引擎
    public int numOfLimitDetail;     //限行内容数目
    public int[] limitType;          //限行类型数组
    public String[] limitDesc;       //限行描述数组
}
