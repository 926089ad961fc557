/*
 * A single callback that receives the outcome of a sync as a SyncError value.
 */
package com.belbetra.nv.favorites;

public interface OnSyncListener {
    void onSync(SyncError error);
}
