// Stand-in for the ols search SDK's search settings (cache, filter menu, keyword correction).
package com.belbetra.ols.module.search;

public class CldDalKSearch {
	private static final CldDalKSearch instance = new CldDalKSearch();
	private boolean useCach;
	private boolean noFilterMenu;
	private boolean noCorrect;

	public static CldDalKSearch getInstance() {
		return instance;
	}

	public boolean isSearchUseCach() {
		return useCach;
	}

	public boolean isSearchNoFilterMenu() {
		return noFilterMenu;
	}

	public boolean isSearchNoCorrect() {
		return noCorrect;
	}
}
