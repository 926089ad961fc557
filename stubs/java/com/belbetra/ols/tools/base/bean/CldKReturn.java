// Stand-in for the ols SDK's request/return holder (url, post body, error code and text).
package com.belbetra.ols.tools.base.bean;

public class CldKReturn {
	public int errCode;
	public String errMsg = "";
	public String url;
	public String jsonPost;
}
