/*
 * Mutable holder for a track-ride result: display texts, a list of options, a success or failure
 * status and a reason. The constructor always starts it enabled.
 */
package yoda.rearch.core.rideservice.trackride.model;

import java.util.ArrayList;

public class TrackRideInfo {
    public String title;
    public String subtitle;
    public String note;
    public ArrayList<String> options;
    public ResultStatus result;
    public boolean enabled;
    public String reason;

    public enum ResultStatus {
        SUCCESS,
        FAILURE
    }

    public TrackRideInfo(String reason, ResultStatus result) {
        this.reason = reason;
        this.result = result;
        this.enabled = true;
    }
}
