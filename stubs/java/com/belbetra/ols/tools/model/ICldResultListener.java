// Stand-in for the ols SDK's plain result callback.
package com.belbetra.ols.tools.model;

public interface ICldResultListener {
	void onGetResult(int errCode);
}
