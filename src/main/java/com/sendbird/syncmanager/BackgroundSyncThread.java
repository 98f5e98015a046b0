/*
 * Thread subclass that only carries a sync state of INIT, RUNNING, PAUSED or FINISHED, read and
 * set through package-level accessors. The state starts as null until set.
 */
package com.sendbird.syncmanager;

class BackgroundSyncThread extends Thread {
    SyncState syncState;

    enum SyncState {
        INIT,
        RUNNING,
        PAUSED,
        FINISHED
    }

    SyncState getSyncState() {
        return this.syncState;
    }

    void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }
}
