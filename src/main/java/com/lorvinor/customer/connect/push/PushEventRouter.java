/*
 * Routes push-library events by name: "inbox_sync" restarts the communication hub's auth flow,
 * "t8" passes the event data to the location task service, and any other name is ignored. A null
 * name throws in the string switch.
 */
package com.lorvinor.customer.connect.push;

import android.content.Context;

import com.lorvinor.customer.commhub.utils.CommunicationHubManager;
import com.lorvinor.customer.locscheduler.LocationTaskService;

import java.util.Map;

class PushEventRouter {

    static void dispatch(Context context, String screenName, Map<String, String> dataMap) {
        switch (screenName) {
            case "inbox_sync":
                CommunicationHubManager.getInstance(context).start();
                break;
            case "t8":
                LocationTaskService.onBookingStateChanged(context, dataMap);
                break;
        }
    }
}
