/*
 * Loads every saved transit history record from the database, ordered by its saveTime column, into
 * a new list. A null database result gives an empty list, so callers never receive null.
 */
package com.belbetra.cm.ui.search.util;

import com.belbetra.db.utils.CldDbUtils;

import java.util.ArrayList;
import java.util.List;

public class CldTransitUtil {
    public static List<TransitHistoryBean> getTransitHistoryList() {
        List<TransitHistoryBean> list = new ArrayList<TransitHistoryBean>();
        List<TransitHistoryBean> historyList = CldDbUtils.getAll(TransitHistoryBean.class, "saveTime", true);
        if (null != historyList) {
            list.addAll(historyList);
        }
        return list;
    }
    
}
