// Stand-in for the kclan SDK's native environment: reports the kclan services' network traffic.
package com.belbetra.kclan.env;

public class CldKclanEnvJni {
	private static final CldKclanEnvJni instance = new CldKclanEnvJni();
	private ICldDataFlowListener listener;

	public static CldKclanEnvJni getInstance() {
		return instance;
	}

	public synchronized void setOnDataFlowListener(ICldDataFlowListener listener) {
		this.listener = listener;
	}

	public void flow(int type, int err, int sendRecv, int len, int elapse) {
		ICldDataFlowListener l;
		synchronized (this) {
			l = listener;
		}
		if (l != null) {
			l.onDataFlowChanged(type, err, sendRecv, len, elapse);
		}
	}
}
