/*
 * The filter and handler pair that CldEngine uses when it dispatches core messages.
 */
package com.belbetra.nv.frame;

/**
 * 内核消息监听，isNeedHandle为true的消息才会收到
 */
public interface ICldEngineMsgListener {
    boolean isNeedHandle(int msgid);

    /**
     * Receives the core's two message parameters exactly as sent, whatever the message id.
     */
    void onMessageReceive(int msgid, int totalNum, int downLoadNum);
}
