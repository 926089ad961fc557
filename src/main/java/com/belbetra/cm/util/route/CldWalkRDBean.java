package com.belbetra.cm.util.route;

import hmi.packages.HPGuidanceAPI.HPGDRDInfo;

/**
 * A row of a walk route's road list.
 */
public class CldWalkRDBean extends CldBaseRDBean {

    public CldWalkRDBean(HPGDRDInfo info) {
        setHpRDinfo(info);
    }
}
