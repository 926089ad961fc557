// Stand-in for the ols search SDK's suggestion request/response beans.
package com.belbetra.ols.module.search.parse;

import com.belbetra.ols.module.search.parse.ProtCommon.ErrorCode;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;

import java.util.List;

public class ProtSuggest {
	public static class SuggestParam {
		public String db = "poi";
		public String keyword = "";
		public String city;
		public List<GeoPoint> bounds;
		public GeoPoint center;
		public String app;
		public String userid;
	}

	public static class SuggestResult {
		public ErrorCode errorcode = new ErrorCode();
		public List<ProtSpec.PoiSpec> pois;

		public ErrorCode getErrorcode() {
			return errorcode;
		}
	}
}
