/*
 * Click handler that resets one group's children in the associate adapter. It empties the child
 * list at the stored group index. Only when that group's item is a POI does it refill the list
 * with the POI's sub-POIs and tell the list view to refresh.
 */
package com.belbetra.cm.ui.search.util;

import android.view.View;

import com.belbetra.mapapi.search.app.model.CldSearchSpec;

class ChildClearClickListener implements View.OnClickListener {
    final CldPoiSearchUtil.HMIAssociateAdapter adapter;
    private final int groupIndex;

    ChildClearClickListener(CldPoiSearchUtil.HMIAssociateAdapter hmiAdapter,int group) {
        adapter = hmiAdapter;
        groupIndex = group;
    }

    @Override
    public void onClick(View v) {
        // The clear runs for every group, so a group whose item is not a POI ends up with no
        // children and no refresh.
        adapter.childMap.get(groupIndex).clear();
        if (adapter.list.get(groupIndex) instanceof CldSearchSpec.CldPoiInfo) {
            CldSearchSpec.CldPoiInfo mpoisSpec = (CldSearchSpec.CldPoiInfo) adapter.list.get(groupIndex);
            adapter.childMap.get(groupIndex).addAll(mpoisSpec.subPois.pois);
            adapter.mAssociateLstCircum.notifyDataChanged();
            adapter.mAssociateLstCircum.expandGroup(-1);
        }
    }
}
