// Stand-in for the kclan SDK's session bean (user, session string, device).
package com.belbetra.kclan.env;

public class CldSession {
	public long UserID;
	public String StrSession;
	public long DeviceID;
}
