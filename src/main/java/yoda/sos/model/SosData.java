/*
 * Holds the identifiers and contact flags of one SOS flow. It is built either empty, for Parcel
 * restore, or from the extras Bundle that launches an SOS screen.
 */
package yoda.sos.model;

import android.os.Bundle;

import androidx.annotation.NonNull;

import org.parceler.Parcel;

@Parcel
public class SosData {

    private String source;
    private String categoryId;
    private String bookingId;
    private int stateId;
    private boolean hasEmergencyContacts;
    private boolean notifyContacts;
    private String action;

    public SosData() {
        super();
    }

    /**
     * Reads the extra keys set by SosIntentBuilder and SosActivity. A missing
     * has_emergency_contacts counts as true, while a missing notify_contacts is false and a
     * missing state_id is 0. action is never read here and stays null until setAction is called.
     */
    public SosData(@NonNull Bundle extras) {
        this.source = extras.getString("arg_source");
        this.categoryId = extras.getString("category_id");
        this.bookingId = extras.getString("booking_id");
        this.hasEmergencyContacts = extras.getBoolean("has_emergency_contacts", true);
        this.notifyContacts = extras.getBoolean("notify_contacts");
        this.stateId = extras.getInt("state_id");
    }

    public String getAction() {
        return action;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean hasEmergencyContacts() {
        return hasEmergencyContacts;
    }

    public String getSource() {
        return source;
    }

    public int getStateId() {
        return stateId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setNotifyContacts(boolean notifyContacts) {
        this.notifyContacts = notifyContacts;
    }

    public boolean shouldNotifyContacts() {
        return notifyContacts;
    }
}
