// Stand-in for the ols search SDK's hot-query request/response beans.
package com.belbetra.ols.module.search.parse;

import com.belbetra.ols.module.search.parse.ProtCommon.ErrorCode;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;

import java.util.List;

public class ProtHotQuery {
	public static class HotQueryParam {
		public GeoPoint p;
		public int count;
		public boolean is_category;
		public String app;
		public String userid;
	}

	public static class HotQueryResult {
		public ErrorCode errorcode = new ErrorCode();
		public List<String> queries;

		public ErrorCode getErrorcode() {
			return errorcode;
		}
	}
}
