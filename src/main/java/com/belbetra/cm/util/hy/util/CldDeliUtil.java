/*
 * Caches, per account, whether the user last joined or left each delivery group, in a local table
 * keyed by account and group combined into one long. The join and leave handlers write status 1 or
 * 2 under that key, getJoinStatusFromCach reads it back, and onLoginOut passes logout on to two
 * other modules.
 */
package com.belbetra.cm.util.hy.util;

import com.belbetra.cm.ui.navi.util.CldTmsCorpWarningUtil;
import com.belbetra.db.annotation.Column;
import com.belbetra.db.annotation.Id;
import com.belbetra.db.annotation.NoAutoIncrement;
import com.belbetra.db.sqlite.Selector;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;

import java.util.List;

public class CldDeliUtil {
	
	/**
	 * One row per account and group; id is assigned by the caller instead of auto-incremented, and
	 * status is 1 for joined, 2 for left.
	 */
	public static class CldDeliGroupDB {
		@Column(column = "id")@Id@NoAutoIncrement
		public long id = 0;
		@Column(column = "kuid")
		public long kuid = 0;
		@Column(column = "status")
		public int status = 0;
	}
	
	/**
	 * 成功加入组后缓存加入状态
	 * @param groupId
	 */
	public static void onJoinGroupSuccess(long groupId) {
	    long kuid = CldKAccountAPI.getInstance().getKuid();
	    // Nothing is cached unless kuid and groupId are both positive.
	    if (kuid > 0 && groupId > 0) {
	        CldDeliGroupDB group = new CldDeliGroupDB();
	        // kuid goes in the upper 32 bits plus groupId, e.g. kuid 5 and group 7 give 5*2^32+7 =
	        // 21474836487.
	        group.id = (kuid << 32) + groupId;
	        group.kuid = kuid;
	        group.status = 1;
	        CldDbUtils.save(group);
	    }
	}
	
	/**
	 * 成功退出组后缓存退出状态
	 * @param groupId
	 */
	public static void onUnJoinGroupSuccess(long groupId) {
	    long kuid = CldKAccountAPI.getInstance().getKuid();
	    if (kuid > 0 && groupId > 0) {
	        CldDeliGroupDB group = new CldDeliGroupDB();
            group.id = (kuid << 32) + groupId;
            group.kuid = kuid;
            group.status = 2;
            CldDbUtils.save(group);
	    }
	}
	
	/**
	 * 是否有加入组缓存
	 * @param groupId
	 * @return 0-都未操作过, 1-加入, 2-退出
	 */
	public static int getJoinStatusFromCach(long groupId) {
	    int status = 0;
	    
	    long kuid = CldKAccountAPI.getInstance().getKuid();
	    if (kuid > 0) {
	        // Builds the same composite id as the save methods, so the lookup finds the row
	        // written for this account and group.
	        long id = (kuid << 32) + groupId;
	        try {
                List<CldDeliGroupDB> lstOfResult = CldDbUtils.getDbInstance()
                        .findAll(Selector.from(CldDeliGroupDB.class).where("id", "=", id));
                if (lstOfResult != null && lstOfResult.size() > 0) {
                    CldDeliGroupDB group = lstOfResult.get(0);
                    if (group != null) {
                        status = group.status;
                    }
                }
            } catch (DbException e) {
                // A database error is only logged, and the method then returns 0 as if the group
                // had never been touched.
                e.printStackTrace();
            }
	    }
	    
	    return status;
	}
	
	/**
	 * 登出/退出应用时处理
	 */
	public static void onLoginOut() {
	    CldKDeliveryAPI.getInstance().onLoginOut();
	    CldTmsCorpWarningUtil.onLoginOut();
	}
}
