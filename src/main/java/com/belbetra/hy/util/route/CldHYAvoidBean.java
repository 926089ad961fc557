/*
 * Avoid entry that adds two truck-specific sources to the base avoid bean: a lazily created list
 * of restriction records and an enterprise warning. The nested type adds the source codes
 * FROM_LIMIT and FROM_ENTERPRISE_WARNING, which callers pass to setFromType to choose which of the
 * two fields is read.
 */
package com.belbetra.hy.util.route;

import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;

import java.util.ArrayList;

public class CldHYAvoidBean extends CldAvoidBean {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until addLimit or setLimit runs, so getLimit can return null.
	 */
	private ArrayList<CldLimitInfoBean> limit;
	
	public CldEnterpriseWarning enterpriseWarning;

	public void addLimit( CldLimitInfoBean bean){
		if(limit == null){
			limit = new ArrayList<CldLimitInfoBean>();
		}
		limit.add(bean);
	}
	
	public ArrayList<CldLimitInfoBean> getLimit() {
		return limit;
	}

	public void setLimit(ArrayList<CldLimitInfoBean> limit) {
		this.limit = limit;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public static class HYAvoidType extends CldAvoidBean.AvoidType{
		/**来自限行*/
		public static final int FROM_LIMIT = 2;
		/**企业提示*/
		public static final int FROM_ENTERPRISE_WARNING = 3;
	}
}
