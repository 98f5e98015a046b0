/*
 * Holds a titled info block with a success or failure status, optional detail lines and an
 * expanded flag.
 */
package yoda.rearch.core.rideservice.trackride.model;

import java.util.ArrayList;

public class InfoModel {

    public String title;
    public String subtitle;
    public String label;
    public Status status;
    public ArrayList<String> details;
    public String message;
    public boolean expanded;

    public InfoModel(String label, Status status) {
        this.label = label;
        this.status = status;
        // Starts expanded; title, subtitle, details and message remain null until assigned.
        expanded = true;
    }

    public enum Status {
        SUCCESS,
        FAILURE
    }
}
