// Stand-in for the ols message SDK's enterprise message bean (status 3 = read).
package com.belbetra.ols.module.message.bean;

public class CldKMessage {
	public long messageid;
	public int messagetype;
	public String title;
	public String content;
	public long downloadtime;
	public int status;
	public String strJson;
}
