/*
 * Result callback: onFailure receives the error, and onSuccess receives an untyped response the
 * caller must cast.
 */
package com.lorvinor.networkinterface;

public interface NetworkResultCallback {
    public void onFailure(Throwable throwable);

    public void onSuccess(Object response);
}
