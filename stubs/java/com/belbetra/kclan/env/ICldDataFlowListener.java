// Stand-in for the kclan SDK's data flow callback (sendRecv 0 sent, 1 received).
package com.belbetra.kclan.env;

public interface ICldDataFlowListener {
	void onDataFlowChanged(int type, int err, int sendRecv, int len, int elapse);
}
