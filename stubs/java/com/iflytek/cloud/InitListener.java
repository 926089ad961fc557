// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): no audio is recognised; results come only from feed().
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
