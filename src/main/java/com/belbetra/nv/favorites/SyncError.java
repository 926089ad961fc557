/*
 * Outcome codes for a sync, covering success plus network, login, overflow and other results.
 */
package com.belbetra.nv.favorites;

/** 同步结果 */
public enum SyncError {
    SYNC_SUCCESS, SYNC_NET_EXCEPTION, SYNC_NO_LOGIN, SYNC_LOGINING, SYNC_OTHER_RESULT, SYNC_OVERFLOW
}
