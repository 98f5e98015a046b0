// Stand-in for Configuration of the AWS Mobile remote configuration connector: a fetched
// configuration document.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.Date;

import org.json.JSONObject;

public interface Configuration {

    /** The configuration as a JSON object, or null when it is not JSON. */
    JSONObject getAsJsonObject();

    String getAsString();

    Date getTimestamp();
}
