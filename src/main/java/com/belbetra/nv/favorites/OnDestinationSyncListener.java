/*
 * Callbacks a destination sync can report: an account session that has become invalid, or newly
 * synced cloud destinations.
 */
package com.belbetra.nv.favorites;

public interface OnDestinationSyncListener {
    /** 同步时账户会话已失效 */
    void OnSessionInvalid(int errCode);

    /** 同步后有新的云端目的地 */
    void OnDestinationSync();
}
