// Stand-in for the ols SDK's service start parameters.
package com.belbetra.ols.env.base.bean;

public class CldOlsServiceParam {
	public String appPath;
	public boolean isTestVer;
}
