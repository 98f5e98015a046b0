// Stand-in for the alvotia device-risk SDK (not in the tree nor served): its run state. The SDK
// runs once the host starts it through its public entry (Alvotia.init), which this app does not
// call (the wrapper AlvotiaManager is not built), so it is not running here.
package com.alvotia.core;

public final class SdkState {

    private static volatile boolean running;

    private SdkState() {
    }

    public static boolean isRunning() {
        return running;
    }
}
