// Stand-in for the kclan SDK environment: the session and mobile number the kclan services act for.
package com.belbetra.kclan.env;

public class CldKclanEnv {
	private static final CldKclanEnv instance = new CldKclanEnv();
	private CldSession session = new CldSession();
	private String mobile = "";

	public static CldKclanEnv getInstanc() {
		return instance;
	}

	public synchronized void setSession(CldSession session) {
		this.session = session;
	}

	public synchronized CldSession getSession() {
		return session;
	}

	public synchronized void SetUserMobileNumber(String mobile) {
		this.mobile = mobile;
	}
}
