/*
 * Forwards online map buffer errors from the engine to an application Handler as empty messages
 * whose what is the message id; one engine listener is registered on first use and later calls
 * only swap the Handler.
 */
package com.belbetra.nv.mapmgr;

import android.os.Handler;

import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;

/**
 * 在线地图检查：内核报告在线地图缓冲出错（1085）时转给应用设置的 Handler
 */
public class CldMapOnlineCheck {
    public static final int MSG_ONLINE_BUFFER_ERR = 1085;
    private static Handler mHandler;
    private static ICldEngineMsgListener mListener;

    public static synchronized void setHandler(Handler handler) {
        mHandler = handler;
        // Registering once keeps repeated setHandler calls from adding duplicate listeners;
        // passing null stops forwarding while the listener stays registered.
        if (mListener == null) {
            mListener = new ICldEngineMsgListener() {
                @Override
                public boolean isNeedHandle(int msgid) {
                    return msgid == MSG_ONLINE_BUFFER_ERR;
                }

                @Override
                public void onMessageReceive(int msgid, int p1, int p2) {
                    // Read once into a local so the null check and the send see the same Handler.
                    Handler h = mHandler;
                    if (h != null) {
                        h.sendEmptyMessage(msgid);
                    }
                }
            };
            CldEngine.getInstance().registEngineListener(mListener);
        }
    }
}
