// Stand-in for the Baidu map search SDK (com.baidu.mapapi): no Baidu service is reached; searches find nothing.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

public class PoiBoundSearchOption {

	public PoiBoundSearchOption bound(LatLngBounds bound) {
		return this;
	}

	public PoiBoundSearchOption keyword(String keyword) {
		return this;
	}

	public PoiBoundSearchOption pageNum(int pageNum) {
		return this;
	}

	public PoiBoundSearchOption pageCapacity(int pageCapacity) {
		return this;
	}
}
