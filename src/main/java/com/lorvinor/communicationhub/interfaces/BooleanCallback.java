/*
 * Callback that reports a single success or failure result to its caller.
 */
package com.lorvinor.communicationhub.interfaces;

public interface BooleanCallback {
    void onResult(boolean success);
}
