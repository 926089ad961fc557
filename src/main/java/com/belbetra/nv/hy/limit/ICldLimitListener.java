/*
 * Callback pair: one gets the full current limit list, the other a state code.
 */
package com.belbetra.nv.hy.limit;

import java.util.List;

public interface ICldLimitListener {
    void onLimitChange(List<CldLimitInfoBean> cldLimitInfo);

    void onAddCustomRestrict(int state);
}
