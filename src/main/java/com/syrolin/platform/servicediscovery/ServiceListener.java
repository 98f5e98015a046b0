package com.syrolin.platform.servicediscovery;

import org.json.JSONObject;

/**
 * A listener of one of the cab's services. A MessageListener gets each message the service sends.
 */
public interface ServiceListener {

    interface MessageListener extends ServiceListener {
        void onMessageReceived(JSONObject serviceResponse, int transactionId);
    }
}
