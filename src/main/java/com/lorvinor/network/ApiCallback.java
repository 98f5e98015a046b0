package com.lorvinor.network;

import com.lorvinor.networkinterface.NetworkCallback;

/**
 * The answer of one API call the UPI screens make: the network layer's callback under the screens' name.
 */
public interface ApiCallback extends NetworkCallback {
}
