// Stand-in for the ols SDK environment: app identity from stubs/data/ols/env.properties and the service address (this machine).
package com.belbetra.ols.env.base;

public class CldOlsEnv {
	private static final CldOlsEnv instance = new CldOlsEnv();
	private String svrAddress = CldOlsData.prop("svr.address", "127.0.0.1:8080");

	public static CldOlsEnv getInstance() {
		return instance;
	}

	/** host:port of the service stand-in; CldOlsServer.start sets it to its own loopback port. */
	public synchronized void setSvrAddress(String hostPort) {
		svrAddress = hostPort;
	}

	public synchronized String getSvrAddress() {
		return svrAddress;
	}

	/** Points an address of the real services (any host) at the service stand-in, keeping path and query. */
	public String toLocalUrl(String url) {
		int s = url.indexOf("://");
		int p = url.indexOf('/', s < 0 ? 0 : s + 3);
		return "http://" + getSvrAddress() + (p < 0 ? "/" : url.substring(p));
	}

	public String getKey() {
		return CldOlsData.prop("app.key", "");
	}

	public String getAppName() {
		return CldOlsData.prop("app.name", "");
	}

	public int getApptype() {
		return CldOlsData.propInt("app.type", 0);
	}

	public String getProver() {
		return CldOlsData.prop("app.prover", "");
	}

	public int getCid() {
		return CldOlsData.propInt("app.cid", 0);
	}

	public int getBussinessid() {
		return CldOlsData.propInt("app.bussinessid", 0);
	}

	public int getAppid() {
		return CldOlsData.propInt("app.appid", 0);
	}
}
